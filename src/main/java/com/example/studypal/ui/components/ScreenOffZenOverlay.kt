/*
 * Shows a full-screen black overlay for a screen-off focus mode and keeps the window's brightness
 * in step with it. While isScreenOffActive is true, a DisposableEffect dims the host activity's
 * window, and deactivation or disposal hands brightness back to the system. A separate
 * LaunchedEffect shows the activation message in a banner for four seconds after each new message.
 * A tap anywhere calls onWakeUp, but the overlay hides only when the caller passes
 * isScreenOffActive as false.
 */
package com.example.studypal.ui.components

import android.app.Activity
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun ScreenOffZenOverlay(
    isScreenOffActive: Boolean,
    activationMessage: String?,
    secondsLeft: Int,
    subjectName: String,
    onWakeUp: () -> Unit
) {
    // Handle window brightness via DisposableEffect
    val context = LocalContext.current
    // A safe cast, so a context that is not an Activity yields null; the brightness code is then
    // skipped, while the overlay still renders.
    val activity = context as? Activity
    // Keyed on isScreenOffActive, so each toggle first runs the previous onDispose, which resets
    // brightness, before this block applies the new value.
    DisposableEffect(isScreenOffActive) {
        if (activity?.window != null) {
            val params: WindowManager.LayoutParams = activity.window.attributes
            if (isScreenOffActive) {
                params.screenBrightness = 0.001f
            } else {
                params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            }
            // Reassigning the attributes is what makes the window apply the changed brightness;
            // editing the params object alone does not.
            activity.window.attributes = params
        }
        // Runs on every key change and when the composable leaves composition, so the window is
        // never left dimmed after the overlay goes away.
        onDispose {
            // Restore the normal brightness when the effect leaves
            activity?.window?.let { window ->
                val params = window.attributes
                params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                window.attributes = params
            }
        }
    }

    // Show activation message briefly on overlay then hide it
    var showMessageBanner by remember { mutableStateOf(true) }
    // A new message cancels the pending delay and restarts it, giving each message the full four
    // seconds. A message that turns null leaves the flag unchanged, but the null check at the
    // banner hides it.
    LaunchedEffect(activationMessage) {
        if (activationMessage != null) {
            showMessageBanner = true
            delay(4000)
            showMessageBanner = false
        }
    }

    // For example, secondsLeft 125 gives 2 minutes and 5 seconds, formatted as "02:05". Values of
    // 6000 or more produce three-digit minutes.
    val mins = secondsLeft / 60
    val secs = secondsLeft % 60
    val timeText = "%02d:%02d".format(mins, secs)

    AnimatedVisibility(
        visible = isScreenOffActive,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // With indication set to null, the tap shows no ripple, so the screen stays fully dark
        // while it is pressed.
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = { onWakeUp() }
                )
        ) {
            // Dim centered content
            Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // The alphas between 0.12 and 0.18 keep all three texts barely visible against the
                // black background.
                Text(
                    text = subjectName,
                    color = Color.White.copy(alpha = 0.15f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = timeText,
                    color = Color.White.copy(alpha = 0.12f),
                    fontSize = 58.sp,
                    fontWeight = FontWeight.Black
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = "🌑 Screen Off Focus Active\nTap anywhere to wake display",
                    color = Color.White.copy(alpha = 0.18f),
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 16.sp
                )
            }

            // Message banner at top of overlay
            if (showMessageBanner && activationMessage != null) {
                // The banner is drawn after the Column, so it sits above the centred text.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(start = 16.dp, top = 40.dp, end = 16.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color(0xFF1E293B).copy(alpha = 0.92f))
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    Text(
                        text = "✨ $activationMessage",
                        color = Color(0xFF38BDF8),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
