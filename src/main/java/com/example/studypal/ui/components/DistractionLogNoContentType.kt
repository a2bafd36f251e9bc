package com.example.studypal.ui.components

internal object DistractionLogNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
