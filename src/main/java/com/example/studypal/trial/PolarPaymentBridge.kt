package com.example.studypal.trial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import java.net.URLEncoder

/**
 * Polar.sh Payment Bridge for StudyPal APK client.
 * Builds checkout URLs with Polar organization details,
 * handles the deep-link callback after a successful payment,
 * and supports both One-Time Donations and Recurring Subscriptions.
 */
object PolarPaymentBridge {

    // Polar organization
    const val POLAR_ORGANIZATION_ID = "YOUR_POLAR_ORGANIZATION_ID"
    
    // Polar Checkout Links
    const val ONE_TIME_CHECKOUT_URL = "https://buy.polar.sh/YOUR_ONE_TIME_CHECKOUT_LINK_ID"
    const val RECURRING_CHECKOUT_URL = "https://buy.polar.sh/YOUR_RECURRING_CHECKOUT_LINK_ID"
    @Deprecated("Use RECURRING_CHECKOUT_URL or ONE_TIME_CHECKOUT_URL")
    const val BASE_CHECKOUT_URL = RECURRING_CHECKOUT_URL

    // Callback URL Scheme & Host
    const val DEEP_LINK_SCHEME = "studypal"
    const val DEEP_LINK_HOST = "polar-callback"
    const val CALLBACK_SUCCESS_URL = "$DEEP_LINK_SCHEME://$DEEP_LINK_HOST?status=success"

    /**
     * Builds a valid Polar.sh payment checkout URL with custom parameters.
     */
    fun buildCheckoutUrl(context: Context, amount: Double, isMonthly: Boolean, tierName: String): String {
        val baseUrl = if (isMonthly) RECURRING_CHECKOUT_URL else ONE_TIME_CHECKOUT_URL
        val deviceHash = TrialManager.getDeviceHash(context)
        val typeStr = if (isMonthly) "subscription" else "donation"
        val encodedRedirectUrl = URLEncoder.encode("${CALLBACK_SUCCESS_URL}&amount=$amount&tier=${URLEncoder.encode(tierName, "UTF-8")}&type=$typeStr", "UTF-8")

        // Query parameters including the device hash
        // and explicit deep link redirect configuration
        val safeAmountCents = (amount.coerceIn(1.0, if (isMonthly) 99999.0 else 99.0) * 100).toInt()
        
        val builtUrl = baseUrl + 
            (if (baseUrl.contains("?")) "&" else "?") +
            "amount=$safeAmountCents" +
            "&tier=${URLEncoder.encode(tierName, "UTF-8")}" +
            "&type=$typeStr" +
            "&device_id=$deviceHash" +
            "&org_id=$POLAR_ORGANIZATION_ID" +
            "&redirect_url=$encodedRedirectUrl" +
            "&success_url=$encodedRedirectUrl"

        return builtUrl
    }

    /**
     * Launches the Polar checkout portal within an in-app
     * Chrome Custom Tab browser frame.
     */
    fun launchPolarCheckout(context: Context, amount: Double, isMonthly: Boolean, tierName: String) {
        val checkoutUrl = buildCheckoutUrl(context, amount, isMonthly, tierName)
        val uri = Uri.parse(checkoutUrl)

        try {
            // Prefer Custom Tabs
            val colorParams = CustomTabColorSchemeParams.Builder()
                .setToolbarColor(0xFF2E7D32.toInt())
                .build()
            val customTabsIntent = CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setDefaultColorSchemeParams(colorParams)
                .setUrlBarHidingEnabled(false)
                .build()

            if (context !is android.app.Activity) {
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            customTabsIntent.launchUrl(context, uri)
        } catch (e: Exception) {
            // Fallback to standard ACTION_VIEW intent if custom tabs aren't available
            try {
                val standardIntent = Intent(Intent.ACTION_VIEW, uri)
                if (context !is android.app.Activity) {
                    standardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(standardIntent)
            } catch (ex: Exception) {
                // No app can open the link; ignore
            }
        }
    }

    /**
     * Parses an incoming intent (deep-link callback) from the Polar.sh payment redirect.
     * Returns true if it was a successful payment callback and passes the amount and tier name to onSuccess.
     */
    fun handleDeepLink(intent: Intent?, context: Context, onSuccess: (Double, String) -> Unit = { _, _ -> }): Boolean {
        if (intent == null) return false
        val data = intent.data ?: return false
        
        // Validate scheme & host
        if (data.scheme != DEEP_LINK_SCHEME || data.host != DEEP_LINK_HOST) {
            return false
        }

        val status = data.getQueryParameter("status") ?: "success"
        if (status.equals("success", ignoreCase = true)) {
            val amount = data.getQueryParameter("amount")?.toDoubleOrNull() ?: 4.99
            val tier = data.getQueryParameter("tier") ?: "Pro Scholar"
            
            // Unlock features instantly
            TrialManager.unlockViaPolarSuccess(context, amount, tier)
            
            onSuccess.invoke(amount, tier)
            return true
        }
        return false
    }

    /**
     * Formats the button element display text
     */
    fun formatButtonText(amountText: String, isMonthly: Boolean): String {
        val displayAmount = if (amountText.isBlank()) "0.00" else amountText
        return if (isMonthly) {
            "Subscribe via Polar • $$displayAmount/mo \uD83D\uDD12"
        } else {
            "Donate via Polar • $$displayAmount \uD83D\uDC96"
        }
    }
}
