/*
 * Pairs a month and a year as plain Ints, with no range checks.
 */
package com.ralrovio.checkin.model

data class MonthYear(val month: Int, val year: Int)
