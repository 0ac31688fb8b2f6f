/*
 * Groups one user with an organization and a store into a single immutable value.
 */
package com.ralrovio.checkin.model.user

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User

/**
 * Being a data class, equality and copy() cover all four fields; totalStores defaults to 1.
 */
data class UserReady(
    val user: User,
    val organization: Organization,
    val store: Store,
    val totalStores: Int = 1
)
