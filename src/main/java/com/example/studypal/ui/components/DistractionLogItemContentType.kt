/*
 * Gives a row index its content type by applying contentType to the item at that index.
 */
package com.example.studypal.ui.components

internal class DistractionLogItemContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
