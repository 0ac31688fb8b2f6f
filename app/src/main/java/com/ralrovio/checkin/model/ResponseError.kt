/*
 * Error details whose code and message both stay null unless given.
 */
package com.ralrovio.checkin.model

data class ResponseError(
    val code: Int? = null,
    val message: String? = null,
)
