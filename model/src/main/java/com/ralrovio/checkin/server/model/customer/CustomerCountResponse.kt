/*
 * Holds one customer total, which kotlinx.serialization encodes under the key totalCustomers.
 */
package com.ralrovio.checkin.server.model.customer

import kotlinx.serialization.Serializable

@Serializable
data class CustomerCountResponse(val totalCustomers: Int)
