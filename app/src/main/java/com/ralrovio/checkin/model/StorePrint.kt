/*
 * Wraps a single Store in a data class, so equality and hashing follow that Store.
 */
package com.ralrovio.checkin.model

import com.adcentral.client.model.core.Store

data class StorePrint (
    val store: Store
)
