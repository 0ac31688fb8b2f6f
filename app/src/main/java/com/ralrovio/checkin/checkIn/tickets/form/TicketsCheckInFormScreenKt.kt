/*
 * Holds a file-private text constant, the label Other.
 */
package com.ralrovio.checkin.checkIn.tickets.form

private const val OTHER = "Other"
