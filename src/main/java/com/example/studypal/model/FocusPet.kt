/*
 * Immutable pet state; created with no arguments, it gives a level-1 cat wearing ROUND_GLASSES
 * with 45 of 100 XP and 120 coins.
 */
package com.example.studypal.model

data class FocusPet(
    val type: PetType = PetType.CAT,
    val name: String = "Mochi",
    val level: Int = 1,
    val currentXp: Int = 45,
    val maxXp: Int = 100,
    val starCoins: Int = 120,
    val equippedAccessory: PetAccessory = PetAccessory.ROUND_GLASSES,
    val mood: PetMood = PetMood.STUDYING,
    val totalFocusMinutes: Int = 185
)
