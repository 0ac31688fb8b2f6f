/*
 * Immutable value pairing an enabled flag with eight email text strings, including separate bad
 * and good variants.
 */
package com.ralrovio.checkin.model.replycentral

data class EmailNotificationReview(
    val enabled: Boolean,
    val subject: String,
    val preview: String,
    val title: String,
    val subtitle: String,
    val text: String,
    val badText: String,
    val goodText: String,
    val signatureText: String,
)
