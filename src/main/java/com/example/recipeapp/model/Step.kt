/*
 * One recipe preparation step: its number plus description text.
 */
package com.example.recipeapp.model

data class Step(
    val number: Int,
    val description: String
)
