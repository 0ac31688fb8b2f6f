/*
 * Immutable row keyed by rowId holding customer contact fields; notes defaults to null and
 * exceedItem to false, but validItem has no default and must be passed.
 */
package com.ralrovio.checkin.model.replycentral

data class ImportNotificationReviewCsv(
    val rowId: Int,
    val customerName: String,
    val customerLastName: String,
    val customerPhoneCode: String,
    val customerPhoneNumber: String,
    val customerEmail: String,
    val notes: String? = null,
    val validItem : Boolean,
    val exceedItem : Boolean = false
)
