/*
 * Runs the study timer screen. Timer, shield and distraction state come from the flows of
 * FocusSessionController, FocusDistractionManager and the sound manager; dialog flags, the chosen
 * subject and the Pomodoro mode live in remembered local state. Presets, skip, custom length and
 * the break button in the celebration dialog all go through applyPreset, which checks the trial
 * lock, ends any active session and sets mode and length. The play button goes through
 * handlePlayToggle, which pauses or resumes an active session or starts a new one, opening the
 * shield setup dialog first when permissions are missing. A LaunchedEffect and the top-level
 * handledSessionId react to each finished session only once, and the dialogs are drawn after the
 * main column.
 */
package com.example.studypal.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.studypal.focus.FocusDistractionManager
import com.example.studypal.focus.FocusRemoteServer
import com.example.studypal.focus.FocusSessionController
import com.example.studypal.focus.FocusSessionRecord
import com.example.studypal.focus.FocusShieldManager
import com.example.studypal.model.FocusPet
import com.example.studypal.model.PomodoroMode
import com.example.studypal.model.StudySubject
import com.example.studypal.model.StudyTask
import com.example.studypal.sound.AmbientSoundManager
import com.example.studypal.trial.TrialManager
import com.example.studypal.ui.components.AestheticPetView
import com.example.studypal.ui.components.CustomDurationDialog
import com.example.studypal.ui.components.DistractionLogDialog
import com.example.studypal.ui.components.DistractionShieldSetupDialog
import com.example.studypal.ui.components.SoundBar
import com.example.studypal.ui.components.TimerCircle

/**
 * Draws the whole Focus tab. Reported minutes leave only through onSessionCompleted, which is
 * called at most once per distinct finished session id.
 */
@Composable
fun TimerScreen(
    pet: FocusPet,
    subjects: List<StudySubject>,
    tasks: List<StudyTask>,
    soundManager: AmbientSoundManager,
    onPetTapped: () -> Unit,
    onSessionCompleted: (minutes: Int, subject: String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Passed to controller calls, permission checks, the trial check and the paywall launch, so
    // those can all run from plain click lambdas.
    val context = LocalContext.current

    // Timer state lives in FocusSessionController
    val secondsLeft by FocusSessionController.secondsLeft.collectAsState()
    // Sets the target length: it drives preset highlighting, the custom dialog's start value and
    // the whole minutes passed to startTimer.
    val totalSeconds by FocusSessionController.totalSeconds.collectAsState()
    // True only while counting down. A paused session reads false here and is detected through
    // FocusDistractionManager.isFocusActive in the helpers instead.
    val isRunning by FocusSessionController.isRunning.collectAsState()
    val isShieldEnabled by FocusSessionController.isShieldEnabled.collectAsState()

    val currentDistractions by FocusDistractionManager.currentDistractions.collectAsState()
    // The key of the LaunchedEffect below. It also makes the log button appear and supplies the
    // celebration dialog's shield report.
    val lastCompletedSession by FocusDistractionManager.lastCompletedSession.collectAsState()

    // Kept as a MutableState object rather than a delegate so that applyPreset, a plain function,
    // can write the mode. The mode lives only here and is never read back from the controller, so
    // it resets to POMODORO on each new composition.
    val pomodoroModeState = remember { mutableStateOf(PomodoroMode.POMODORO) }
    val pomodoroMode by pomodoroModeState
    // Falls back to a fixed subject name when the list is empty. The remember has no key, so later
    // changes to subjects do not reset it. The controller hears of it through setSubject only on a
    // chip tap, though startTimer is always passed this value directly.
    var selectedSubject by remember { mutableStateOf(subjects.firstOrNull()?.name ?: "Algebra 1") }
    // Held as an object so handlePlayToggle can open the setup dialog from outside the composable.
    val showShieldSetupState = remember { mutableStateOf(false) }
    var showShieldSetup by showShieldSetupState
    var showLogDialog by remember { mutableStateOf(false) }
    var showCustomDurationDialog by remember { mutableStateOf(false) }
    var showCelebrationDialog by remember { mutableStateOf(false) }

    // Sound preferences
    val currentSound by soundManager.currentSound.collectAsState()
    val volume by soundManager.volume.collectAsState()

    // First open task of the selected subject
    val activeTask = remember(selectedSubject, tasks) {
        // The match ignores case, so a task filed under "biology" counts for the subject
        // "Biology". A null result hides the goal card.
        tasks.firstOrNull { it.subjectName.equals(selectedSubject, ignoreCase = true) && !it.isCompleted }
    }

    // Check permissions dynamically when setup sheet opens
    val dndAccess = remember(showShieldSetup) { FocusShieldManager.isDndAccessGranted(context) }

    // React to a finished session once: celebrate or show the distraction log. The Focus tab enters
    // composition anew on each visit, so the handled session is kept outside it.
    LaunchedEffect(lastCompletedSession) {
        // A null record or one whose id was already handled does nothing. The id check stops a
        // record that is still held from re-triggering each time the tab is reopened.
        lastCompletedSession?.takeIf { it.id != handledSessionId }?.let { session ->
            handledSessionId = session.id
            if (session.completedNormally) {
                // Reports the measured minutes, not the target, together with the subject stored
                // in the record.
                onSessionCompleted(session.actualMinutes, session.subjectName)
                showCelebrationDialog = true
            } else {
                // Session ended early: show the distraction log
                showLogDialog = true
            }
        }
    }

    // The column scrolls. The 80 dp bottom padding keeps the sound bar clear of whatever overlays
    // the bottom edge.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 80.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // Pet view
        AestheticPetView(
            pet = pet,
            isTimerRunning = isRunning,
            onPetTapped = onPetTapped,
            modifier = Modifier.padding(vertical = 4.dp)
        )

        Spacer(Modifier.height(6.dp))

        // Focus shield control banner
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .border(
                    width = 1.dp,
                    color = if (isShieldEnabled && isRunning) MaterialTheme.colorScheme.primary else Color.Transparent,
                    shape = RoundedCornerShape(18.dp)
                ),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isShieldEnabled && isRunning) {
                    // The strong highlight and the border need both the shield on and the timer
                    // running; a paused or idle session gets the muted variant.
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)
                } else {
                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                }
            )
        ) {
            Column(modifier = Modifier.padding(12.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon circle is tinted whenever the shield is on, whether or not the
                    // timer runs.
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(
                                if (isShieldEnabled) {
                                    MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
                                } else {
                                    MaterialTheme.colorScheme.surfaceVariant
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = if (isShieldEnabled) "🛡️" else "🔕", fontSize = 18.sp)
                    }
                    Spacer(Modifier.width(10.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = if (isShieldEnabled) "Extreme Focus Shield" else "Focus Shield: Disabled",
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The when branches are tried in order, so a running session shows "Total
                        // Silence Active" even without DND access. The orange colour depends only
                        // on the shield being on and DND access missing, so it also shows while
                        // running.
                        Text(
                            text = when {
                                !isShieldEnabled -> "Calls & notifications will ring normally"
                                isRunning -> "Total Silence Active • Calls & Alarms Muted"
                                // dndAccess is remembered with showShieldSetup as its key, so it
                                // is checked again only when the setup dialog opens or closes.
                                // Granting access elsewhere does not refresh this text until then.
                                !dndAccess -> "Tap to grant DND access"
                                else -> "Ready: Mutes GSM calls, WhatsApp, alarms & screen wake"
                            },
                            color = if (!dndAccess && isShieldEnabled) Color(0xFFE65100) else MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 10.sp
                        )
                    }
                    // The new value is stored in the controller first. The setup dialog opens only
                    // when switching on without ready permissions; switching off never opens it,
                    // and the switch also works mid-session.
                    Switch(
                        checked = isShieldEnabled,
                        onCheckedChange = { value ->
                            FocusSessionController.setShieldEnabled(value)
                            if (value && !FocusShieldManager.isShieldPermissionReady(context)) {
                                showShieldSetup = true
                            }
                        },
                        modifier = Modifier.height(28.dp)
                    )
                }

                // Live count of silenced distractions
                if (isRunning && currentDistractions.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    // Shown only while running with at least one distraction. A tap opens the log
                    // dialog, and the record it shows is chosen in the showLogDialog block below.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f))
                            .clickable { showLogDialog = true }
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = "🛡️", fontSize = 12.sp)
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = "${currentDistractions.size} distractions silenced in real time (Tap to view)",
                            modifier = Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(text = "➔", color = MaterialTheme.colorScheme.primary, fontSize = 11.sp)
                    }
                }
            }
        }

        Spacer(Modifier.height(10.dp))

        // Subject chips
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Selection compares names exactly, unlike the case-insensitive task match above.
            for (subject in subjects) {
                val isSelected = selectedSubject == subject.name
                val chipColor = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
                val textColor = if (isSelected) Color.White else MaterialTheme.colorScheme.onSurface
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(chipColor)
                        .clickable {
                            // Subject is locked while the timer runs
                            if (!isRunning) {
                                // Both the local selection and the controller's subject change
                                // together. Taps are ignored while the timer runs.
                                selectedSubject = subject.name
                                FocusSessionController.setSubject(subject.name)
                            }
                        }
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    Text(
                        text = "${subject.emoji} ${subject.name}",
                        color = textColor,
                        fontSize = 12.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                    )
                }
            }
        }

        // Current homework goal
        if (activeTask != null) {
            // Shows the task found by activeTask, shortened to one line.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)
                )
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "🎯", fontSize = 16.sp)
                    Spacer(Modifier.width(8.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Current Homework Goal:",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = activeTask.title,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 12.sp,
                            maxLines = 1
                        )
                    }
                }
            }
        } else {
            // Keeps the vertical gap the goal card would have taken.
            Spacer(Modifier.height(8.dp))
        }

        // Duration presets
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 4.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Each entry is label, mode and minutes. Three entries share POMODORO and differ only
            // in minutes.
            for ((label, mode, minutes) in listOf(
                Triple("25m Focus", PomodoroMode.POMODORO, 25),
                Triple("50m Math Focus", PomodoroMode.POMODORO, 50),
                Triple("45m Deep", PomodoroMode.POMODORO, 45),
                Triple("5m Break", PomodoroMode.SHORT_BREAK, 5),
                Triple("15m Rest", PomodoroMode.LONG_BREAK, 15)
            )) {
                // A chip is highlighted only when both the length and the local mode match. For
                // example, a custom 50 minutes in POMODORO mode gives 3000 seconds and lights up
                // the 50-minute chip, while the same length in a break mode lights nothing.
                val isSelected = totalSeconds == minutes * 60 && pomodoroMode == mode
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(
                            if (isSelected) {
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
                            } else {
                                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
                            }
                        )
                        .clickable { applyPreset(context, isRunning, pomodoroModeState, mode, minutes) }
                        .padding(horizontal = 10.dp, vertical = 6.dp)
                ) {
                    Text(
                        text = label,
                        color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                        fontSize = 11.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }

            // Opens CustomDurationDialog. The chosen length is applied further down.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
                    .clickable { showCustomDurationDialog = true }
                    .padding(horizontal = 10.dp, vertical = 6.dp)
            ) {
                Text(
                    text = "⏱️ Custom",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        Spacer(Modifier.height(10.dp))

        // The three lambdas are, in order, the play toggle, stop and skip actions.
        TimerCircle(
            pomodoroMode,
            secondsLeft,
            totalSeconds,
            isRunning,
            selectedSubject,
            {
                // Passes values as of this composition. The helper reads isFocusActive itself to
                // catch paused sessions.
                handlePlayToggle(context, isRunning, isShieldEnabled, showShieldSetupState, totalSeconds, selectedSubject)
            },
            { FocusSessionController.stopTimer(context) },
            {
                // Skip: switch between focus and break
                FocusSessionController.stopTimer(context)
                // Skip goes from POMODORO to a 5-minute short break, and from either break mode to
                // a 50-minute POMODORO. stopTimer runs before applyPreset's trial check, so a
                // locked trial still stops the timer but leaves mode and length unchanged.
                if (pomodoroMode == PomodoroMode.POMODORO) {
                    applyPreset(context, isRunning, pomodoroModeState, PomodoroMode.SHORT_BREAK, 5)
                } else {
                    applyPreset(context, isRunning, pomodoroModeState, PomodoroMode.POMODORO, 50)
                }
            }
        )

        Spacer(Modifier.height(10.dp))

        if (isRunning) {
            // Shown only while counting down. The button simply hands off to the controller.
            Button(
                onClick = { FocusSessionController.triggerScreenOff() },
                modifier = Modifier.padding(vertical = 4.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f)
                ),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
            ) {
                Text(text = "🌙 Turn Screen Off", fontSize = 12.sp)
            }
        }

        // Read once per entry into composition; the text does not refresh while the screen stays
        // shown.
        val parentControlUrl = remember { FocusRemoteServer.getParentControlUrl() }

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
            )
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "👨‍👩‍👧", fontSize = 18.sp)
                Spacer(Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Parent Remote Control (Same Wi-Fi / LAN)",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "Open on parent device: $parentControlUrl",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        // Appears once any session has finished. The count falls back to 0 only because the smart
        // cast is not used inside the string.
        if (lastCompletedSession != null) {
            OutlinedButton(
                onClick = { showLogDialog = true },
                modifier = Modifier.padding(vertical = 4.dp),
                shape = RoundedCornerShape(12.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)
            ) {
                Text(
                    text = "📋 View Silenced Distractions Log (${lastCompletedSession?.totalDistractions ?: 0})",
                    fontSize = 12.sp
                )
            }
        }

        Spacer(Modifier.height(10.dp))

        // Picking a sound is gated by the trial lock and may open the paywall instead. Volume
        // changes are never gated.
        SoundBar(
            currentSound,
            volume,
            {
                if (TrialManager.isFeatureLocked(context)) {
                    PaywallActivity.launch(context, showUpgradePrompt = true)
                } else {
                    soundManager.playSound(it)
                }
            },
            { soundManager.setVolume(it) },
            modifier = Modifier.padding(horizontal = 4.dp)
        )
    }

    if (showCelebrationDialog) {
        // The record is read when the dialog composes. If it is null, the shield report line is
        // left out.
        val record = lastCompletedSession
        AlertDialog(
            onDismissRequest = { showCelebrationDialog = false },
            confirmButton = {
                Button(onClick = {
                    showCelebrationDialog = false
                    showLogDialog = true
                }) {
                    // Switches straight from the celebration dialog to the log dialog of the same
                    // finished session.
                    Text("View Shield Log")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showCelebrationDialog = false
                    applyPreset(context, isRunning, pomodoroModeState, PomodoroMode.SHORT_BREAK, 5)
                }) {
                    // Only sets up a 5-minute short break through applyPreset; the break does not
                    // start until play is pressed.
                    Text("Take a 5m Break")
                }
            },
            title = { Text("🎉 Focus Session Complete!") },
            text = {
                Column {
                    Text(
                        text = "You studied $selectedSubject like a true champion!",
                        fontSize = 14.sp
                    )
                    Spacer(Modifier.height(8.dp))
                    // The reward figures are fixed text. Nothing in this file grants XP or coins.
                    Text(
                        text = "Rewards earned:\n• +50 XP for ${pet.name} 📈\n• +20 Star Coins ⭐\n• 1 Step closer to Straight A's! 🏆",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    if (record != null) {
                        Spacer(Modifier.height(10.dp))
                        // A report with counts is shown only when at least one distraction was
                        // logged; otherwise a general completion message appears.
                        Text(
                            text = if (record.totalDistractions > 0) {
                                "🛡️ Shield Report: ${record.totalDistractions} distractions muted (${record.callsCount} calls, ${record.messagesCount} texts)."
                            } else {
                                "🛡️ Extreme Shield Complete: Calls, WhatsApp rings & alarms were successfully muted. Check your phone notification tray for any missed alerts."
                            },
                            color = MaterialTheme.colorScheme.secondary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        )
    }

    // A finished session wins over the live one. Otherwise a record is built from the current
    // state with whole-minute integer division: totalSeconds 1500 and secondsLeft 600 give a
    // target of 25 and an actual of 900 / 60 = 15.
    if (showLogDialog) {
        // Without a finished session, show the live distractions of the current one
        val record = lastCompletedSession ?: FocusSessionRecord(
            subjectName = selectedSubject,
            targetMinutes = totalSeconds / 60,
            actualMinutes = (totalSeconds - secondsLeft) / 60,
            completedNormally = false,
            startTimeMillis = FocusDistractionManager.sessionStartTime.value,
            distractions = currentDistractions
        )
        // The second argument closes the dialog.
        DistractionLogDialog(record, { showLogDialog = false })
    }

    // The first callback only closes the dialog. The second closes it and starts the timer
    // straight away with the current subject, length and shield flag.
    if (showShieldSetup) {
        DistractionShieldSetupDialog(
            { showShieldSetup = false },
            {
                showShieldSetup = false
                // Whole minutes with a floor of 1, so a length under 60 seconds, for example 30,
                // starts as 1 minute.
                val targetMin = (totalSeconds / 60).coerceAtLeast(1)
                FocusSessionController.startTimer(context, selectedSubject, targetMin, isShieldEnabled)
            }
        )
    }

    if (showCustomDurationDialog) {
        // Prefilled with the current length in whole minutes. The chosen value is always applied
        // as POMODORO, whatever the current mode.
        CustomDurationDialog(
            totalSeconds / 60,
            { showCustomDurationDialog = false },
            { minutes ->
                showCustomDurationDialog = false
                // Goes through applyPreset, so the trial lock and stopping an active session apply
                // here too.
                applyPreset(context, isRunning, pomodoroModeState, PomodoroMode.POMODORO, minutes)
            }
        )
    }
}

// Id of the last finished session that was recorded and celebrated.
private var handledSessionId: String? = null

/**
 * Changes mode and length but never starts the timer. isRunning is the caller's snapshot, and the
 * paused case is read live from FocusDistractionManager.
 */
private fun applyPreset(
    context: Context,
    isRunning: Boolean,
    mode: MutableState<PomodoroMode>,
    newMode: PomodoroMode,
    minutes: Int
) {
    // A locked trial opens the paywall and leaves mode, length and any running session untouched.
    if (TrialManager.isFeatureLocked(context)) {
        PaywallActivity.launch(context, showUpgradePrompt = true)
        return
    }
    // A paused session is still active: a new length ends it
    if (isRunning || FocusDistractionManager.isFocusActive.value) FocusSessionController.stopTimer(context)
    // Set after the stop, so the old session ends under its own mode and the new mode then governs
    // preset highlighting.
    mode.value = newMode
    // Changing totalSeconds here moves the highlighted preset chip and the prefill of the custom
    // dialog.
    FocusSessionController.setDuration(minutes)
}

/**
 * Handles the main play button. Which branch runs depends on both the countdown flag and whether a
 * paused session still exists.
 */
private fun handlePlayToggle(
    context: Context,
    isRunning: Boolean,
    isShieldEnabled: Boolean,
    showShieldSetup: MutableState<Boolean>,
    totalSeconds: Int,
    subjectName: String
) {
    // The same trial gate as applyPreset: nothing about the timer changes when locked.
    if (TrialManager.isFeatureLocked(context)) {
        PaywallActivity.launch(context, showUpgradePrompt = true)
        return
    }

    // A paused session is resumed, not started anew
    if (isRunning || FocusDistractionManager.isFocusActive.value) {
        // Pause or resume the global timer
        FocusSessionController.pauseOrResumeTimer(context)
    } else {
        // Enforce setup sheet if shield is enabled but permissions missing
        if (isShieldEnabled && !FocusShieldManager.isShieldPermissionReady(context)) {
            // Opens the setup dialog and stops here. The timer is then started from that dialog's
            // confirm callback rather than from this function.
            showShieldSetup.value = true
            return
        }

        // Whole minutes with a floor of 1. For example, 89 seconds gives 1 and 0 seconds also
        // gives 1, so startTimer never gets a zero target.
        val targetMin = (totalSeconds / 60).coerceAtLeast(1)
        FocusSessionController.startTimer(context, subjectName, targetMin, isShieldEnabled)
    }
}
