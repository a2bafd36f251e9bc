package com.example.studypal.ui

import androidx.activity.compose.HeadlessComposeHost
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsProperties.Disabled
import com.example.studypal.*
import com.example.studypal.data.StudyPalRepository
import com.example.studypal.model.PetAccessory
import com.example.studypal.model.PetType
import com.example.studypal.model.StudyTheme
import com.example.studypal.theme.SakuraBackground
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ScreensTest {
    private val repo = StudyPalRepository.shared

    /** Texts of the card that holds [label]. */
    private fun HeadlessComposeHost.card(label: String) = findByText(label).parent!!.subtree().flatMap { it.texts() }

    /** Taps the [button] that sits in the same card as [label]. */
    private fun HeadlessComposeHost.tapBeside(label: String, button: String) {
        val b = findByText(label).parent!!.subtree().first { button in it.texts() }
        if (b.boundsInRoot.isEmpty) performClick(b) else tap(b)
    }

    /** Fills the Planner's add form; [picks] are chips and buttons of the form, clicked in order. */
    private fun HeadlessComposeHost.addTask(title: String, due: String, notes: String, vararg picks: String) {
        tapText("➕ Add Task")
        enterText("Title", title)
        enterText("Due date", due)
        enterText("Notes", notes)
        picks.forEach { p -> performClick(allNodes().last { p in it.texts() }) }
        tapText("Add")
    }

    @Test
    fun plannerAddsTogglesAndDeletesTasks() {
        val (_, host) = launchMain()
        host.tapText("Planner")
        host.tapText("➕ Add Task")
        assertTrue(Disabled in host.findByText("Add").config)
        host.tapText("Cancel")

        host.addTask("Essay draft", " ", "", "+", "+")
        host.addTask("Lab report", "Fri", "pages 4-6", "🧬 Biology", "High")
        assertEquals(listOf("⬜", "Essay draft", "Algebra 1", "Medium", "🍅 0/3", "📅 Today", "🗑️"), host.card("Essay draft"))
        assertEquals(listOf("⬜", "Lab report", "Biology", "High", "🍅 0/1", "📅 Fri", "pages 4-6", "🗑️"), host.card("Lab report"))

        host.tapBeside("Essay draft", "⬜")
        assertTrue("🍅 3/3" in host.card("Essay draft") && "✅" in host.card("Essay draft"))
        assertTrue("⬜" in host.card("Lab report"))
        host.tapBeside("Lab report", "🗑️")
        assertFalse(host.existsText("Lab report"))
        assertEquals(listOf("Essay draft", true), repo.tasks.value.first().run { listOf(title, isCompleted) })
    }

    @Test
    fun petIsPickedFedAndDressed() {
        val (_, host) = launchMain()
        host.tapText("Pet")
        host.tapText("Sprout")
        assertEquals(PetType.BUNNY, repo.pet.value.type)

        val (xp, max) = repo.pet.value.run { currentXp to maxXp }
        host.tapText("🍎 Feed & Pet")
        assertTrue(host.existsText("${xp + 2} / $max XP") && host.existsText("Mood: Happy"))

        val coins = repo.pet.value.starCoins
        host.tapBeside("Warm Scarf", "Buy")
        assertTrue(host.existsText("⭐ ${coins - 100}") && "Equipped" in host.card("Warm Scarf"))
        host.tapBeside("Royal Crown", "Buy")
        assertTrue(host.existsText("Not enough coins for Royal Crown") && "Equipped" in host.card("Warm Scarf"))
        host.tapBeside("None", "Equip")
        assertEquals(coins - 100, repo.pet.value.starCoins)
        assertEquals(PetAccessory.NONE, repo.pet.value.equippedAccessory)
        assertFalse(host.existsText("Not enough coins for Royal Crown"))
    }

    @Test
    fun petXpStopsAtTheLevelsMaximum() {
        val own = StudyPalRepository()
        repeat(30) { own.petInteraction() }
        assertEquals(own.pet.value.maxXp, own.pet.value.currentXp)
    }

    @Test
    fun statsShowTheRepositorysFigures() {
        val (_, host) = launchMain()
        host.tapText("Stats")
        repo.recordCompletedSession(30, "Biology")
        host.settle()
        val texts = host.allTexts()
        val shown = listOf("🔥 ${repo.streakDays.value} day streak", "Today: ${repo.todayMinutes.value} min",
            "Total: ${repo.totalMinutes.value} min") +
            repo.weeklyHistory.value.flatMap { listOf("${it.minutes}", it.dayName) } +
            repo.subjects.value.flatMap { listOf(it.name, "${it.minutesStudied} min") } +
            repo.badges.value.flatMap { listOf(it.title, it.progress) }
        assertEquals(emptyList<String>(), shown - texts.toSet())
        assertEquals(repo.badges.value.count { it.isUnlocked }, texts.count { it == "Unlocked" })
        assertEquals(repo.badges.value.count { !it.isUnlocked }, texts.count { it == "🔒 Locked" })
    }

    @Test
    fun sakuraRecoloursTheApp() {
        val (_, host) = launchMain()
        fun corner() = host.render().toComposeImageBitmap().toPixelMap()[2, 2].toArgb()
        val before = corner()
        host.tapText(repo.theme.value.emoji)
        host.tapText("Sakura Blossom")
        assertTrue("✓" in host.findByText("Sakura Blossom").texts())
        host.tapText("Done")
        assertEquals(StudyTheme.SAKURA, repo.theme.value)
        assertNotEquals(before, corner())
        assertEquals(SakuraBackground.toArgb(), corner())
    }

    @Test
    fun tutorialPagesThroughAndCloses() {
        val (_, host) = launchMain()
        host.tapText("❓")
        assertTrue(host.existsText("1 / 5") && host.existsText("Focus Timer & Focus Shield"))
        for (page in 2..5) {
            host.tapText("Next")
            assertTrue(host.existsText("$page / 5"))
        }
        assertTrue(host.existsText("Parent Remote Control") && !host.existsText("Next"))
        host.tapText("Back")
        assertTrue(host.existsText("4 / 5"))
        host.tapText("Next")
        host.tapText("Got it!")
        assertFalse(host.existsText("5 / 5"))
    }

    @Test
    fun recreationKeepsTheTabTheDialogAndTheTasks() {
        val (controller, host) = launchMain()
        host.tapText("Planner")
        host.addTask("Flashcards", "", "")
        host.tapText("❓")
        controller.recreate()
        val again = controller.get().composeHost!!
        again.settle()
        assertTrue(again.existsText("📋 Homework Planner") && again.existsText("Flashcards"))
        assertTrue(again.existsText("1 / 5"))
    }
}
