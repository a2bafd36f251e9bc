package com.example.studypal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.studypal.theme.GoldCoin
import com.example.studypal.trial.TrialState

@Composable
fun TrialStatusWidget(
    state: TrialState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val (text, color) = when {
        state.isSubscribed -> "👑 ${state.subscriptionTier} • Subscribed" to GoldCoin
        state.isFeatureLocked -> "🔒 Free trial ended • Tap to unlock" to Color(0xFFD32F2F)
        else -> "⏳ Free trial: ${state.daysRemaining} days left" to MaterialTheme.colorScheme.primary
    }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(color.copy(alpha = 0.15f))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
