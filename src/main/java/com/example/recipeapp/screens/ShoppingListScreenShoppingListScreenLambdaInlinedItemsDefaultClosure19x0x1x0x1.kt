package com.example.recipeapp.screens

object ShoppingListScreenShoppingListScreenLambdaInlinedItemsDefaultClosure19x0x1x0x1 : (Any?) -> Any? {
    override operator fun invoke(it: Any?): Nothing? {
        return null
    }
}
