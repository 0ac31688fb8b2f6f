/*
 * Operation outcome: a success flag plus optional error details, null by default.
 */
package com.ralrovio.checkin.model

data class Response(
    val result: Boolean,
    val error: ResponseError? = null,
)
