/*
 * Turns the repository's data flow into main screen state, wrapping each emitted list in Success
 * and an upstream failure in Error, starting from Loading.
 */
package com.example.studypal.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.studypal.data.DataRepository

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class MainScreenViewModel(
    dataRepository: DataRepository
) : ViewModel() {

    val uiState: StateFlow<MainScreenUiState> = dataRepository
        .data
        .map<List<String>, MainScreenUiState> { MainScreenUiState.Success(data = it) }
        .catch { emit(MainScreenUiState.Error(it)) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = MainScreenUiState.Loading
        )
}
