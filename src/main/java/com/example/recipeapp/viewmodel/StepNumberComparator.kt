package com.example.recipeapp.viewmodel

import com.example.recipeapp.model.Step

// Orders steps by their number.
class StepNumberComparator : Comparator<Step> {
    override fun compare(a: Step, b: Step): Int =
        compareValues(a.number, b.number)
}
