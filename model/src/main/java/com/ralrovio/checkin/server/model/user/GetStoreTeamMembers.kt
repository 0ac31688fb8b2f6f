/*
 * Serializable pair of integer store and organization ids, carried together.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class GetStoreTeamMembers(val storeId: Int, val organizationId : Int)
