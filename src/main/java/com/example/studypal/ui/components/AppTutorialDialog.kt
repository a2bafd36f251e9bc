package com.example.studypal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val tutorialSlides = listOf(
    TutorialSlide(
        "⏱️",
        "Focus Timer & Focus Shield",
        "Pick a subject and a duration, then press play to start a focus session.",
        "Turn on the Focus Shield to silence calls and notifications while you study."
    ),
    TutorialSlide(
        "📝",
        "Planner",
        "Add homework tasks with a subject, priority, time estimate and due date.",
        "Your first open task for the selected subject shows up as the goal on the timer."
    ),
    TutorialSlide(
        "🐾",
        "Your Study Pet",
        "Every finished session gives your pet XP and earns you Star Coins.",
        "Spend coins on accessories in the Pet tab and keep your pet happy."
    ),
    TutorialSlide(
        "📊",
        "Stats",
        "See your streak, today's minutes, weekly history and subject totals.",
        "Study a little every day to keep your 🔥 streak alive and unlock badges."
    ),
    TutorialSlide(
        "👨‍👩‍👧",
        "Parent Remote Control",
        "Parents on the same Wi-Fi can open the address shown on the timer screen.",
        "From there they can start, pause or stop a focus session remotely."
    )
)

@Composable
fun AppTutorialDialog(onDismiss: () -> Unit) {
    var page by remember { mutableStateOf(0) }
    val slide = tutorialSlides[page]
    val isLast = page == tutorialSlides.lastIndex

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Row {
                if (page > 0) {
                    TextButton(onClick = { page-- }) {
                        Text("Back")
                    }
                }
                if (isLast) {
                    Button(onClick = onDismiss, shape = RoundedCornerShape(12.dp)) {
                        Text("Got it!")
                    }
                } else {
                    Button(onClick = { page++ }, shape = RoundedCornerShape(12.dp)) {
                        Text("Next")
                    }
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Skip")
            }
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = slide.emoji, fontSize = 48.sp)
                Spacer(Modifier.height(8.dp))
                Text(
                    text = slide.title,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = slide.subtitle,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    text = slide.tip,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .padding(10.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    text = "${page + 1} / ${tutorialSlides.size}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }
        }
    )
}
