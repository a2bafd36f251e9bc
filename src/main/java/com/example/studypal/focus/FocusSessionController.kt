package com.example.studypal.focus

import android.content.Context
import android.content.Intent
import android.os.Build

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object FocusSessionController {

    private val _secondsLeft =
        MutableStateFlow(25 * 60)

    val secondsLeft =
        _secondsLeft.asStateFlow()

    private val _totalSeconds =
        MutableStateFlow(25 * 60)

    val totalSeconds =
        _totalSeconds.asStateFlow()

    private val _isRunning =
        MutableStateFlow(false)

    val isRunning =
        _isRunning.asStateFlow()

    private val _isShieldEnabled =
        MutableStateFlow(true)

    val isShieldEnabled =
        _isShieldEnabled.asStateFlow()

    private val _currentSubject =
        MutableStateFlow("Algebra 1")

    val currentSubject =
        _currentSubject.asStateFlow()

    private val _isScreenOffMode =
        MutableStateFlow(false)

    val isScreenOffMode =
        _isScreenOffMode.asStateFlow()

    private val _activationMessage =
        MutableStateFlow<String?>(null)

    val activationMessage =
        _activationMessage.asStateFlow()

    fun setSubject(subject: String)
    {
        _currentSubject.value = subject
    }

    fun setShieldEnabled(enabled: Boolean)
    {
        _isShieldEnabled.value = enabled
    }

    fun setDuration(minutes: Int)
    {
        val totalSeconds = minutes * 60

        _totalSeconds.value =
            totalSeconds

        _secondsLeft.value =
            totalSeconds
    }

    fun updateSeconds(
        left: Int,
        total: Int,
        running: Boolean
    )
    {
        _secondsLeft.value = left

        _totalSeconds.value = total

        _isRunning.value = running

        if (!running)
        {
            _isScreenOffMode.value = false

            _activationMessage.value = null
        }
    }

    fun dismissScreenOff()
    {
        _isScreenOffMode.value = false
    }

    fun triggerScreenOff()
    {
        if (_isRunning.value)
        {
            _isScreenOffMode.value = true
        }
    }

    fun clearActivationMessage()
    {
        _activationMessage.value = null
    }

    fun startTimer(
        context: Context,
        subject: String,
        minutes: Int,
        shieldEnabled: Boolean
    )
    {
        _currentSubject.value =
            subject

        _isShieldEnabled.value =
            shieldEnabled

        val totalSeconds =
            minutes * 60

        _totalSeconds.value =
            totalSeconds

        _secondsLeft.value =
            totalSeconds

        _isRunning.value = true

        _activationMessage.value =
            "StudyPal Focus mode is activated as per your instruction"

        _isScreenOffMode.value =
            true

        FocusRemoteServer.startServer(
            context
        )

        val intent =
            Intent(
                context,
                FocusTimerService::class.java
            ).apply {
                action =
                    FocusTimerService.ACTION_START

                putExtra(
                    FocusTimerService.EXTRA_SUBJECT,
                    subject
                )

                putExtra(
                    FocusTimerService.EXTRA_MINUTES,
                    minutes
                )

                putExtra(
                    FocusTimerService.EXTRA_SHIELD_ENABLED,
                    shieldEnabled
                )
            }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.startForegroundService(
                intent
            )
        }
        else
        {
            context.startService(
                intent
            )
        }
    }

    fun pauseOrResumeTimer(
        context: Context
    )
    {
        val isRunning =
            _isRunning.value

        val action =
            if (isRunning)
            {
                FocusTimerService.ACTION_PAUSE
            }
            else
            {
                FocusTimerService.ACTION_RESUME
            }

        if (isRunning)
        {
            _isScreenOffMode.value = false

            _activationMessage.value = null
        }
        else
        {
            _activationMessage.value =
                "StudyPal Focus mode is activated as per your instruction"

            _isScreenOffMode.value = true
        }

        context.startService(
            Intent(
                context,
                FocusTimerService::class.java
            ).apply {
                this.action = action
            }
        )
    }

    fun stopTimer(
        context: Context
    )
    {
        _isRunning.value = false

        _isScreenOffMode.value = false

        _activationMessage.value = null

        context.startService(
            Intent(
                context,
                FocusTimerService::class.java
            ).apply {
                action =
                    FocusTimerService.ACTION_STOP
            }
        )
    }
}
