/*
 * Keeps a single app-wide focus session in observable flows. startSession resets the state and
 * opens a session, and recordDistraction prepends debounced items while the session is active.
 * endSession turns the current state into a record, prepends it to the history and closes the
 * session. Other code sees only read-only StateFlow views, so only this object writes to them.
 */
package com.example.studypal.focus

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

// Centralized, stateful data holder for current session state and history
object FocusDistractionManager {
    private val _isFocusActive = MutableStateFlow(false)
    val isFocusActive: StateFlow<Boolean> = _isFocusActive.asStateFlow()

    private val _currentSubject = MutableStateFlow<String>("Mathematics")
    val currentSubject: StateFlow<String> = _currentSubject.asStateFlow()

    private val _targetMinutes = MutableStateFlow<Int>(50)
    val targetMinutes: StateFlow<Int> = _targetMinutes.asStateFlow()

    /**
     * Zero means no session has started. endSession then uses the target as the duration and the
     * end time as the start.
     */
    private val _sessionStartTime = MutableStateFlow<Long>(0L)
    val sessionStartTime: StateFlow<Long> = _sessionStartTime.asStateFlow()

    private val _currentDistractions = MutableStateFlow<List<DistractedItem>>(emptyList())
    val currentDistractions: StateFlow<List<DistractedItem>> = _currentDistractions.asStateFlow()

    private val _lastCompletedSession = MutableStateFlow<FocusSessionRecord?>(null)
    val lastCompletedSession: StateFlow<FocusSessionRecord?> = _lastCompletedSession.asStateFlow()

    private val _sessionHistory = MutableStateFlow<List<FocusSessionRecord>>(emptyList())
    val sessionHistory: StateFlow<List<FocusSessionRecord>> = _sessionHistory.asStateFlow()

    // Simple debounce deduplicator cache (prevents duplicate identical notification spam)
    private val recentHashes = mutableMapOf<String, Long>()

    fun startSession(subject: String, targetMins: Int) {
        _currentSubject.value = subject
        _targetMinutes.value = targetMins
        _sessionStartTime.value = System.currentTimeMillis()
        _currentDistractions.value = emptyList()
        // Clearing the cache lets the first copy of any notification count again in a new session.
        recentHashes.clear()
        _isFocusActive.value = true
    }

    fun recordDistraction(item: DistractedItem) {
        // Distractions that arrive while no session is active are dropped, not queued.
        if (!_isFocusActive.value) return

        // De-duplication / Anti-spam logic: Debounce identical notifications
        val now = System.currentTimeMillis()
        // Items that differ only in id, timestamp or type share a key, so they collapse into one.
        val hash = "${item.packageName}_${item.title}_${item.text}"
        val lastTime = recentHashes[hash]

        // 4 second deduplication threshold
        if (lastTime == null || (now - lastTime) >= 4000L) {
            // For example, the same key at 0 s and again at 3.9 s: the second is ignored and its
            // time is not stored. A copy at 4 s is accepted.
            recentHashes[hash] = now
            // Drop cache entries older than 10 seconds
            recentHashes.entries.removeAll { (now - it.value) > 10000L }
            
            // Newest first; update applies the change to the list atomically.
            _currentDistractions.update { current ->
                listOf(item) + current
            }
        }
    }

    fun endSession(completedNormally: Boolean): FocusSessionRecord {
        val endTime = System.currentTimeMillis()
        val start = _sessionStartTime.value
        val actualMins = if (start > 0) {
            val elapsedMs = endTime - start
            // Integer division floors the result, so 59 s elapsed gives 0 minutes.
            val mins = (elapsedMs / 1000 / 60).toInt()
            // A normal finish reports at least the target: 30 minutes elapsed with a target of 50
            // gives 50. An early stop reports at least 1.
            mins.coerceAtLeast(if (completedNormally) _targetMinutes.value else 1)
        } else {
            _targetMinutes.value
        }

        val record = FocusSessionRecord(
            subjectName = _currentSubject.value,
            targetMinutes = _targetMinutes.value,
            actualMinutes = actualMins,
            completedNormally = completedNormally,
            startTimeMillis = if (start > 0) start else endTime,
            endTimeMillis = endTime,
            distractions = _currentDistractions.value
        )

        _lastCompletedSession.value = record
        // Newest first, with no size limit.
        _sessionHistory.update { current -> listOf(record) + current }
        
        _isFocusActive.value = false
        return record
    }

    /**
     * Clears only the last-session slot; the history keeps the record.
     */
    fun clearLastCompletedSession() {
        _lastCompletedSession.value = null
    }
}
