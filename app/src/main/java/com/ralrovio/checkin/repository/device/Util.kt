/*
 * Formats a Float with the receiver as the pattern, using the English locale.
 */
package com.ralrovio.checkin.repository.device

import java.util.Locale

fun String?.format(value: Float?): String? = String.format(Locale.ENGLISH, this.toString(), value)
