/*
 * Gives a row index its key by applying key to the item at that index.
 */
package com.example.studypal.ui.components

internal class DistractionLogItemKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
