package com.ralrovio.checkin.base.util

// Readers of CSV cells: a blank or unreadable cell gives 0, 0.0 or false. "$1,200.50" reads as 1200.5.

fun String.getInt(): Int = getDouble().toInt()

fun String.getDouble(): Double = trim().replace("$", "").replace(",", "").toDoubleOrNull() ?: 0.0

/** "true", "yes", "y" and "1" (any case) are true. */
fun String.getBoolean(): Boolean = trim().lowercase() in setOf("true", "yes", "y", "1")
