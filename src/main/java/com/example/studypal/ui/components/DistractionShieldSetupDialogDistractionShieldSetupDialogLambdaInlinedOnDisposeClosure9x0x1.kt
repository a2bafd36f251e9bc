package com.example.studypal.ui.components

import androidx.compose.runtime.DisposableEffectResult

class DistractionShieldSetupDialogDistractionShieldSetupDialogLambdaInlinedOnDisposeClosure9x0x1 : DisposableEffectResult {
    override fun dispose() {}
}
