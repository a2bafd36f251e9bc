package com.example.studypal

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.studypal.trial.PolarPaymentBridge
import com.example.studypal.trial.TrialManager
import com.example.studypal.ui.main.MainScreen

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TrialManager.initialize(this)
        // Polar's return link (studypal://polar-callback) is the only thing that records a payment;
        // a recreation keeps the old intent, so the link counts only on a fresh start
        if (savedInstanceState == null) PolarPaymentBridge.handleDeepLink(intent, this)
        setContent { MainScreen() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        PolarPaymentBridge.handleDeepLink(intent, this)
    }
}
