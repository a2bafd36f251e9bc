package com.example.studypal.sound

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import com.example.studypal.model.AmbientSoundType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Random
import kotlin.math.PI
import kotlin.math.sin

/** Plays looping ambient sounds that are synthesized in code (no audio files needed). */
class AmbientSoundManager() {

    private val _currentSound = MutableStateFlow(AmbientSoundType.NONE)
    val currentSound: StateFlow<AmbientSoundType> = _currentSound.asStateFlow()

    private val _volume = MutableStateFlow(0.5f)
    val volume: StateFlow<Float> = _volume.asStateFlow()

    private var track: AudioTrack? = null

    fun playSound(type: AmbientSoundType) {
        releaseTrack()
        if (type == AmbientSoundType.NONE) {
            _currentSound.value = AmbientSoundType.NONE
            return
        }
        val samples = synthesize(type)
        try {
            val newTrack = AudioTrack.Builder()
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(SAMPLE_RATE)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .build()
                )
                .setTransferMode(AudioTrack.MODE_STATIC)
                .setBufferSizeInBytes(samples.size * 2)
                .build()
            // As little-endian bytes: the byte write is the one that hosts without native audio (Robolectric) also accept.
            val bytes = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            bytes.asShortBuffer().put(samples)
            newTrack.write(bytes.array(), 0, samples.size * 2)
            newTrack.setLoopPoints(0, samples.size, -1)
            newTrack.setVolume(_volume.value)
            newTrack.play()
            track = newTrack
            _currentSound.value = type
        } catch (e: Exception) {
            releaseTrack()
            _currentSound.value = AmbientSoundType.NONE
        }
    }

    fun setVolume(volume: Float) {
        val v = volume.coerceIn(0f, 1f)
        _volume.value = v
        try {
            track?.setVolume(v)
        } catch (e: Exception) {
        }
    }

    fun stopSound() {
        releaseTrack()
        _currentSound.value = AmbientSoundType.NONE
    }

    fun releaseAll() {
        stopSound()
    }

    private fun releaseTrack() {
        val old = track ?: return
        track = null
        try {
            old.stop()
        } catch (e: Exception) {
        }
        try {
            old.release()
        } catch (e: Exception) {
        }
    }

    /** Builds [LOOP_SECONDS] of 16-bit mono PCM for the given sound. */
    private fun synthesize(type: AmbientSoundType): ShortArray {
        val n = SAMPLE_RATE * LOOP_SECONDS
        val out = ShortArray(n)
        val rnd = Random(42L)
        var low = 0.0      // one-pole low-pass / brown noise state
        var pink = 0.0     // smoothed noise for pink-ish colour
        var event = 0.0    // decaying envelope for clicks, pops, chirps
        var chirpFreq = 0.0
        var phase = 0.0
        for (i in 0 until n) {
            val white = rnd.nextDouble() * 2 - 1
            val t = i.toDouble() / SAMPLE_RATE
            val s = when (type) {
                AmbientSoundType.RAIN -> {
                    low += 0.15 * (white - low)
                    if (rnd.nextInt(900) == 0) event = 0.6 + rnd.nextDouble() * 0.4
                    event *= 0.93
                    low * 1.6 + event * white
                }
                AmbientSoundType.CAFE -> {
                    low = (low + white * 0.02).coerceIn(-1.0, 1.0) * 0.998
                    low * 2.5 + 0.08 * sin(2 * PI * 110 * t) + 0.04 * sin(2 * PI * 220 * t)
                }
                AmbientSoundType.FOREST -> {
                    pink = 0.97 * pink + 0.03 * white
                    low += 0.3 * (white - low)
                    if (chirpFreq == 0.0 && rnd.nextInt(SAMPLE_RATE) == 0) {
                        chirpFreq = 2500.0 + rnd.nextDouble() * 1500
                        event = 0.35
                    }
                    event *= 0.9997
                    if (event < 0.01) chirpFreq = 0.0
                    phase += 2 * PI * (chirpFreq + 600 * sin(2 * PI * 8 * t)) / SAMPLE_RATE
                    pink * 3 + low * 0.15 + event * sin(phase)
                }
                AmbientSoundType.FIREPLACE -> {
                    low = (low + white * 0.03).coerceIn(-1.0, 1.0) * 0.997
                    if (rnd.nextInt(1500) == 0) event = 0.5 + rnd.nextDouble() * 0.5
                    event *= 0.8
                    low * 2 + event * white
                }
                AmbientSoundType.WHITE_NOISE -> white * 0.5
                AmbientSoundType.NONE -> 0.0
            }
            out[i] = (s.coerceIn(-1.0, 1.0) * Short.MAX_VALUE * 0.6).toInt().toShort()
        }
        return out
    }

    private companion object {
        const val SAMPLE_RATE = 22050
        const val LOOP_SECONDS = 2
    }
}
