package com.example.studypal.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.studypal.focus.FocusShieldManager

@Composable
fun DistractionShieldSetupDialog(
    onDismiss: () -> Unit,
    onStart: () -> Unit
) {
    val context = LocalContext.current
    // Read once per showing: the dialog leaves composition when hidden
    val dndGranted = remember { FocusShieldManager.isDndAccessGranted(context) }

    DisposableEffect(Unit) {
        NoOpDisposableEffectResult()
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("🛡️ Focus Shield Setup", fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Text(
                    text = "The Focus Shield turns on Do Not Disturb (Total Silence) while you study. " +
                        "It mutes the ringer, notification, alarm and system sounds during the session " +
                        "and restores them when the session ends.",
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    text = if (dndGranted) {
                        "✅ Do Not Disturb access granted"
                    } else {
                        "❌ Do Not Disturb access not granted"
                    },
                    color = if (dndGranted) Color(0xFF2E7D32) else Color(0xFFE65100),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(8.dp))
                OutlinedButton(
                    onClick = { FocusShieldManager.openDndSettings(context) },
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text("Grant DND Access", color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
                }
            }
        },
        confirmButton = {
            Button(onClick = onStart) {
                Text("Start Focus Session")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        }
    )
}
