/*
 * Holds whether an SMS review notification is enabled, plus its message text.
 */
package com.ralrovio.checkin.model.replycentral

data class SmsNotificationReview(
    val enabled: Boolean,
    val text: String
)
