/*
 * Pairs an integer id with text; data-class equality compares both fields.
 */
package com.ralrovio.checkin.model

data class IntItem(val id: Int, val text: String)
