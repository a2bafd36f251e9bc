package com.example.studypal.model

import androidx.compose.ui.graphics.Color

/**
 * Priority levels, each pairing a label with a Compose Color built from an ARGB hex value.
 */
enum class Priority(val label: String, val color: Color) {
    HIGH("High",   Color(0xFFEF5350)),
    MEDIUM("Medium", Color(0xFFFFA726)),
    LOW("Low",    Color(0xFF66BB6A))
}
