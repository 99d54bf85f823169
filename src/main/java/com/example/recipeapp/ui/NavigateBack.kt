/*
 * Pops the current destination off the navigation back stack.
 */
package com.example.recipeapp.ui

import androidx.navigation.NavHostController

suspend fun navigateBack(navController: NavHostController){
    navController.popBackStack()
}
