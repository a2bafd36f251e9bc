/*
 * Builds the app's root screen inside the chosen theme. It collects state from the shared
 * repository, the trial manager and the focus session controller, then draws a scaffold with a
 * status header, a bottom tab bar and the selected tab's screen. User actions pass down as
 * lambdas: each one that changes data calls a repository method, but while the trial locks
 * features most of them raise the blocker dialog flag instead. The selected tab and the dialog
 * flags are local saveable state, and the zen overlay is drawn last so it sits above everything.
 */
package com.example.studypal.ui.main

import android.content.Context
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation3.runtime.NavKey
import com.example.studypal.data.StudyPalRepository
import com.example.studypal.focus.FocusSessionController
import com.example.studypal.sound.AmbientSoundManager
import com.example.studypal.theme.StudyPalTheme
import com.example.studypal.trial.TrialManager
import com.example.studypal.ui.components.AppTutorialDialog
import com.example.studypal.ui.components.EmotionalBlockerDialog
import com.example.studypal.ui.components.ScreenOffZenOverlay
import com.example.studypal.ui.components.TopStatusBar
import com.example.studypal.ui.components.TrialStatusWidget
import com.example.studypal.ui.screens.AboutScreen
import com.example.studypal.ui.screens.PetSanctuaryScreen
import com.example.studypal.ui.screens.PlannerScreen
import com.example.studypal.ui.screens.StatsScreen
import com.example.studypal.ui.screens.ThemeDialog
import com.example.studypal.ui.screens.TimerScreen

/**
 * The same modifier is passed both to the outer Box and to the Scaffold, so a size or padding
 * given by the caller is applied at both levels.
 */
@Composable
fun MainScreen(
    onItemClick: (NavKey) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Held so the subscribe and cancel lambdas below can pass an Android Context to the
    // repository.
    val context = LocalContext.current
    // One repository for the whole process, so a recreated activity (rotation) keeps the user's data.
    val repo = StudyPalRepository.shared
    // remember keeps one sound manager across recompositions, but it is not saved with the
    // activity state. A recreated activity builds a fresh one, and the DisposableEffect below
    // releases the old one.
    val ambientManager = remember { AmbientSoundManager() }

    // Each collectAsState reads the flow's current value and recomposes MainScreen whenever it
    // emits, so these locals always show the repository's latest data.
    val pet           by repo.pet.collectAsState()
    val theme         by repo.theme.collectAsState()
    val streakDays    by repo.streakDays.collectAsState()
    val totalMinutes  by repo.totalMinutes.collectAsState()
    val todayMinutes  by repo.todayMinutes.collectAsState()
    val subjects      by repo.subjects.collectAsState()
    val tasks         by repo.tasks.collectAsState()
    val weeklyHistory by repo.weeklyHistory.collectAsState()
    val badges        by repo.badges.collectAsState()
    val isVip         by repo.isVipMember.collectAsState()
    val subscribedAmt by repo.subscribedAmount.collectAsState()
    val subscribedTier by repo.subscriptionTierName.collectAsState()
    // Every lock check below reads isFeatureLocked from this state. Inside a click lambda the
    // delegated local is read when the click happens, not when the lambda was built.
    val trialState    by TrialManager.trialState.collectAsState()

    // Observe screen-off zen mode from FocusSessionController
    val isScreenOffMode  by FocusSessionController.isScreenOffMode.collectAsState()
    // These four values only feed the zen overlay at the end, so the overlay redraws as the
    // controller's countdown ticks.
    val activationMessage by FocusSessionController.activationMessage.collectAsState()
    val secondsLeft      by FocusSessionController.secondsLeft.collectAsState()
    val currentSubject   by FocusSessionController.currentSubject.collectAsState()

    // Saved with the activity's state, so the selected tab and dialog flags survive a recreation.
    var tab by rememberSaveable { mutableStateOf(BottomTab.TIMER) }
    // Each of these flags opens a dialog when true and is cleared by that dialog's dismiss
    // callback.
    var showThemeDialog by rememberSaveable { mutableStateOf(false) }
    var showTutorial by rememberSaveable { mutableStateOf(false) }
    var showEmotionalBlocker by rememberSaveable { mutableStateOf(false) }

    // Keyed on Unit, so the effect starts once and onDispose runs only when MainScreen leaves
    // composition. That includes activity recreation, so no ambient sound keeps playing from a
    // discarded manager.
    DisposableEffect(Unit) {
        onDispose {
            ambientManager.releaseAll()
        }
    }

    // Every MaterialTheme.colorScheme read below resolves against this theme. A change to
    // repo.theme, made through ThemeDialog, recomposes the whole tree with new colours.
    StudyPalTheme(theme) {
        // This outer Box stacks its children, so the overlay drawn after the Scaffold covers the
        // top bar, the bottom bar and the content.
        Box(modifier = modifier.fillMaxSize()) {
        Scaffold(
            modifier       = modifier.fillMaxSize(),
            containerColor = MaterialTheme.colorScheme.background,
            topBar = {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // The VIP tap switches straight to ABOUT without a lock check, matching the
                    // tab bar's rule that ABOUT is always reachable.
                    TopStatusBar(
                        streakDays = streakDays,
                        coins      = pet.starCoins,
                        theme      = theme,
                        isVip      = isVip,
                        onThemeClick = { showThemeDialog = true },
                        onVipClick = { tab = BottomTab.ABOUT },
                        onTutorialClick = { showTutorial = true }
                    )
                    // --- 🌟 Status banner hiển thị ở mọi tab ---
                    TrialStatusWidget(
                        state = trialState,
                        onClick = { tab = BottomTab.ABOUT } // Click vào thì lăn sang màn hình About mở khóa luôn
                    )
                }
            },
            bottomBar = {
                NavigationBar(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)),
                    containerColor = MaterialTheme.colorScheme.surface,
                    tonalElevation = 8.dp
                ) {
                    // The bar shows the enum's entries in declaration order. The item whose value
                    // equals tab is drawn selected, with a larger icon and a bold label.
                    BottomTab.values().forEach { item ->
                        val selected = tab == item
                        NavigationBarItem(
                            selected = selected,
                            onClick  = {
                                // Nếu bị khóa tính năng và cố tình bấm vào các tab khác (trừ About) thì hiện Blocker
                                if (trialState.isFeatureLocked && item != BottomTab.ABOUT) {
                                    // For example, while locked, tapping PLANNER leaves tab
                                    // unchanged and opens the blocker, while tapping ABOUT falls
                                    // through to the else branch and switches tabs.
                                    showEmotionalBlocker = true
                                } else {
                                    tab = item
                                }
                            },
                            icon  = {
                                Text(
                                    item.icon,
                                    fontSize = if (selected) 22.sp else 18.sp
                                )
                            },
                            label = {
                                Text(
                                    item.label,
                                    fontSize = 11.sp,
                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                                )
                            },
                            colors = NavigationBarItemDefaults.colors(
                                indicatorColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
                                selectedTextColor = MaterialTheme.colorScheme.primary
                            )
                        )
                    }
                }
            }
        ) { padding ->
            Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                // The lambda switches on targetTab rather than tab, so during the fade the
                // outgoing content keeps drawing its own tab while the incoming one draws the new
                // tab.
                Crossfade(targetState = tab, label = "tabTransition") { targetTab ->
                    when (targetTab) {
                        // Only the pet tap is gated here. onSessionCompleted calls the repository
                        // even while locked, so minutes from a running session are still recorded.
                        BottomTab.TIMER -> TimerScreen(
                            pet               = pet,
                            subjects          = subjects,
                            tasks             = tasks,
                            soundManager      = ambientManager,
                            onPetTapped       = { 
                                if (trialState.isFeatureLocked) showEmotionalBlocker = true
                                else repo.petInteraction() 
                            },
                            onSessionCompleted = { minutes, subject ->
                                repo.recordCompletedSession(minutes, subject)
                            }
                        )
                        // Toggle, delete and add are each gated on their own. A locked tap changes
                        // nothing in the repository and only raises the blocker flag.
                        BottomTab.PLANNER -> PlannerScreen(
                            tasks        = tasks,
                            subjects     = subjects,
                            onToggleTask = { taskId -> 
                                if (trialState.isFeatureLocked) showEmotionalBlocker = true
                                else repo.toggleTask(taskId) 
                            },
                            onDeleteTask = { taskId -> 
                                if (trialState.isFeatureLocked) showEmotionalBlocker = true
                                else repo.deleteTask(taskId) 
                            },
                            onAddTask    = { title, subject, priority, estimatedPomodoros, dueDate, notes ->
                                if (trialState.isFeatureLocked) showEmotionalBlocker = true
                                else repo.addTask(title, subject, priority, estimatedPomodoros, dueDate, notes)
                            }
                        )
                        // Changing type, feeding, equipping and buying are all gated the same way.
                        // Feeding and the Timer tab's pet tap both call petInteraction.
                        BottomTab.PET -> PetSanctuaryScreen(
                            pet            = pet,
                            onPetTypeChange = { type -> 
                                if (trialState.isFeatureLocked) showEmotionalBlocker = true
                                else repo.setPetType(type) 
                            },
                            onFeedPet      = { 
                                if (trialState.isFeatureLocked) showEmotionalBlocker = true
                                else repo.petInteraction() 
                            },
                            onEquipAccessory = { acc -> 
                                if (trialState.isFeatureLocked) showEmotionalBlocker = true
                                else repo.equipAccessory(acc) 
                            },
                            onBuyAccessory = { acc -> 
                                if (trialState.isFeatureLocked) {
                                    // A locked purchase raises the blocker as well as returning a
                                    // result, because this callback has to answer the screen with
                                    // a Boolean.
                                    showEmotionalBlocker = true
                                    // false tells PetSanctuaryScreen the purchase did not happen.
                                    // When unlocked, the result comes from repo.buyAccessory.
                                    false
                                } else repo.buyAccessory(acc)
                            }
                        )
                        // Read-only display, so it takes no callbacks and has no lock check.
                        BottomTab.STATS -> StatsScreen(
                            streakDays    = streakDays,
                            totalMinutes  = totalMinutes,
                            todayMinutes  = todayMinutes,
                            weeklyHistory = weeklyHistory,
                            subjects      = subjects,
                            badges        = badges
                        )
                        // Not gated, so the subscription actions stay usable while locked. That is
                        // the path by which the lock can be lifted.
                        BottomTab.ABOUT -> AboutScreen(
                            isVip = isVip,
                            subscribedAmount = subscribedAmt,
                            subscribedTierName = subscribedTier,
                            onSubscribe = { amount, tierName -> repo.subscribeVip(amount, tierName, context) },
                            onCancelSubscription = { repo.cancelVip(context) }
                        )
                    }
                }

                // --- 🌟 HIỂN THỊ DIALOG KHÓA ĐỘNG ---
                // The lock raises the flag once when it sets in (not again after a recreation), so
                // when Polar's return link lifts the lock the dialog stays to confirm the payment.
                var lockSeen by rememberSaveable { mutableStateOf(false) }
                // The effect restarts whenever isFeatureLocked flips. Trace: it starts unlocked
                // with lockSeen false; a lock arrives, so the blocker opens and lockSeen becomes
                // true; after a recreation lockSeen is restored as true, so it does not open
                // again; an unlock sets lockSeen false, so a later lock opens it once more.
                LaunchedEffect(trialState.isFeatureLocked) {
                    // The blocker opens only on the change to locked, not on every recomposition
                    // while locked.
                    if (trialState.isFeatureLocked && !lockSeen) showEmotionalBlocker = true
                    // Updated after the check so that a lock the user has already seen does not
                    // reopen the blocker after a recreation.
                    lockSeen = trialState.isFeatureLocked
                }
                // The dialog follows the lock state live through isLocked. Subscribing from it
                // calls the same repository method as the About tab.
                if (showEmotionalBlocker) {
                    // The dialog shows as the flag says: ✕ clears it, even while locked, so About
                    // stays reachable; locked tabs and actions raise it again.
                    EmotionalBlockerDialog(
                        isLocked = trialState.isFeatureLocked,
                        onDismiss = { showEmotionalBlocker = false },
                        onSubscribe = { amount, tierName ->
                            repo.subscribeVip(amount, tierName, context)
                            showEmotionalBlocker = false // Tự đóng popup sau khi trả tiền
                        }
                    )
                }

                // setTheme updates repo.theme, which StudyPalTheme reads at the top, so the new
                // theme shows while the dialog is still open.
                if (showThemeDialog) {
                    ThemeDialog(
                        currentTheme  = theme,
                        onThemeChange = repo::setTheme,
                        onDismiss     = { showThemeDialog = false }
                    )
                }
                // Opened from the top bar's tutorial button and closed only by its own dismiss
                // callback.
                if (showTutorial) {
                    AppTutorialDialog(onDismiss = { showTutorial = false })
                }
            }
        }

        // SCREEN-OFF ZEN MODE OVERLAY — rendered OUTSIDE Scaffold so it covers everything
        ScreenOffZenOverlay(
            isScreenOffActive = isScreenOffMode,
            activationMessage = activationMessage,
            secondsLeft = secondsLeft,
            subjectName = currentSubject,
            onWakeUp = { FocusSessionController.dismissScreenOff() }
        )
    }
}
}
