package com.example.studypal.focus

import android.content.Context

fun pauseOrResumeIfPaused(
    context: Context
)
{
    val isRunning = FocusSessionController
        .isRunning.value

    if (!isRunning)
    {
        FocusSessionController
            .pauseOrResumeTimer(
                context
            )
    }
}
