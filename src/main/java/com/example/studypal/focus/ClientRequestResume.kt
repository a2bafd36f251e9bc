package com.example.studypal.focus

import android.content.Context

fun pauseOrResumeIfPaused(
    context: Context
)
{
    if (!FocusSessionController.isRunning.value)
    {
        FocusSessionController
            .pauseOrResumeTimer(
                context
            )
    }
}
