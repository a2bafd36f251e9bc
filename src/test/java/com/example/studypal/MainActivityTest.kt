package com.example.studypal

import android.content.Intent
import android.net.Uri
import com.example.studypal.trial.TrialManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Polar's return link, studypal://polar-callback, delivered to MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MainActivityTest {
    private val link = "studypal://polar-callback?status=success&amount=5.0&tier=Pro"
    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    @Test
    fun returnLinkSubscribesItsTierAndOtherLinksUnlockNothing() {
        val pm = RuntimeEnvironment.getApplication().packageManager
        assertEquals(MainActivity::class.java.name, pm.resolveActivity(view(link), 0)?.activityInfo?.name)
        val (controller, host) = launchMain()
        for (other in listOf(link.replace("polar-callback", "evil"), link.replace("success", "failed"))) {
            controller.newIntent(view(other))
            host.settle()
            assertFalse(other, TrialManager.trialState.value.isSubscribed)
        }
        controller.newIntent(view(link))
        host.settle()
        val state = TrialManager.trialState.value
        assertTrue(state.isSubscribed && state.subscriptionTier == "Pro" && state.subscribedAmount == 5.0)
        assertTrue(host.existsText("👑 Pro • Subscribed"))
    }
}
