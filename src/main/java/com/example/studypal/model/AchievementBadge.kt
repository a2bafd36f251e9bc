/*
 * Immutable value holding one badge's text, emoji, unlock flag and progress string.
 */
package com.example.studypal.model

data class AchievementBadge(
    val id: String,
    val title: String,
    val description: String,
    val emoji: String,
    val isUnlocked: Boolean,
    val progress: String
)
