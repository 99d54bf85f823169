package com.example.recipeapp.viewmodel

import com.example.recipeapp.model.Step

// Orders steps by their number.
class RecipeViewModelLoadEditInvokeSuspendInlinedSortedByClosure1x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as Step).number, (b as Step).number)
}
