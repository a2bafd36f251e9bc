package com.example.studypal.trial

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.MessageDigest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Trial Lifecycle Manager.
 * Keeps the trial and subscription state in encrypted preferences, identifies the device
 * by a hash of ANDROID_ID and build info, and detects the wall clock being set backwards.
 */
object TrialManager {

    private const val PREFS_FILE = "studypal_secure_trial_vault"
    private const val FALLBACK_PREFS_FILE = "studypal_vault_fallback"

    // Keys for secure storage
    private const val KEY_DEVICE_HASH = "sp_device_hash"
    private const val KEY_FIRST_INSTALL = "sp_first_install_ts"
    private const val KEY_LAST_KNOWN_TIME = "sp_last_known_ts"
    private const val KEY_IS_SUBSCRIBED = "sp_is_subscribed"
    private const val KEY_SUBSCRIBED_AMOUNT = "sp_subscribed_amount"
    private const val KEY_SUBSCRIPTION_TIER = "sp_subscription_tier"
    private const val KEY_SIMULATED_EXPIRED = "sp_simulated_expired"

    // 30-day countdown in milliseconds
    const val TRIAL_DURATION_MS = 30L * 24 * 60 * 60 * 1000
    const val MS_PER_DAY = 24L * 60 * 60 * 1000
    const val TRIAL_PERIOD_DAYS = 30

    // Live reactive state flow
    private val _trialState = MutableStateFlow(
        TrialState(
            daysRemaining = TRIAL_PERIOD_DAYS,
            isExpired = false,
            isSubscribed = false,
            firstInstallTime = System.currentTimeMillis(),
            lastKnownTime = System.currentTimeMillis(),
            subscribedAmount = 0.0,
            subscriptionTier = "Free Scholar",
            deviceHash = ""
        )
    )
    val trialState: StateFlow<TrialState> = _trialState.asStateFlow()

    @Volatile
    private var isInitialized = false

    /**
     * Initializes the manager with applicationContext.
     */
    fun initialize(context: Context) {
        val appContext = context.applicationContext
        refreshTrialState(appContext)
        isInitialized = true
    }

    private fun getSecurePrefs(context: Context): SharedPreferences {
        return try {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            EncryptedSharedPreferences.create(
                context,
                PREFS_FILE,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // Fall back to plain preferences if encrypted storage cannot be created
            context.getSharedPreferences(FALLBACK_PREFS_FILE, Context.MODE_PRIVATE)
        }
    }

    /**
     * Returns the first 16 hex characters of a SHA-256 hash
     * of device markers (ANDROID_ID + Build info).
     */
    fun getDeviceHash(context: Context): String {
        return try {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            val rawInput = "${androidId}_${Build.BOARD}_${Build.BRAND}_${Build.MODEL}_${Build.MANUFACTURER}"
            val bytes = MessageDigest.getInstance("SHA-256").digest(rawInput.toByteArray())
            bytes.joinToString("") { "%02x".format(it) }.take(16)
        } catch (e: Exception) {
            "studypal_device_fallback"
        }
    }

    /**
     * Returns the stored first-install time, initializing it from the package install time.
     */
    private fun resolvePermanentInstallTime(context: Context, prefs: SharedPreferences): Long {
        var firstInstall = prefs.getLong(KEY_FIRST_INSTALL, 0L)
        if (firstInstall == 0L) {
            // Check real system package timestamp
            firstInstall = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo(
                        context.packageName,
                        PackageManager.PackageInfoFlags.of(0)
                    ).firstInstallTime
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
                }
            } catch (e: Exception) {
                System.currentTimeMillis()
            }
            if (firstInstall <= 0L) {
                firstInstall = System.currentTimeMillis()
            }
            prefs.edit().putLong(KEY_FIRST_INSTALL, firstInstall).apply()
        }
        return firstInstall
    }

    /**
     * Computes & updates active state of the trial dynamically.
     */
    fun refreshTrialState(context: Context): TrialState {
        val prefs = getSecurePrefs(context)
        val deviceHash = getDeviceHash(context)
        
        // Ensure identity hash is persisted
        if (!prefs.contains(KEY_DEVICE_HASH)) {
            prefs.edit().putString(KEY_DEVICE_HASH, deviceHash).apply()
        }

        val firstInstall = resolvePermanentInstallTime(context, prefs)
        val currentTime = System.currentTimeMillis()
        val lastKnownTime = prefs.getLong(KEY_LAST_KNOWN_TIME, firstInstall)

        var clockTampered = false
        
        // Anti-tampering time drift check:
        // If the clock is more than 2 minutes behind the last known time, use the last known time instead.
        val calculatedTime: Long
        if (lastKnownTime > 0 && currentTime < lastKnownTime - (2 * 60 * 1000L)) {
            clockTampered = true
            // Do NOT update KEY_LAST_KNOWN_TIME
            calculatedTime = lastKnownTime
        } else {
            // Clock moves forward, update last known tick
            calculatedTime = currentTime
            if (currentTime > lastKnownTime) {
                prefs.edit().putLong(KEY_LAST_KNOWN_TIME, currentTime).apply()
            }
        }

        val isSubscribed = prefs.getBoolean(KEY_IS_SUBSCRIBED, false)
        val storedAmount = prefs.getFloat(KEY_SUBSCRIBED_AMOUNT, 0.0f).toDouble()
        val storedTier = prefs.getString(KEY_SUBSCRIPTION_TIER, "Free Scholar") ?: "Free Scholar"
        val simulatedExpired = prefs.getBoolean(KEY_SIMULATED_EXPIRED, false)

        // Calculate trial-period elapsed time
        val elapsedMs = maxOf(0L, calculatedTime - firstInstall)
        val daysElapsed = elapsedMs / MS_PER_DAY
        
        val daysRemaining = if (simulatedExpired) {
            0
        } else {
            maxOf(0, (TRIAL_PERIOD_DAYS - daysElapsed).toInt())
        }

        val isExpiredVal = simulatedExpired || elapsedMs >= TRIAL_DURATION_MS || daysRemaining <= 0

        val newState = TrialState(
            daysRemaining = daysRemaining,
            isExpired = isExpiredVal,
            isSubscribed = isSubscribed,
            firstInstallTime = firstInstall,
            lastKnownTime = calculatedTime,
            subscribedAmount = storedAmount,
            subscriptionTier = storedTier,
            deviceHash = deviceHash,
            clockTampered = clockTampered
        )

        _trialState.value = newState
        return newState
    }

    /**
     * Helper check for immediate locking.
     */
    fun isFeatureLocked(context: Context): Boolean {
        return refreshTrialState(context).isFeatureLocked
    }

    /**
     * Unlocks premium features after a Polar.sh payment callback.
     */
    fun unlockViaPolarSuccess(context: Context, amount: Double = 4.99, tierName: String = "Pro Scholar") {
        getSecurePrefs(context).edit()
            .putBoolean(KEY_IS_SUBSCRIBED, true)
            .putFloat(KEY_SUBSCRIBED_AMOUNT, amount.toFloat())
            .putString(KEY_SUBSCRIPTION_TIER, tierName)
            .putBoolean(KEY_SIMULATED_EXPIRED, false) // Reset any expired lock overrides
            .apply()
        refreshTrialState(context)
    }

    /**
     * Sets subscription status directly
     */
    fun setSubscribed(context: Context, subscribed: Boolean, amount: Double = 0.0, tierName: String = "Free Scholar") {
        getSecurePrefs(context).edit()
            .putBoolean(KEY_IS_SUBSCRIBED, subscribed)
            .putFloat(KEY_SUBSCRIBED_AMOUNT, amount.toFloat())
            .putString(KEY_SUBSCRIPTION_TIER, tierName)
            .apply()
        refreshTrialState(context)
    }

    /**
     * Sets simulated override for testing demo instantly
     */
    fun simulateTrialExpired(context: Context, expire: Boolean = true) {
        getSecurePrefs(context).edit()
            .putBoolean(KEY_SIMULATED_EXPIRED, expire)
            .putBoolean(KEY_IS_SUBSCRIBED, false) // Clear premium when testing expire
            .apply()
        refreshTrialState(context)
    }

    /**
     * Resets the entire state for testing
     */
    fun resetTrialForTesting(context: Context) {
        val currentTime = System.currentTimeMillis()
        getSecurePrefs(context).edit()
            .putLong(KEY_FIRST_INSTALL, currentTime)
            .putLong(KEY_LAST_KNOWN_TIME, currentTime)
            .putBoolean(KEY_SIMULATED_EXPIRED, false)
            .putBoolean(KEY_IS_SUBSCRIBED, false)
            .putFloat(KEY_SUBSCRIBED_AMOUNT, 0.0f)
            .putString(KEY_SUBSCRIPTION_TIER, "Free Scholar")
            .apply()
        refreshTrialState(context)
    }
}
