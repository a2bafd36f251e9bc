/*
 * Holds the app's study state in memory as a set of state flows that the UI observes, seeded with
 * sample pet, subject, task, history and badge data. Each mutating method replaces the value of
 * one or more flows with an updated copy, so observers always receive whole new objects. A
 * finished focus session fans out into the time counters, the pet's XP, level and coins, and the
 * matching subject's minutes. Subscription fields start from a one-time read of TrialManager's
 * state and then change only through the subscribe and cancel methods, which also notify
 * TrialManager when a Context is given.
 */
package com.example.studypal.data

import android.content.Context
import com.example.studypal.model.AchievementBadge
import com.example.studypal.model.DailyRecord
import com.example.studypal.model.FocusPet
import com.example.studypal.model.PetAccessory
import com.example.studypal.model.PetMood
import com.example.studypal.model.PetType
import com.example.studypal.model.Priority
import com.example.studypal.model.StudySubject
import com.example.studypal.model.StudyTask
import com.example.studypal.model.StudyTheme
import com.example.studypal.trial.TrialManager
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

// =========================================
// In-Memory Repository
// =========================================
class StudyPalRepository {

    /**
     * The pet's level, XP, coins, accessory, mood and focus total live in one object, so every
     * change goes through copy inside update.
     */
    private val _pet = MutableStateFlow(
        FocusPet(
            type = PetType.CAT,
            name = "Mochi",
            level = 2,
            currentXp = 65,
            maxXp = 100,
            starCoins = 140,
            equippedAccessory = PetAccessory.ROUND_GLASSES,
            mood = PetMood.STUDYING,
            totalFocusMinutes = 185
        )
    )
    val pet = _pet.asStateFlow()

    private val _theme = MutableStateFlow(StudyTheme.MATCHA)
    val theme = _theme.asStateFlow()

    // Streaks & focus time
    private val _streakDays = MutableStateFlow(5)
    val streakDays = _streakDays.asStateFlow()

    private val _totalMinutes = MutableStateFlow(185)
    val totalMinutes = _totalMinutes.asStateFlow()

    private val _todayMinutes = MutableStateFlow(50)
    val todayMinutes = _todayMinutes.asStateFlow()

    /**
     * Read once when the repository is built; later changes to the trial state reach this flow
     * only through subscribeVip or cancelVip.
     */
    private val _isVipMember = MutableStateFlow(TrialManager.trialState.value.isSubscribed)
    val isVipMember = _isVipMember.asStateFlow()

    /**
     * A stored amount of zero or less falls back to 4.99 for display.
     */
    private val _subscribedAmount = MutableStateFlow(if (TrialManager.trialState.value.subscribedAmount > 0.0) TrialManager.trialState.value.subscribedAmount else 4.99)
    val subscribedAmount = _subscribedAmount.asStateFlow()

    private val _subscriptionTierName = MutableStateFlow(TrialManager.trialState.value.subscriptionTier)
    val subscriptionTierName = _subscriptionTierName.asStateFlow()

    // Subjects
    private val _subjects = MutableStateFlow(
        listOf(
            StudySubject("sub_1", "Algebra 1", "📐", 0xFF4A90E2, 75),
            StudySubject("sub_2", "Biology", "🧬", 0xFF66BB6A, 45),
            StudySubject("sub_3", "World History", "🌍", 0xFFFFA726, 30),
            StudySubject("sub_4", "English Lit", "📖", 0xFFAB47BC, 25),
            StudySubject("sub_5", "Spanish I", "🇪🇸", 0xFFEF5350, 10)
        )
    )
    val subjects = _subjects.asStateFlow()

    // Tasks
    private val _tasks = MutableStateFlow(
        listOf(
            StudyTask("task_1", "Solve Quadratic Formula practice problems #1-15", "Algebra 1", Priority.HIGH, 2, 1, false, "Today", "Memorize (-b ± √(b² - 4ac)) / 2a"),
            StudyTask("task_2", "Review Cell Organelles & Mitochondria flashcards", "Biology", Priority.HIGH, 2, 2, true, "Today", "Quiz on Thursday!"),
            StudyTask("task_3", "Draft 3-paragraph outline for Romeo & Juliet theme", "English Lit", Priority.MEDIUM, 3, 0, false, "Tomorrow", "Focus on fate vs free will"),
            StudyTask("task_4", "Study Silk Road trade routes & timeline chart", "World History", Priority.LOW, 1, 0, false, "Dec 12", "Map exercise"),
            StudyTask("task_5", "Practice 20 irregular preterite verb conjugations", "Spanish I", Priority.MEDIUM, 1, 1, true, "Yesterday", "ir, ser, tener")
        )
    )
    val tasks = _tasks.asStateFlow()

    // Weekly Study Analytics History
    private val _weeklyHistory = MutableStateFlow(
        listOf(
            DailyRecord("Mon", 45),
            DailyRecord("Tue", 50),
            DailyRecord("Wed", 60),
            DailyRecord("Thu", 40),
            DailyRecord("Fri", 50),
            DailyRecord("Sat", 25),
            DailyRecord("Sun", 0)
        )
    )
    /**
     * No method in this class changes the weekly history or the badges, so observers only ever see
     * the seed values.
     */
    val weeklyHistory = _weeklyHistory.asStateFlow()

    // Badges/Achievements
    private val _badges = MutableStateFlow(
        listOf(
            AchievementBadge("b1", "First Spark", "Complete your very first 25m Pomodoro", "🌱", true, "100%"),
            AchievementBadge("b2", "Math Slayer", "Study Algebra 1 for more than 60 minutes", "⚡", true, "75m / 60m"),
            AchievementBadge("b3", "5-Day Streak", "Study 5 days in a row without breaking streak", "🔥", true, "5 / 5 Days"),
            AchievementBadge("b4", "Deep Thinker", "Reach 5 hours of total focus time", "🧘", false, "3.1h / 5h"),
            AchievementBadge("b5", "Pet Wardrobe", "Equip your first cute accessory", "🎀", true, "Equipped!"),
            AchievementBadge("b6", "Straight A Student", "Complete 10 homework assignments", "🏆", false, "6 / 10 Tasks")
        )
    )
    val badges = _badges.asStateFlow()

    /**
     * With a null context, only the in-memory flags, amount, tier name and coins change, and
     * TrialManager is not told.
     */
    fun subscribeVip(amount: Double, planName: String, context: Context? = null) {
        _isVipMember.value = true
        _subscribedAmount.value = amount
        _subscriptionTierName.value = planName
        // Add 1000 bonus star coins to the wallet
        _pet.update { it.copy(starCoins = it.starCoins + 1000) }
        context?.let { TrialManager.unlockViaPolarSuccess(it, amount, planName) }
    }

    /**
     * The subscribed amount and the 1000 bonus coins granted on subscribing are left as they were.
     */
    fun cancelVip(context: Context? = null) {
        _isVipMember.value = false
        _subscriptionTierName.value = "Free Scholar"
        context?.let { TrialManager.setSubscribed(it, false) }
    }

    fun setPetType(type: PetType) {
        // Switching type overwrites any pet name with the type's display name.
        _pet.update { it.copy(type = type, name = type.displayName) }
    }

    fun setPetMood(mood: PetMood) {
        _pet.update { it.copy(mood = mood) }
    }

    fun equipAccessory(accessory: PetAccessory) {
        _pet.update { it.copy(equippedAccessory = accessory) }
    }

    /**
     * Returns false and leaves the pet untouched when coins are short; an exact balance is enough,
     * and a purchase also equips the item. For example, 140 coins and a cost of 100 leave 40.
     */
    fun buyAccessory(accessory: PetAccessory): Boolean {
        val current = _pet.value.starCoins
        if (current >= accessory.costCoins) {
            // The new balance comes from the value read before the check, not from the value
            // inside the update lambda.
            _pet.update { it.copy(starCoins = current - accessory.costCoins, equippedAccessory = accessory) }
            return true
        }
        return false
    }

    // Interactions
    fun petInteraction() {
        // Petting never levels up: at 99/100 XP it lands on 100, and the next recorded session
        // triggers the level-up.
        _pet.update {
            it.copy(
                // XP is capped at the current level's maximum
                currentXp = (it.currentXp + 2).coerceAtMost(it.maxXp),
                mood = PetMood.HAPPY
            )
        }

    }

    /**
     * XP is two per minute, and coins are 0.8 per minute rounded down, with a floor of 10. A
     * 25-minute session gives 50 XP and 20 coins, while a 5-minute session gives 10 XP and 10
     * coins. The subject name match ignores case, and an unmatched name still credits the time and
     * the pet.
     */
    fun recordCompletedSession(minutes: Int, subjectName: String) {
        val xpGain = minutes * 2
        val coinGain = (minutes * 0.8).toInt().coerceAtLeast(10)

        // 1. Update global time
        _totalMinutes.update { it + minutes }
        // Today's minutes and the global total are kept apart from the pet's own
        // totalFocusMinutes, and both are advanced.
        _todayMinutes.update { it + minutes }

        // 2. Earn Pet XP & Coins
        _pet.update { currentPet ->
            var newXp = currentPet.currentXp + xpGain
            var newLevel = currentPet.level
            var newMaxXp = currentPet.maxXp

            // Handle level ups
            while (newXp >= newMaxXp) {
                // A single session can cross several levels. Starting at 65/100, +50 XP gives 115,
                // which leaves 15 XP at the next level with a cap of 130 (100 × 1.3 truncated).
                newXp -= newMaxXp
                newLevel += 1
                newMaxXp = (newMaxXp * 1.3).toInt() // Each level takes longer
            }

            currentPet.copy(
                level = newLevel,
                currentXp = newXp,
                maxXp = newMaxXp,
                starCoins = currentPet.starCoins + coinGain,
                mood = PetMood.CELEBRATING,
                totalFocusMinutes = currentPet.totalFocusMinutes + minutes
            )
        }

        // 3. Update subject usage
        _subjects.update { list ->
            list.map { sub ->
                if (sub.name.equals(subjectName, ignoreCase = true)) {
                    sub.copy(minutesStudied = sub.minutesStudied + minutes)
                } else sub
            }
        }
    }

    // Task Actions
    fun toggleTask(taskId: String) {
        _tasks.update { list ->
            list.map { t ->
                if (t.id == taskId) {
                    val nowCompleted = !t.isCompleted
                    // Completing a task fills its pomodoro count up to the estimate. Un-completing
                    // keeps that count, so task_1 goes from 1/2 to 2/2 and stays at 2 when toggled
                    // back.
                    t.copy(isCompleted = nowCompleted, completedPomodoros = if (nowCompleted) t.estimatedPomodoros else t.completedPomodoros)
                } else t
            }
        }
    }

    fun addTask(
        title: String,
        subjectName: String,
        priority: Priority,
        estimatedPomodoros: Int,
        dueDate: String,
        notes: String
    ) {
        // The ID is "task_" plus the first six characters of a random UUID, and a blank due date
        // becomes "Today".
        val newTask = StudyTask(
            id = "task_${UUID.randomUUID().toString().take(6)}",
            title = title,
            subjectName = subjectName,
            priority = priority,
            estimatedPomodoros = estimatedPomodoros,
            completedPomodoros = 0,
            isCompleted = false,
            dueDate = dueDate.ifBlank { "Today" },
            notes = notes
        )
        // New tasks are prepended, so the list shows the newest first.
        _tasks.update { listOf(newTask) + it }
    }

    fun deleteTask(taskId: String) {
        // Removes every task with that ID; an unknown ID leaves the list unchanged.
        _tasks.update { list ->
            list.filter { it.id != taskId }
        }
    }

    fun setTheme(theme: StudyTheme) {
        _theme.value = theme
    }

    companion object {
        /** The app's one repository; it lives as long as the process, across activity recreations. */
        val shared by lazy { StudyPalRepository() }
    }

}
