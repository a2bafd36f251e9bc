package com.example.studypal.focus

import android.content.Context

fun stopTimerRequest(
    context: Context
)
{
    FocusSessionController.stopTimer(
        context
    )
}
