/*
 * Serializable reply to a bulk customer insert, carrying one boolean value.
 */
package com.ralrovio.checkin.server.model.customer

import kotlinx.serialization.Serializable

@Serializable
data class CustomerBulkInsertResponse(
    val value: Boolean
)
