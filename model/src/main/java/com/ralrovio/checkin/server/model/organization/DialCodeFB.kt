/*
 * Pairs a dial code with its country name as a serializable value.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class DialCodeFB (
    val code: String,
    val country: String
)
