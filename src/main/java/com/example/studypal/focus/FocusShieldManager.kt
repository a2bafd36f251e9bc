/*
 * Puts the device into total-silence Do Not Disturb and mutes the ringer, notification, alarm and
 * system streams for a focus session, then puts back what was there before. activateShield
 * snapshots the interruption filter, the DND policy, the ringer mode and five stream volumes into
 * private SharedPreferences, marks the shield active and then applies silence. deactivateShield
 * reads those values back, uses defaults where a key is missing or would restore silence, and
 * clears the flag. The active flag gates the snapshot, so a second activation does not overwrite
 * the saved state with values that are already muted. DND changes run only when notification
 * policy access is granted; audio changes run without that check.
 */
package com.example.studypal.focus

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager

/**
 * Controller that engages and disengages Android's native Do Not Disturb (DND) / Focus Shield.
 * Silences ringer, notification, alarm and system sounds, vibrations, and popups when active,
 * and restores previous state on unlock.
 */
object FocusShieldManager {

    /**
     * All saved state lives in one private preferences file. activateShield writes each key and
     * deactivateShield reads it, and isShieldActive also reads the active flag.
     */
    private const val PREFS_NAME = "studypal_shield_prefs"
    private const val KEY_SAVED_FILTER = "saved_interruption_filter"
    private const val KEY_SAVED_POLICY_CATEGORIES = "saved_policy_categories"
    private const val KEY_SAVED_POLICY_CALLS = "saved_policy_call_senders"
    private const val KEY_SAVED_POLICY_MESSAGES = "saved_policy_message_senders"
    private const val KEY_SAVED_POLICY_EFFECTS = "saved_policy_visual_effects"
    private const val KEY_SAVED_RINGER = "saved_ringer_mode"
    private const val KEY_SAVED_RING_VOL = "saved_stream_ring"
    private const val KEY_SAVED_NOTIF_VOL = "saved_stream_notification"
    private const val KEY_SAVED_ALARM_VOL = "saved_stream_alarm"
    private const val KEY_SAVED_SYS_VOL = "saved_stream_system"
    private const val KEY_SAVED_MUSIC_VOL = "saved_stream_music"
    private const val KEY_IS_SHIELD_ACTIVE = "is_shield_currently_active"

    /**
     * Checks if DND permission is currently granted.
     */
    fun isDndAccessGranted(context: Context): Boolean {
        // The as? cast gives null if the service is unavailable, and null counts as not granted.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        return notificationManager?.isNotificationPolicyAccessGranted == true
    }

    /**
     * Android's DND permission.
     */
    fun isShieldPermissionReady(context: Context): Boolean {
        // Readiness rests on DND access alone; no other permission is consulted here.
        return isDndAccessGranted(context)
    }

    /**
     * Launches the native system settings screen to grant Do Not Disturb access.
     */
    fun openDndSettings(context: Context) {
        val pm = context.packageName
        try {
            // Primary intent supporting custom package args:
            val intent = Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).apply {
                // The package name goes under three extra keys, so whichever key the settings
                // screen reads can point it at this app.
                putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, pm)
                putExtra("package", pm)
                putExtra(":settings:fragment_args_key", pm)
                // NEW_TASK is needed when context is not an Activity, for example an application
                // or service context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Fallback intent without package extras:
            val fallback = Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // If this launch also throws, the exception reaches the caller.
            context.startActivity(fallback)
        }
    }

    // Delegates to the DND access settings screen.
    fun openNotificationListenerSettings(context: Context) {
        openDndSettings(context)
    }

    /**
     * Engages full Focus Mode: Sets DND interruption to Total Silence and mutes the ringer,
     * notification, alarm and system streams.
     * Saves original device sound states so they can be restored upon unlocking.
     */
    fun activateShield(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The snapshot is taken only on the first activation. Re-activating while already active
        // keeps the pre-session values instead of saving muted ones.
        val isAlreadyActive = prefs.getBoolean(KEY_IS_SHIELD_ACTIVE, false)

        val editor = prefs.edit()

        if (!isAlreadyActive) {
            // 1. Save DND Interruption State if granted
            if (notificationManager != null && notificationManager.isNotificationPolicyAccessGranted) {
                val currentFilter = notificationManager.currentInterruptionFilter
                // A filter that is already NONE is saved as ALL, so deactivation never returns the
                // device to total silence.
                if (currentFilter != NotificationManager.INTERRUPTION_FILTER_NONE) {
                    editor.putInt(KEY_SAVED_FILTER, currentFilter)
                } else {
                    editor.putInt(KEY_SAVED_FILTER, NotificationManager.INTERRUPTION_FILTER_ALL)
                }
                // and the user's own DND policy (its exceptions), which step 4 replaces
                notificationManager.notificationPolicy?.let { userPolicy ->
                    editor.putInt(KEY_SAVED_POLICY_CATEGORIES, userPolicy.priorityCategories)
                    editor.putInt(KEY_SAVED_POLICY_CALLS, userPolicy.priorityCallSenders)
                    editor.putInt(KEY_SAVED_POLICY_MESSAGES, userPolicy.priorityMessageSenders)
                    editor.putInt(KEY_SAVED_POLICY_EFFECTS, userPolicy.suppressedVisualEffects)
                }
            }

            // 2. Save Ringer and Channel Volumes
            if (audioManager != null) {
                val currentRingerMode = audioManager.ringerMode
                // SILENT is saved as NORMAL for the same reason, so that restoring always ends
                // audible.
                editor.putInt(KEY_SAVED_RINGER, if (currentRingerMode == AudioManager.RINGER_MODE_SILENT) AudioManager.RINGER_MODE_NORMAL else currentRingerMode)

                val maxRing = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)
                val curRing = audioManager.getStreamVolume(AudioManager.STREAM_RING)
                // A muted stream is saved as 75% of its max, with a floor of 1. For example, max 7
                // gives 5.25, which becomes 5; max 1 gives 0, which is raised to 1.
                val savedRingVol = if (curRing <= 0) (maxRing * 0.75f).toInt().coerceAtLeast(1) else curRing
                editor.putInt(KEY_SAVED_RING_VOL, savedRingVol)

                val maxNotif = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)
                val curNotif = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
                val savedNotifVol = if (curNotif <= 0) (maxNotif * 0.75f).toInt().coerceAtLeast(1) else curNotif
                editor.putInt(KEY_SAVED_NOTIF_VOL, savedNotifVol)

                val maxAlarm = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
                val curAlarm = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
                // Alarm, system and music follow the same rule at 80%, 50% and 70%. These match
                // the fallback fractions that deactivateShield computes.
                val savedAlarmVol = if (curAlarm <= 0) (maxAlarm * 0.8f).toInt().coerceAtLeast(1) else curAlarm
                editor.putInt(KEY_SAVED_ALARM_VOL, savedAlarmVol)

                val maxSys = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)
                val curSys = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)
                val savedSysVol = if (curSys <= 0) (maxSys * 0.5f).toInt().coerceAtLeast(1) else curSys
                editor.putInt(KEY_SAVED_SYS_VOL, savedSysVol)

                val maxMusic = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                val curMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val savedMusicVol = if (curMusic <= 0) (maxMusic * 0.7f).toInt().coerceAtLeast(1) else curMusic
                // Music is saved here even though step 5 leaves its volume unchanged.
                editor.putInt(KEY_SAVED_MUSIC_VOL, savedMusicVol)
            }
        }

        // 3. Mark Shield as active in Preferences
        editor.putBoolean(KEY_IS_SHIELD_ACTIVE, true)
        // apply() writes to disk asynchronously, but reads in this process see the new values at
        // once.
        editor.apply()

        // 4. Set Do Not Disturb Interruption Filter to INTERRUPTION_FILTER_NONE (Total Silence)!
        if (notificationManager != null && notificationManager.isNotificationPolicyAccessGranted) {
            // NotificationManager.Policy with visual-effect suppression is used only on Android P
            // and later. Zero categories and zero senders admit no priority interruptions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    // Allow no priority categories and suppress visual interruptions
                    @Suppress("DEPRECATION")
                    val policy = NotificationManager.Policy(
                        0,
                        0,
                        0,
                        NotificationManager.Policy.SUPPRESSED_EFFECT_SCREEN_ON or
                        NotificationManager.Policy.SUPPRESSED_EFFECT_FULL_SCREEN_INTENT or
                        NotificationManager.Policy.SUPPRESSED_EFFECT_LIGHTS or
                        NotificationManager.Policy.SUPPRESSED_EFFECT_PEEK or
                        NotificationManager.Policy.SUPPRESSED_EFFECT_STATUS_BAR or
                        NotificationManager.Policy.SUPPRESSED_EFFECT_AMBIENT
                    )
                    // A failure here is swallowed, so the interruption filter below is still set.
                    notificationManager.notificationPolicy = policy
                } catch (e: Exception) {
                }
            }

            try {
                // Each system change sits in its own try, so one rejected change does not stop the
                // later steps.
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE)
            } catch (e: Exception) {
            }
        }

        // 5. Silence Ringer, important channels, and vibration state
        if (audioManager != null) {
            try {
                // Newer Android versions can throw SecurityException here when DND access is
                // missing, which the catch absorbs.
                audioManager.ringerMode = AudioManager.RINGER_MODE_SILENT
            } catch (e: Exception) {
            }
            try {
                // Flag 0 shows no volume UI and plays no sound. One try covers all four streams,
                // so a throw stops the streams after it.
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0)
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0)
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0)
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0)
            } catch (e: Exception) {
            }
        }

        // 6. Cancel active vibrations
        try {
            // VibratorManager exists from Android 12 (S); older versions use the deprecated
            // VIBRATOR_SERVICE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vibratorManager?.defaultVibrator?.cancel()
            } else {
                @Suppress("DEPRECATION")
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                vibrator?.cancel()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * De-activates the Focus Shield, placing the phone back to its original ringer and notification state.
     */
    fun deactivateShield(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // 1. Restore Do Not Disturb Interruption Filter
        if (notificationManager != null && notificationManager.isNotificationPolicyAccessGranted) {
            // If the key is missing, for example when no snapshot was ever taken, the filter
            // defaults to ALL.
            val savedFilter = prefs.getInt(KEY_SAVED_FILTER, NotificationManager.INTERRUPTION_FILTER_ALL)
            // Ensure we don't restore it to TOTAL SILENCE if that was leaked somehow!
            val safeToRestoreFilter = if (savedFilter == NotificationManager.INTERRUPTION_FILTER_NONE) {
                NotificationManager.INTERRUPTION_FILTER_ALL
            } else {
                savedFilter
            }

            try {
                // Restore the saved filter, then the saved policy
                notificationManager.setInterruptionFilter(safeToRestoreFilter)
                // The filter is set first and then the policy. If the policy call throws after the
                // filter succeeded, the catch sets ALL, which replaces the saved filter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Without a saved one, a default policy allowing alarms, calls, messages, events and reminders
                    notificationManager.notificationPolicy = NotificationManager.Policy(
                       prefs.getInt(KEY_SAVED_POLICY_CATEGORIES,
                       NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS or
                       NotificationManager.Policy.PRIORITY_CATEGORY_CALLS or
                       NotificationManager.Policy.PRIORITY_CATEGORY_MESSAGES or
                       NotificationManager.Policy.PRIORITY_CATEGORY_EVENTS or
                       NotificationManager.Policy.PRIORITY_CATEGORY_REMINDERS),
                       prefs.getInt(KEY_SAVED_POLICY_CALLS, 0),
                       prefs.getInt(KEY_SAVED_POLICY_MESSAGES, 0),
                       prefs.getInt(KEY_SAVED_POLICY_EFFECTS, NotificationManager.Policy.SUPPRESSED_EFFECTS_UNSET)
                    )
                }
            } catch (e: Exception) {
                // Safety net: default status INTERRUPTION_FILTER_ALL
                try {
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
                } catch (ignored: Exception) {}
            }
        }

        // 2. Restore original device Ringer Mode and Streams
        if (audioManager != null) {
            // One try covers the ringer and every stream, so a throw partway leaves the later
            // streams as they are.
            try {
                // If nothing was saved, the ringer reads back as NORMAL.
                val savedRinger = prefs.getInt(KEY_SAVED_RINGER, AudioManager.RINGER_MODE_NORMAL)
                // Prevent restoring to SILENT leak fallback!
                val safeRinger = if (savedRinger == AudioManager.RINGER_MODE_SILENT) AudioManager.RINGER_MODE_NORMAL else savedRinger
                audioManager.ringerMode = safeRinger

                // This clears any mute state on all five streams before the levels below are set.
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0)
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0)
                audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, 0)
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0)
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)

                // 3. Restore stream volume levels
                val defaultRingVol = (audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * 0.75f).toInt()
                // A stored value of 0 or less falls back to 75% of max, with a floor of 1. For
                // example, with max 1 and nothing saved the default is 0, the read gives 0, and 1
                // is set. The other streams repeat this with their own fractions.
                val savedRingVol = prefs.getInt(KEY_SAVED_RING_VOL, defaultRingVol)
                audioManager.setStreamVolume(
                    AudioManager.STREAM_RING,
                    if (savedRingVol <= 0) defaultRingVol.coerceAtLeast(1) else savedRingVol,
                    0
                )

                val defaultNotifVol = (audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * 0.75f).toInt()
                val savedNotifVol = prefs.getInt(KEY_SAVED_NOTIF_VOL, defaultNotifVol)
                audioManager.setStreamVolume(
                    AudioManager.STREAM_NOTIFICATION,
                    if (savedNotifVol <= 0) defaultNotifVol.coerceAtLeast(1) else savedNotifVol,
                    0
                )

                val defaultAlarmVol = (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 0.8f).toInt()
                val savedAlarmVol = prefs.getInt(KEY_SAVED_ALARM_VOL, defaultAlarmVol)
                audioManager.setStreamVolume(
                    AudioManager.STREAM_ALARM,
                    if (savedAlarmVol <= 0) defaultAlarmVol.coerceAtLeast(1) else savedAlarmVol,
                    0
                )

                val defaultSysVol = (audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) * 0.5f).toInt()
                val savedSysVol = prefs.getInt(KEY_SAVED_SYS_VOL, defaultSysVol)
                audioManager.setStreamVolume(
                    AudioManager.STREAM_SYSTEM,
                    if (savedSysVol <= 0) defaultSysVol.coerceAtLeast(1) else savedSysVol,
                    0
                )

                val defaultMusicVol = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7f).toInt()
                val savedMusicVol = prefs.getInt(KEY_SAVED_MUSIC_VOL, defaultMusicVol)
                val safeMusicVol = if (savedMusicVol <= 0) defaultMusicVol.coerceAtLeast(1) else savedMusicVol
                // Music is set only if it is currently 0, so a level raised during the session is
                // kept.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, safeMusicVol, 0)
                }
            } catch (e: Exception) {
            }
        }

        // Mark Shield as inactive
        prefs.edit().putBoolean(KEY_IS_SHIELD_ACTIVE, false).apply()
    }

    /**
     * Reads only the stored flag, not the device's actual DND or ringer state, so the two can
     * differ if those were changed elsewhere.
     */
    fun isShieldActive(context: Context): Boolean {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_IS_SHIELD_ACTIVE, false)
    }

    /**
     * Both return true without querying the system.
     */
    fun isNotificationListenerGranted(context: Context) = true
    fun isPhoneStateGranted(context: Context) = true
}
