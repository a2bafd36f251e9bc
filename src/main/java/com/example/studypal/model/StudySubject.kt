/*
 * Subject record whose colorHex stores a color as a Long and whose studied minutes start at 0.
 */
package com.example.studypal.model

data class StudySubject(
    val id: String,
    val name: String,
    val emoji: String,
    val colorHex: Long,
    val minutesStudied: Int = 0
)
