/*
 * A cleanup result that stops the sound manager's playback when its disposable effect is disposed,
 * which happens on leaving composition or when the effect's keys change.
 */
package com.example.studypal.ui.main

import androidx.compose.runtime.DisposableEffectResult

import com.example.studypal.sound.AmbientSoundManager

class StopSoundOnDispose(
    private val soundManager: AmbientSoundManager
) : DisposableEffectResult {
    override fun dispose() {
        soundManager.stopSound()
    }
}
