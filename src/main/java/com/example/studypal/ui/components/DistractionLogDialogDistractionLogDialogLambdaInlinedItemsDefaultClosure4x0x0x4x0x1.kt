package com.example.studypal.ui.components

internal object DistractionLogDialogDistractionLogDialogLambdaInlinedItemsDefaultClosure4x0x0x4x0x1 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
