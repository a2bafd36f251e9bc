package com.example.studypal.focus

import android.content.Context

fun startTimerRequest(
    context: Context,
    subject: String,
    minutes: Int
)
{
    FocusSessionController.startTimer(
        context = context,
        subject = subject,
        minutes = minutes,
        shieldEnabled = true
    )
}
