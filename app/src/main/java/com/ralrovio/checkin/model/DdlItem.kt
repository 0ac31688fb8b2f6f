/*
 * Pairs an id of generic type T with a text string.
 */
package com.ralrovio.checkin.model

data class DdlItem<T>(
    val id: T,
    val text: String
)
