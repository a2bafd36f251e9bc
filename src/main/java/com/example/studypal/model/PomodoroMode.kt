/*
 * Timer modes with a label and default minutes; STOPWATCH's default is 0.
 */
package com.example.studypal.model

enum class PomodoroMode(val displayName: String, val defaultMinutes: Int) {
    POMODORO("Focus", 25),
    SHORT_BREAK("Short Break", 5),
    LONG_BREAK("Long Break", 15),
    STOPWATCH("Free Study", 0)
}
