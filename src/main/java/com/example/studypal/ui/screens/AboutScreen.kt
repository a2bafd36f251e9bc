package com.example.studypal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.studypal.theme.GoldCoin
import com.example.studypal.ui.components.PaymentCheckButton
import com.example.studypal.ui.components.SupportPlanPicker
import com.example.studypal.ui.components.formatPrice

@Composable
fun AboutScreen(
    isVip: Boolean,
    subscribedAmount: Double,
    subscribedTierName: String,
    onSubscribe: (Double, String) -> Unit,
    onCancelSubscription: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        AboutCard {
            Text("📚 StudyPal", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            Text(
                "A cozy study companion: a focus timer with Focus Shield, a pet that grows as you study, " +
                    "a homework planner, study stats and parent remote control.",
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
        }

        AboutCard {
            Text("Made by", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
            Text("💚 Nadia Korven Softwares Inc.", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(
                "An independent developer; every contribution keeps StudyPal alive and supports orphan children's learning.",
                fontSize = 12.sp,
                lineHeight = 17.sp
            )
        }

        AboutCard {
            Text("Current plan", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
            if (isVip) {
                Text(
                    "👑 $subscribedTierName • $" + formatPrice(subscribedAmount),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = GoldCoin
                )
                OutlinedButton(onClick = onCancelSubscription, shape = RoundedCornerShape(12.dp)) {
                    Text("Cancel Subscription")
                }
            } else {
                Text("Free Scholar", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                SupportPlanPicker()
                PaymentCheckButton(onVerified = { state -> onSubscribe(state.subscribedAmount, state.subscriptionTier) })
            }
        }
    }
}

@Composable
private fun AboutCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = content
        )
    }
}
