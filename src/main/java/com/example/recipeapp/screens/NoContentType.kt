/*
 * Content-type function that returns null for every item it gets.
 */
package com.example.recipeapp.screens

object NoContentType : (Any?) -> Any? {
    override operator fun invoke(it: Any?): Nothing? {
        return null
    }
}
