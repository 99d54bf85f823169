package com.example.recipeapp.screens

class ShoppingListScreenShoppingListScreenLambdaInlinedItemsDefaultClosure19x0x1x0x2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key.invoke(items.get(index))
    }
}
