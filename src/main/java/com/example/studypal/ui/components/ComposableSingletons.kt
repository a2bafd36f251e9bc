/*
 * Holds the fixed pieces of content for a dialog that locks the app until payment: button labels,
 * a close mark, a title and body for the unlocked state, an input placeholder and a longer letter
 * block. Each piece is a composable lambda stored as a val in a singleton object, so every access
 * returns the same lambda instance. The file-level annotation silences warnings for members with
 * no reference.
 */
@file:Suppress("unused")

package com.example.studypal.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable content used by the emotional blocker dialog.
internal object ComposableSingletons {
    /**
     * The RowScope receiver lets this lambda be passed where row-scoped content is expected, such
     * as a Material3 Button's content slot. The colour is read from the current theme each time it
     * composes.
     */
    internal val paymentCompletedLabel: @Composable RowScope.() -> Unit = {
            Text("I Have Completed Payment on Polar ✅", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, fontSize = 12.sp)
        }
    /**
     * A plain no-receiver lambda, so it fits icon-style slots typed as composable lambdas without
     * a scope.
     */
    internal val closeIcon: @Composable () -> Unit = {
            Text("✕", fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
    /**
     * This and the next value match the shape of title and text slots, such as those of Material3
     * AlertDialog.
     */
    internal val unlockedTitle: @Composable () -> Unit = {
            Text("🎉 StudyPal Unlocked!", fontWeight = FontWeight.Black, fontSize = 18.sp)
        }
    internal val unlockedText: @Composable () -> Unit = {
            Text(
                text = "Thank you with all our hearts! Your contribution directly supports Nadia Korven and orphan children. All StudyPal features, Pomodoro timer, Planner, and Pets are now 100% unlocked.",
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
        }
    internal val continueStudyingLabel: @Composable RowScope.() -> Unit = {
            Text("Continue Studying ✨")
        }
    /**
     * Only shows an example format; it places no limit on what the field accepts.
     */
    internal val customAmountPlaceholder: @Composable () -> Unit = {
            Text("e.g. 5.00")
        }
    /**
     * Although it is declared with a ColumnScope receiver, it builds its own Column. The outer
     * column's arrangement therefore applies to this block as one child, and the 16dp padding sits
     * inside it.
     */
    internal val supportLetter: @Composable ColumnScope.() -> Unit = {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // onSurface at 0.92 alpha renders slightly softer than normal body text while
                // still following the theme.
                Text(
                    text = "“Dear Scholar, your 30 days of unlimited learning, focus, and companion growth have made a difference. StudyPal is built with love by Nadia Korven Softwares Inc.\n\nBehind every line of code is an ongoing struggle: keeping this independent software alive, supporting the developers who pour their hearts into it, feeding their children, and directly extending a lifeline to innocent orphans so they receive equal opportunities to learn, grow, and make this world a kinder place.\n\nTo unlock StudyPal again and continue your study journey, please subscribe to any support package or make a donation that feels right in your heart.”",
                    fontSize = 12.sp,
                    fontStyle = FontStyle.Italic,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.92f),
                    lineHeight = 18.sp
                )
                Spacer(modifier = Modifier.height(10.dp))
                // fillMaxWidth gives the row the full width, so SpaceBetween pushes the two footer
                // texts to opposite edges.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This green is a fixed colour rather than a theme colour, so it stays the
                    // same in light and dark themes.
                    Text("🤲 100% Lifeline for Orphan Support", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = Color(0xFF2E7D32))
                    Text("— Nadia Korven", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                }
            }
        }
}
