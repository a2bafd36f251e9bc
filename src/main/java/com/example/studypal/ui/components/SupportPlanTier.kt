/*
 * Holds a fixed list of three support tiers, each pairing a name, price and emoji badge.
 */
package com.example.studypal.ui.components

data class SupportPlanTier(val name: String, val price: Double, val badge: String)

val supportPlanTiers = listOf(
    SupportPlanTier("Supporter", 2.99, "☕"),
    SupportPlanTier("Pro Scholar", 4.99, "⭐"),
    SupportPlanTier("Champion", 9.99, "🏆")
)
