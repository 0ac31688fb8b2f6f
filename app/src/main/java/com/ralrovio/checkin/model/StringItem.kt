/*
 * Pairs a string id with its text, and equality compares both fields.
 */
package com.ralrovio.checkin.model

data class StringItem(val id: String, val text: String)
