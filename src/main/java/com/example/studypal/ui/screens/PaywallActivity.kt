package com.example.studypal.ui.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.example.studypal.data.StudyPalRepository
import com.example.studypal.theme.StudyPalTheme
import com.example.studypal.trial.TrialManager
import com.example.studypal.ui.components.EmotionalBlockerDialog

/** Shows the blocker dialog on its own, in the app's theme; closes when dismissed or once a Polar payment is confirmed. */
class PaywallActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TrialManager.refreshTrialState(this)
        val repo = StudyPalRepository.shared
        setContent {
            val theme by repo.theme.collectAsState()
            StudyPalTheme(theme) {
                val trialState by TrialManager.trialState.collectAsState()
                EmotionalBlockerDialog(
                    isLocked = trialState.isFeatureLocked,
                    onDismiss = { finish() },
                    onSubscribe = { amount, tierName ->
                        repo.subscribeVip(amount, tierName, this)
                        finish()
                    }
                )
            }
        }
    }

    companion object {
        private const val EXTRA_SHOW_UPGRADE_PROMPT = "extra_show_upgrade_prompt"

        fun launch(context: Context, showUpgradePrompt: Boolean) {
            val intent = Intent(context, PaywallActivity::class.java)
                .putExtra(EXTRA_SHOW_UPGRADE_PROMPT, showUpgradePrompt)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
