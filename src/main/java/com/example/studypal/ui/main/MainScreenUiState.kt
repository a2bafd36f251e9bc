/*
 * Represents main screen state as loading, a loaded string list, or a caught error.
 */
package com.example.studypal.ui.main

sealed interface MainScreenUiState {
    object Loading : MainScreenUiState
    data class Success(val data: List<String>) : MainScreenUiState
    data class Error(val throwable: Throwable) : MainScreenUiState
}
