/*
 * Ambient sound choices, each with a display label and emoji; NONE is labelled Off.
 */
package com.example.studypal.model

enum class AmbientSoundType(val displayName: String, val emoji: String) {
    NONE("Off", "🔇"),
    RAIN("Gentle Rain", "🌧️"),
    CAFE("Cozy Cafe", "☕"),
    FOREST("Deep Forest", "🌲"),
    FIREPLACE("Campfire", "🔥"),
    WHITE_NOISE("White Noise", "💨")
}
