/*
 * Serializable request holding a list of customer ids, with no validation here.
 */
package com.ralrovio.checkin.server.model.customer

import kotlinx.serialization.Serializable

@Serializable
data class CustomerGetListRequest(val customerIds: List<Int>)
