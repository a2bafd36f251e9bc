package com.example.studypal.ui.main

import androidx.compose.runtime.DisposableEffectResult

import com.example.studypal.sound.AmbientSoundManager

class MainScreenMainScreenLambdaInlinedOnDisposeClosure32x0x1(
    private val soundManager: AmbientSoundManager
) : DisposableEffectResult {
    override fun dispose() {
        soundManager.stopSound()
    }
}
