/*
 * Serializable response that wraps a list of CustomerActivity entries for kotlinx serialization.
 */
package com.ralrovio.checkin.server.model.customer

import com.adcentral.client.model.core.CustomerActivity
import kotlinx.serialization.Serializable

@Serializable
data class CustomerActivityResponse(
    val activities: List<CustomerActivity>
)
