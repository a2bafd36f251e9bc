package com.example.studypal.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.studypal.trial.PolarPaymentBridge
import com.example.studypal.trial.TrialManager
import com.example.studypal.trial.TrialState
import java.util.Locale

internal fun formatPrice(amount: Double): String = String.format(Locale.US, "%.2f", amount)

@Composable
fun EmotionalBlockerDialog(
    isLocked: Boolean,
    onDismiss: () -> Unit,
    onSubscribe: (amount: Double, tierName: String) -> Unit
) {
    // Set only when TrialManager itself reports a recorded Polar payment.
    var verifiedState by remember { mutableStateOf<TrialState?>(null) }
    val verified = verifiedState

    if (verified != null) {
        AlertDialog(
            onDismissRequest = { onSubscribe(verified.subscribedAmount, verified.subscriptionTier) },
            title = ComposableSingletons.unlockedTitle,
            text = ComposableSingletons.unlockedText,
            confirmButton = {
                Button(
                    onClick = { onSubscribe(verified.subscribedAmount, verified.subscriptionTier) },
                    content = ComposableSingletons.continueStudyingLabel
                )
            }
        )
        return
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = if (isLocked) "🔒 Your Free Trial Has Ended" else "💖 Support StudyPal",
                    modifier = Modifier.weight(1f),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                IconButton(onClick = onDismiss, content = ComposableSingletons.closeIcon)
            }
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Card(
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                ) { ComposableSingletons.supportLetter(this) }
                SupportPlanPicker()
                PaymentCheckButton(onVerified = { verifiedState = it })
            }
        },
        confirmButton = {}
    )
}

/** Tier cards, custom amount, Monthly / One-time switch and the Polar checkout button. */
@Composable
fun SupportPlanPicker(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    var selectedIndex by remember { mutableIntStateOf(1) }
    var customAmount by remember { mutableStateOf("") }
    var isMonthly by remember { mutableStateOf(true) }

    val tier = supportPlanTiers[selectedIndex]
    val isCustom = customAmount.isNotBlank()
    val amountText = if (isCustom) customAmount else formatPrice(tier.price)
    val amount = if (isCustom) customAmount.toDoubleOrNull() else tier.price
    val tierName = if (isCustom) "Custom Supporter" else tier.name

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        supportPlanTiers.forEachIndexed { index, plan ->
            val selected = !isCustom && index == selectedIndex
            Card(
                onClick = {
                    selectedIndex = index
                    customAmount = ""
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                border = if (selected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
                colors = CardDefaults.cardColors(
                    containerColor = if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                    else MaterialTheme.colorScheme.surfaceVariant
                )
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(plan.badge, fontSize = 18.sp)
                    Text(plan.name, modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    Text("$" + formatPrice(plan.price), fontWeight = FontWeight.Bold, fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.primary)
                }
            }
        }

        OutlinedTextField(
            value = customAmount,
            onValueChange = { input ->
                val cleaned = input.filter { it.isDigit() || it == '.' }
                if (cleaned.count { it == '.' } <= 1) customAmount = cleaned
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Custom amount ($)") },
            placeholder = ComposableSingletons.customAmountPlaceholder,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            shape = RoundedCornerShape(12.dp)
        )

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(selected = isMonthly, onClick = { isMonthly = true }, label = { Text("Monthly") })
            FilterChip(selected = !isMonthly, onClick = { isMonthly = false }, label = { Text("One-time") })
        }

        Button(
            onClick = {
                if (amount != null) PolarPaymentBridge.launchPolarCheckout(context, amount, isMonthly, tierName)
            },
            enabled = amount != null && amount > 0.0,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text(PolarPaymentBridge.formatButtonText(amountText, isMonthly), fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Re-reads the trial state; [onVerified] runs only when TrialManager already holds a payment
 * recorded by Polar's return link. Nothing is unlocked here.
 */
@Composable
fun PaymentCheckButton(onVerified: (TrialState) -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    var notFound by remember { mutableStateOf(false) }
    Column(modifier = modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        TextButton(
            onClick = {
                val state = TrialManager.refreshTrialState(context)
                notFound = !state.isSubscribed
                if (state.isSubscribed) onVerified(state)
            },
            content = ComposableSingletons.paymentCompletedLabel
        )
        if (notFound) {
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = "No payment found yet. Finish checkout on Polar, then come back.",
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.error
            )
        }
    }
}
