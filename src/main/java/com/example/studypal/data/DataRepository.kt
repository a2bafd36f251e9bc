/*
 * Declares the contract for a source that exposes a stream of string lists.
 */
package com.example.studypal.data

import kotlinx.coroutines.flow.Flow

interface DataRepository {
    val data: Flow<List<String>>
}
