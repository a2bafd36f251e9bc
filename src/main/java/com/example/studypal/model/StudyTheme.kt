package com.example.studypal.model

enum class StudyTheme(val displayName: String, val emoji: String) {
    MATCHA("Matcha Green", "🍵"),
    SAKURA("Sakura Blossom", "🌸"),
    CYBER_MIDNIGHT("Cyber Midnight", "🌌"),
    COZY_CAFE("Cozy Cafe", "☕"),
    CLOUD_SKY("Cloud Sky", "☁️")
}
