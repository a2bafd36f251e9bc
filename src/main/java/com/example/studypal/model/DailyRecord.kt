/*
 * Pairs a day's name with a whole number of minutes.
 */
package com.example.studypal.model

data class DailyRecord(
    val dayName: String,
    val minutes: Int
)
