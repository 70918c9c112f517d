package com.meltarix.portal.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Keeps the elements of each emitted list that match [predicate]. */
fun <T> Flow<List<T>>.filterIterable(predicate: (T) -> Boolean): Flow<List<T>> = map { it.filter(predicate) }

/** Maps every element of each emitted list. */
fun <T, R> Flow<List<T>>.mapIterable(transform: (T) -> R): Flow<List<R>> = map { it.map(transform) }
