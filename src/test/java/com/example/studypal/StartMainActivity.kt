package com.example.studypal

import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The start command: runs MainActivity in the Android host and saves a screenshot under target/. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class StartMainActivity {

    @Test
    fun startsOnTheFocusTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.composeHost!!
        host.settle()
        host.screenshot(File("target/screenshots/main.png"))
        for (text in listOf("StudyPal", "⏳ Free trial: 30 days left", "📐 Algebra 1", "25m Focus", "25:00",
                "⏱️ Custom", "🎧 Ambient Sounds", "Focus", "Planner", "Pet", "Stats", "About")) {
            assertTrue("missing $text in ${host.allTexts()}", host.existsText(text))
        }
    }
}
