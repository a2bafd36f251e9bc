/*
 * Wearable pet accessories, each with a label, an icon and a price in coins.
 */
package com.example.studypal.model

enum class PetAccessory(val displayName: String, val icon: String, val costCoins: Int) {
    /**
     * NONE costs 0 coins.
     */
    NONE("None", "❌", 0),
    ROUND_GLASSES("Study Glasses", "👓", 50),
    COZY_SCARF("Warm Scarf", "🧣", 100),
    HEADBAND("Focus Headband", "🎀", 150),
    GRADUATION_CAP("Graduation Cap", "🎓", 300),
    /**
     * Prices rise down the list, from 50 up to 500 coins.
     */
    GOLDEN_CROWN("Royal Crown", "👑", 500)
}
