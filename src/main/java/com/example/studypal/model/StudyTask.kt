package com.example.studypal.model

data class StudyTask(
    val id: String,
    val title: String,
    val subjectName: String,
    val priority: Priority,
    val estimatedPomodoros: Int,
    val completedPomodoros: Int,
    val isCompleted: Boolean,
    val dueDate: String,
    val notes: String
)
