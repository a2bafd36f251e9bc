package com.example.studypal.focus

import android.app.Notification
import android.app.NotificationManager
import android.media.AudioManager
import android.provider.Settings
import androidx.activity.compose.HeadlessComposeHost
import com.example.studypal.*
import com.example.studypal.data.StudyPalRepository
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 1-4, 6 and the log dialog of 15: focus sessions through MainActivity and FocusTimerService. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class FocusSessionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)!!
    private val ringer get() = app.getSystemService(AudioManager::class.java)!!.ringerMode
    private val repo = StudyPalRepository.shared
    private val runner = FocusServiceRunner()
    private lateinit var host: HeadlessComposeHost
    private val zen = "🌑 Screen Off Focus Active\nTap anywhere to wake display"

    /** Launches the app, picks Biology and a custom length, and presses play. */
    private fun begin(minutes: Int, dnd: Boolean = true) {
        shadowOf(nm).setNotificationPolicyAccessGranted(dnd)
        host = launchMain().second
        host.tapText("🧬 Biology")
        host.tapText("⏱️ Custom")
        host.enterText("Minutes", "$minutes")
        host.tapText("Set")
        press("▶")
    }

    private fun has(text: String) = host.existsText(text)
    private fun press(text: String) { host.tapText(text); runner.deliver(); host.settle() }

    @Test
    fun sessionCountsDownPausesResumesAndCompletesOnce() {
        val today = repo.todayMinutes.value
        val biology = repo.subjects.value.first { it.name == "Biology" }.minutesStudied
        // The user's own DND exceptions come back when the shield lifts
        val userPolicy = NotificationManager.Policy(NotificationManager.Policy.PRIORITY_CATEGORY_CALLS,
            NotificationManager.Policy.PRIORITY_SENDERS_STARRED, 0, NotificationManager.Policy.SUPPRESSED_EFFECT_BADGE)
        nm.notificationPolicy = userPolicy
        begin(1)
        host.tapText(zen)
        assertEquals(AudioManager.RINGER_MODE_SILENT, ringer)
        host.advance(10)
        assertTrue(has("00:50"))
        val note = shadowOf(nm).allNotifications.last().extras
        assertEquals("Focusing on Biology", note.getString(Notification.EXTRA_TITLE))
        assertEquals("00:50 left", note.getCharSequence(Notification.EXTRA_TEXT).toString())

        press("⏸")
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringer)
        assertEquals(userPolicy, nm.notificationPolicy)
        host.advance(30)
        assertTrue(has("00:50") && has("▶"))
        press("▶")
        host.tapText(zen)
        host.advance(49)
        assertTrue("${host.allTexts()}", has("00:01") && !has("🎉 Focus Session Complete!"))
        host.advance(1)
        assertTrue(has("🎉 Focus Session Complete!"))
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringer)
        assertEquals(today + 1, repo.todayMinutes.value)
        assertEquals(biology + 1, repo.subjects.value.first { it.name == "Biology" }.minutesStudied)

        host.tapText("Take a 5m Break")
        host.tapText("Stats")
        host.tapText("Focus")
        assertFalse(has("🎉 Focus Session Complete!"))
        assertEquals(today + 1, repo.todayMinutes.value)
    }

    @Test
    fun aPresetPickedWhilePausedEndsThatSessionAndPlayStartsTheNewLength() {
        begin(1)
        host.tapText(zen)
        press("⏸")
        press("25m Focus")
        assertTrue(has("⏹ Stopped early"))
        host.tapText("Close")
        press("▶")
        host.tapText(zen)
        host.advance(1)
        assertTrue(has("24:59"))
        press("⏹")
    }

    @Test
    fun turnScreenOffShowsTheZenOverlayAndATapWakesIt() {
        begin(25)
        assertTrue(has(zen))
        host.tapText(zen)
        assertFalse(has(zen))
        host.tapText("🌙 Turn Screen Off")
        assertTrue(has(zen))
        host.tapText(zen)
        assertFalse(has(zen))
        press("⏹")
    }

    @Test
    fun earlyStopShowsItsDistractionLogAndRecordsNoMinutes() {
        val today = repo.todayMinutes.value
        begin(25)
        host.tapText(zen)
        FocusDistractionManager.recordDistraction(DistractedItem(appName = "WhatsApp", packageName = "w",
            title = "Mom", text = "Dinner?", type = DistractionType.MESSAGE))
        host.advance(3)
        press("⏹")
        for (t in listOf("🛡️ Distraction Log", "📚 Biology", "⏹ Stopped early", "💬 Message: 1", "Mom", "Dinner?"))
            assertTrue("missing $t in ${host.allTexts()}", has(t))
        assertFalse(has("🎉 Focus Session Complete!"))
        assertEquals(today, repo.todayMinutes.value)
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringer)
        // The next session's live log shows its own distractions, not the ended session's record
        host.tapText("Close")
        press("▶")
        host.tapText(zen)
        FocusDistractionManager.recordDistraction(DistractedItem(appName = "Slack", packageName = "s",
            title = "Standup", text = "Now", type = DistractionType.MESSAGE))
        host.settle()
        host.tapText("1 distractions silenced in real time (Tap to view)")
        assertTrue(has("Standup") && !has("Mom"))
        host.tapText("Close")
        press("⏹")
    }

    @Test
    fun withoutDndAccessPlayOpensTheShieldSetupWhoseStartButtonStarts() {
        begin(25, dnd = false)
        assertFalse(FocusSessionController.isRunning.value)
        assertTrue(has("❌ Do Not Disturb access not granted"))
        host.tapText("Grant DND Access")
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
            shadowOf(app).nextStartedActivity.action)
        press("Start Focus Session")
        host.tapText(zen)
        host.advance(1)
        assertTrue(has("24:59") && has("⏸"))
        press("⏹")
    }

    @Test
    fun customDurationTakesWholeMinutesAndRefusesEmptyOrNonNumericEntries() {
        host = launchMain().second
        host.tapText("⏱️ Custom")
        host.enterText("Minutes", "7")
        host.tapText("Set")
        assertTrue(has("07:00") && !has("Custom Duration"))
        for (entry in listOf("", "abc")) {
            host.tapText("⏱️ Custom")
            host.enterText("Minutes", entry)
            host.tapText("Set")
            assertTrue(has("Custom Duration"))
            host.tapText("Cancel")
        }
        assertTrue(has("07:00"))
    }

    @Test
    fun stopWithNothingRunningRecordsNothing() {
        host = launchMain().second
        val history = FocusDistractionManager.sessionHistory.value
        val today = repo.todayMinutes.value
        press("⏹")
        assertSame(history, FocusDistractionManager.sessionHistory.value)
        assertEquals(today, repo.todayMinutes.value)
        assertFalse(has("🛡️ Distraction Log") || FocusSessionController.isRunning.value)
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
    }
}
