package com.example.studypal.trial

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import com.example.studypal.*
import com.example.studypal.ui.screens.PaywallActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPausedSystemClock

/**
 * A fresh install's trial clock (job 12), through MainActivity. Robolectric turns System.currentTimeMillis
 * into its SystemClock only in instrumented classes, hence TrialManager's package is instrumented.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp", instrumentedPackages = ["com.example.studypal.trial"])
class TrialClockTest {
    private val day = TrialManager.MS_PER_DAY

    @Test
    fun freshInstallCountsDownAndAClockSetBackAddsNoDay() {
        assertTrue(launchMain().second.existsText("⏳ Free trial: 30 days left"))
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + day + 3_600_000)
        assertTrue(launchMain().second.existsText("⏳ Free trial: 29 days left"))
        // Robolectric's clock only moves forward; its reset puts it back where the test began.
        ShadowPausedSystemClock.reset()
        val host = launchMain().second
        assertTrue(host.allTexts().toString(), host.existsText("⏳ Free trial: 29 days left"))
        assertTrue(TrialManager.trialState.value.clockTampered)
    }

    @Test
    fun timerPresetAfterTheTrialRunsOutOpensThePaywall() {
        val (_, host) = launchMain()
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 31 * day)
        host.tapText("45m Deep")
        assertTrue(host.existsText("25:00") && host.existsText("🔒 Your Free Trial Has Ended"))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PaywallActivity::class.java.name, intent.component?.className)
        fun paywall() = Robolectric.buildActivity(PaywallActivity::class.java, intent).setup().get()
            .also { it.composeHost!!.settle() }
        val closed = paywall()
        assertTrue(closed.composeHost!!.existsText("🔒 Your Free Trial Has Ended"))
        closed.composeHost!!.tapText("✕")
        assertTrue(closed.isFinishing)
        // Back from Polar: the return link reaches a new MainActivity, then the user returns to the paywall.
        val paywall = paywall()
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW,
            Uri.parse("studypal://polar-callback?status=success&amount=4.99&tier=Pro%20Scholar"))).setup()
        val ph = paywall.composeHost!!
        ph.tapText("I Have Completed Payment on Polar ✅")
        assertTrue(ph.existsText("🎉 StudyPal Unlocked!") && !paywall.isFinishing)
        ph.tapText("Continue Studying ✨")
        assertTrue(paywall.isFinishing)
    }
}
