/*
 * Pairs a title with a text string as an immutable value.
 */
package com.ralrovio.checkin.model

data class ToggleItem(
    val title: String,
    val text: String
)
