/*
 * Serializable error payload; code, message, errors and status each default to null.
 */
package com.ralrovio.checkin.server.model.utils

import kotlinx.serialization.Serializable

@Serializable
data class ResponseErrorData(
    val code: Int? = null,
    val message: String? = null,
    val errors: List<ResponseErrors>? = null,
    val status: String? = null
)
