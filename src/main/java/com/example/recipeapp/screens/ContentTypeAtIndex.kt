/*
 * Adapts a per-item content-type function to an index lookup into items; an index outside items
 * throws.
 */
package com.example.recipeapp.screens

class ContentTypeAtIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
