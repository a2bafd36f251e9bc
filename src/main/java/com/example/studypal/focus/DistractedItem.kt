package com.example.studypal.focus

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

data class DistractedItem(
    val id: String = UUID.randomUUID().toString(),
    val appName: String,
    val packageName: String,
    val title: String,
    val text: String,
    val timestampMillis: Long = System.currentTimeMillis(),
    val type: DistractionType = DistractionType.NOTIFICATION
) {
    fun getTimestampFormatted(): String {
        // A new formatter is built on each call in the default locale, so 14:05 shows as 02:05 PM.
        val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
        return sdf.format(Date(timestampMillis))
    }
}
