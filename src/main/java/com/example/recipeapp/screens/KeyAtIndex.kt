/*
 * Index adapter for keys: returns key applied to the item at index.
 */
package com.example.recipeapp.screens

class KeyAtIndex(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key.invoke(items.get(index))
    }
}
