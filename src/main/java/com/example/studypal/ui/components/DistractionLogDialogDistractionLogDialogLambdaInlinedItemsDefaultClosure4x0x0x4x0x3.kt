package com.example.studypal.ui.components

internal class DistractionLogDialogDistractionLogDialogLambdaInlinedItemsDefaultClosure4x0x0x4x0x3(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
