/*
 * A disposal result whose dispose does nothing, for effects that need no cleanup.
 */
package com.example.studypal.ui.components

import androidx.compose.runtime.DisposableEffectResult

class NoOpDisposableEffectResult : DisposableEffectResult {
    override fun dispose() {}
}
