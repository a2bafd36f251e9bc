/*
 * Draws one distraction log row: the item at the given index is taken from the shared items list
 * and shown as its card.
 */
package com.example.studypal.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.studypal.focus.DistractedItem

internal class DistractionLogItemContent(
    private val items: List<Any?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Each row of the distraction log renders one card
        val item = items[index] as DistractedItem
        DistractionItemCard(item)
    }
}
