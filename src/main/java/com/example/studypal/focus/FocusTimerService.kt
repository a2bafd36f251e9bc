package com.example.studypal.focus

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

/**
 * Foreground service that counts a focus session down once a second and reports each tick
 * to FocusSessionController.
 */
class FocusTimerService : Service() {

    private val handler = Handler(Looper.getMainLooper())

    private var subject = ""
    private var totalSeconds = 0
    private var secondsLeft = 0
    private var running = false
    private var shielded = false
    private var active = false

    private val tick = object : Runnable {
        override fun run() {
            if (!active || !running) return
            secondsLeft -= 1
            if (secondsLeft <= 0) {
                finishSession()
            } else {
                FocusSessionController.updateSeconds(secondsLeft, totalSeconds, true)
                updateNotification()
                handler.postDelayed(this, 1000L)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        if (intent != null && action == ACTION_START) {
            startSession(
                intent.getStringExtra(EXTRA_SUBJECT) ?: "",
                intent.getIntExtra(EXTRA_MINUTES, 25),
                intent.getBooleanExtra(EXTRA_SHIELD_ENABLED, false)
            )
            return START_NOT_STICKY
        }
        // A command that finds no session changes nothing
        if (!active) {
            stopSelf()
            return START_NOT_STICKY
        }
        when (action) {
            ACTION_PAUSE -> if (running) pauseSession()
            ACTION_RESUME -> if (!running) resumeSession()
            ACTION_STOP -> endSession(completedNormally = false)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        super.onDestroy()
    }

    private fun startSession(newSubject: String, minutes: Int, shieldEnabled: Boolean) {
        handler.removeCallbacks(tick)
        subject = newSubject
        totalSeconds = minutes * 60
        secondsLeft = totalSeconds
        shielded = shieldEnabled
        running = true
        active = true

        startInForeground()
        FocusDistractionManager.clearLastCompletedSession()
        FocusDistractionManager.startSession(subject, minutes)
        if (shielded) FocusShieldManager.activateShield(this)

        FocusSessionController.updateSeconds(secondsLeft, totalSeconds, true)
        handler.postDelayed(tick, 1000L)
    }

    private fun pauseSession() {
        handler.removeCallbacks(tick)
        running = false
        FocusSessionController.updateSeconds(secondsLeft, totalSeconds, false)
        if (shielded) FocusShieldManager.deactivateShield(this)
        updateNotification()
    }

    private fun resumeSession() {
        running = true
        FocusSessionController.updateSeconds(secondsLeft, totalSeconds, true)
        if (shielded) FocusShieldManager.activateShield(this)
        updateNotification()
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, 1000L)
    }

    private fun finishSession() {
        secondsLeft = 0
        endSession(completedNormally = true)
    }

    private fun endSession(completedNormally: Boolean) {
        handler.removeCallbacks(tick)
        running = false
        active = false
        FocusDistractionManager.endSession(completedNormally)
        if (shielded) FocusShieldManager.deactivateShield(this)
        // An early stop comes from FocusSessionController.stopTimer, which already shows it stopped;
        // reporting the old time here would undo a duration picked right after it
        if (completedNormally) FocusSessionController.updateSeconds(secondsLeft, totalSeconds, false)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun startInForeground() {
        notificationManager().createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Focus Timer", NotificationManager.IMPORTANCE_LOW)
        )
        val notification = buildNotification()
        if (Build.VERSION.SDK_INT >= 34) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    private fun updateNotification() {
        if (active) notificationManager().notify(NOTIFICATION_ID, buildNotification())
    }

    private fun buildNotification(): Notification {
        val timeLeft = "%02d:%02d".format(secondsLeft / 60, secondsLeft % 60)
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("Focusing on $subject")
            .setContentText(if (running) "$timeLeft left" else "Paused • $timeLeft left")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    private fun notificationManager(): NotificationManager =
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager

    companion object {
        const val ACTION_START = "com.studypal.focus.ACTION_START"
        const val ACTION_PAUSE = "com.studypal.focus.ACTION_PAUSE"
        const val ACTION_RESUME = "com.studypal.focus.ACTION_RESUME"
        const val ACTION_STOP = "com.studypal.focus.ACTION_STOP"
        const val EXTRA_SUBJECT = "extra_subject"
        const val EXTRA_MINUTES = "extra_minutes"
        const val EXTRA_SHIELD_ENABLED = "extra_shield_enabled"
        private const val CHANNEL_ID = "studypal_focus_timer"
        private const val NOTIFICATION_ID = 4201
    }
}
