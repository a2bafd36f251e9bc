/*
 * Holds one focus session's timing and the list of distractions it recorded. It derives the
 * per-type counts and the display strings from that data on each read instead of storing them.
 */
package com.example.studypal.focus

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Represents a completed or stopped focus session.
 * Focuses exclusively on distraction-related parameters and duration metrics.
 */
data class FocusSessionRecord(
    val id: String = UUID.randomUUID().toString(),
    val subjectName: String,
    val targetMinutes: Int,
    val actualMinutes: Int,
    val completedNormally: Boolean,
    val startTimeMillis: Long,
    val endTimeMillis: Long = System.currentTimeMillis(),
    val distractions: List<DistractedItem> = emptyList()
) {
    /**
     * The value only equals the sum of the four counters below when every item has type CALL,
     * MESSAGE, ALARM or NOTIFICATION, since each counter scans the list for one type.
     */
    val totalDistractions: Int
        get() = distractions.size

    val callsCount: Int
        get() = distractions.count { it.type == DistractionType.CALL }

    val messagesCount: Int
        get() = distractions.count { it.type == DistractionType.MESSAGE }

    val alarmsCount: Int
        get() = distractions.count { it.type == DistractionType.ALARM }

    val otherNotificationsCount: Int
        get() = distractions.count { it.type == DistractionType.NOTIFICATION }

    /**
     * Uses actualMinutes only; for example 25 gives "25 min", and targetMinutes plays no part.
     */
    val formattedDuration: String
        get() {
            return "$actualMinutes min"
        }

    fun getFormattedStartTime(): String {
        // The pattern gives a 12-hour clock with an AM/PM marker in the device locale and default
        // time zone; a fresh formatter per call avoids sharing SimpleDateFormat, which is not
        // thread-safe.
        val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
        return sdf.format(Date(startTimeMillis))
    }

    fun getFormattedEndTime(): String {
        val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
        return sdf.format(Date(endTimeMillis))
    }
}
