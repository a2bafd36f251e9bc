package com.example.studypal.trial

import android.content.Intent
import android.net.Uri
import com.example.studypal.*
import com.example.studypal.data.StudyPalRepository
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 12-13 with the trial over (TrialManager.simulateTrialExpired), through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class TrialPaymentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val blocker = "🔒 Your Free Trial Has Ended"

    private fun checkoutUrl() = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    @Test
    fun expiredTrialStaysLockedUntilPolarReturnLink() {
        TrialManager.simulateTrialExpired(app)
        val (controller, host) = launchMain()
        assertTrue(host.existsText("🔒 Free trial ended • Tap to unlock") && host.existsText(blocker))
        host.tapText("✕")
        assertFalse(host.existsText(blocker))
        host.tapText("Planner")
        assertTrue(host.existsText(blocker) && !host.existsText("📋 Homework Planner"))

        host.tapText("Champion")
        host.tapText("Subscribe via Polar • $9.99/mo 🔒")
        val url = checkoutUrl()
        assertEquals(PolarPaymentBridge.buildCheckoutUrl(app, 9.99, true, "Champion"), url)
        for (part in listOf("amount=999", "tier=Champion", "device_id=" + TrialManager.getDeviceHash(app))) {
            assertTrue("$part in $url", url!!.contains(part))
        }
        host.tapText("I Have Completed Payment on Polar ✅")
        assertTrue(host.existsText("No payment found yet. Finish checkout on Polar, then come back."))
        assertTrue(TrialManager.trialState.value.isFeatureLocked && host.existsText(blocker))

        controller.newIntent(Intent(Intent.ACTION_VIEW,
            Uri.parse("studypal://polar-callback?status=success&amount=9.99&tier=Champion&type=subscription")))
        host.settle()
        assertTrue(host.existsText("👑 Champion • Subscribed"))
        host.tapText("I Have Completed Payment on Polar ✅")
        host.tapText("Continue Studying ✨")
        host.tapText("Planner")
        assertTrue(host.existsText("📋 Homework Planner") && !host.existsText(blocker))

        host.tapText("About")
        assertTrue(host.allTexts().toString(), host.existsText("👑 Champion • $9.99"))
        host.tapText("Cancel Subscription")
        assertTrue(host.existsText("Free Scholar") && !TrialManager.trialState.value.isSubscribed)
    }

    @Test
    fun customAmountNeedsANumberAndOneTimeIsADonation() {
        TrialManager.simulateTrialExpired(app)
        val (_, host) = launchMain()
        host.tapText("✕")
        host.tapText("🔒 Free trial ended • Tap to unlock")
        assertTrue(host.existsText("Free Scholar") && !host.existsText(blocker))
        host.enterText("Custom amount ($)", ".")
        host.tapText("Subscribe via Polar • $./mo 🔒")
        assertNull(checkoutUrl())
        host.enterText("Custom amount ($)", "2.5")
        host.tapText("One-time")
        host.tapText("Donate via Polar • $2.5 💖")
        assertEquals(PolarPaymentBridge.buildCheckoutUrl(app, 2.5, false, "Custom Supporter"), checkoutUrl())
        assertTrue(TrialManager.trialState.value.isFeatureLocked)
        host.tapText("Focus")
        assertTrue(host.existsText(blocker))
    }

    @Test
    fun recreationDoesNotReplayTheReturnLink() {
        StudyPalRepository.shared // already made, as after an earlier start, so About confirms the plan
        val (controller, host) = launchMain(Intent(Intent.ACTION_VIEW,
            Uri.parse("studypal://polar-callback?status=success&amount=2.99&tier=Supporter&type=subscription")))
        host.tapText("About")
        host.tapText("I Have Completed Payment on Polar ✅")
        host.tapText("Cancel Subscription")
        controller.recreate()
        val again = controller.get().composeHost!!
        again.settle()
        assertFalse(TrialManager.trialState.value.isSubscribed)
        assertTrue(again.existsText("Free Scholar"))
    }
}
