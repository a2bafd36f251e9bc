package com.example.studypal.focus

import org.junit.Assert.assertEquals
import org.junit.Test

class FocusDistractionManagerTest {

    private fun item(title: String, type: DistractionType = DistractionType.MESSAGE) =
        DistractedItem(appName = "Chat", packageName = "com.chat", title = title, text = "hi", type = type)

    @Test
    fun keepsAnActiveSessionsDistractionsOnceEachAndHandsThemToTheRecord() {
        FocusDistractionManager.recordDistraction(item("before"))
        FocusDistractionManager.startSession("Biology", 20)
        assertEquals(0, FocusDistractionManager.currentDistractions.value.size)

        FocusDistractionManager.recordDistraction(item("Mia"))
        FocusDistractionManager.recordDistraction(item("Mia"))
        FocusDistractionManager.recordDistraction(item("Mom", DistractionType.CALL))
        val record = FocusDistractionManager.endSession(completedNormally = false)
        FocusDistractionManager.recordDistraction(item("after"))

        assertEquals(listOf("Mom", "Mia"), record.distractions.map { it.title })
        assertEquals(1, record.callsCount)
        assertEquals(1, record.messagesCount)
        assertEquals("Biology", record.subjectName)
        assertEquals(record, FocusDistractionManager.lastCompletedSession.value)
        assertEquals(2, FocusDistractionManager.currentDistractions.value.size)
    }
}
