package com.example.studypal.trial

/**
 * Reactive state representation for the StudyPal 30-day trial & Subscription status.
 */
data class TrialState(
    val daysRemaining: Int,
    val isExpired: Boolean,
    val isSubscribed: Boolean,
    val firstInstallTime: Long,
    val lastKnownTime: Long,
    val subscribedAmount: Double,
    val subscriptionTier: String,
    val deviceHash: String,
    val clockTampered: Boolean = false
) {
    /**
     * Feature is locked if trial expired and user is not subscribed.
     */
    val isFeatureLocked: Boolean
        get() = isExpired && !isSubscribed
}
