package com.example.studypal.ui.main

import android.os.Looper
import com.example.studypal.data.DataRepository
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenViewModelTest {

    private fun stateOf(source: Flow<List<String>>): List<MainScreenUiState> {
        val viewModel = MainScreenViewModel(object : DataRepository { override val data = source })
        val seen = mutableListOf(viewModel.uiState.value)
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch { viewModel.uiState.collect { seen += it } }
        shadowOf(Looper.getMainLooper()).idle()
        scope.cancel()
        return seen
    }

    @Test
    fun mapsTheRepositorysDataToLoadingThenSuccessOrError() {
        val success = stateOf(flowOf(listOf("Algebra", "Biology")))
        assertEquals(MainScreenUiState.Loading, success.first())
        assertEquals(MainScreenUiState.Success(listOf("Algebra", "Biology")), success.last())

        val failure = IOException("offline")
        val error = stateOf(flow { throw failure })
        assertTrue(error.last() is MainScreenUiState.Error)
        assertEquals(failure, (error.last() as MainScreenUiState.Error).throwable)
    }
}
