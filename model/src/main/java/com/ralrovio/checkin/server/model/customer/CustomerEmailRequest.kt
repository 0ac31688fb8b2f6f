/*
 * Serializable request body that pairs a store id with an email address.
 */
package com.ralrovio.checkin.server.model.customer

import kotlinx.serialization.Serializable

@Serializable
data class CustomerEmailRequest(val storeId: Int, val email: String)
