package com.example.studypal.sound

import android.media.AudioTrack
import android.media.AudioTrack.PLAYSTATE_PLAYING
import android.media.AudioTrack.STATE_UNINITIALIZED
import androidx.compose.ui.semantics.SemanticsActions.SetProgress
import androidx.compose.ui.semantics.SemanticsProperties.Selected
import androidx.compose.ui.semantics.getOrNull
import com.example.studypal.*
import com.example.studypal.model.AmbientSoundType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.util.ReflectionHelpers.getField

/** Robolectric's AudioTrack, noting each track's loop count when the app sets its loop points. */
@Implements(AudioTrack::class)
class LoopSpy : ShadowAudioTrack() {
    @RealObject lateinit var real: AudioTrack
    @Implementation protected fun native_set_loop(start: Int, end: Int, count: Int): Int {
        loops[real] = count
        return 0
    }
    companion object { val loops = LinkedHashMap<AudioTrack, Int>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp", shadows = [LoopSpy::class])
class AmbientSoundTest {

    @Test
    fun soundBarDrivesOneLoopingTrackUntilMainScreenLeaves() {
        val (controller, host) = launchMain()
        val tracks = LoopSpy.loops
        val chips = AmbientSoundType.values().map { "${it.emoji} ${it.displayName}" }
        fun marked() = host.allNodes().filter { it.config.getOrNull(Selected) == true }.flatMap { it.texts() }.filter { it in chips }
        fun playing() = tracks.keys.filter { it.state != STATE_UNINITIALIZED && it.playState == PLAYSTATE_PLAYING }

        host.tapText("🌧️ Gentle Rain")
        val rain = tracks.keys.single()
        assertEquals(listOf(rain), playing())
        assertEquals(-1, tracks[rain])
        assertEquals(listOf("🌧️ Gentle Rain"), marked())

        host.tapText("☕ Cozy Cafe")
        val cafe = tracks.keys.last()
        assertEquals(STATE_UNINITIALIZED, rain.state)
        assertEquals(listOf(cafe), playing())
        assertEquals(listOf("☕ Cozy Cafe"), marked())

        val slider = host.allNodes().single { it.config.getOrNull(SetProgress) != null }
        slider.config[SetProgress].action!!(0.2f)
        host.settle()
        assertEquals(0.2f, getField<Float>(cafe, "mLeftVolume"), 0.001f)
        assertEquals(true, host.existsText("20%"))

        host.tapText("🔇 Off")
        assertEquals(emptyList<AudioTrack>(), playing())
        assertEquals(listOf("🔇 Off"), marked())

        host.tapText("💨 White Noise")
        assertEquals(0.2f, getField<Float>(playing().single(), "mLeftVolume"), 0.001f)
        controller.pause().stop().destroy()
        assertEquals(emptyList<AudioTrack>(), playing())
    }
}
