/*
 * Immutable business page record, with a flag for assignment to another store.
 */
package com.ralrovio.checkin.model.replycentral

data class BusinessPage(
    val id: String,
    val name: String,
    val address: String,
    val assignedToOtherStore: Boolean,
)
