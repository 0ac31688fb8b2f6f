/*
 * Immutable value pair of a token string and its source string.
 */
package com.ralrovio.checkin.client

data class IdToken(val idToken: String, val source: String)
