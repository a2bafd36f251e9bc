package com.example.studypal.ui.components

internal class DistractionLogDialogDistractionLogDialogLambdaInlinedItemsDefaultClosure4x0x0x4x0x2(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
