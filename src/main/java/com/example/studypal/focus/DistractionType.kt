/*
 * Gives each distraction kind a label and an emoji for display.
 */
package com.example.studypal.focus

enum class DistractionType(val displayName: String, val emoji: String) {
    CALL("Incoming Call", "📞"),
    MESSAGE("Message", "💬"),
    ALARM("Alarm / Clock", "⏰"),
    NOTIFICATION("Notification", "🔔")
}
