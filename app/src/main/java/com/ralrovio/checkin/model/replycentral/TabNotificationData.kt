/*
 * Bundles a NotificationTab with an icon string and display text as one immutable value.
 */
package com.ralrovio.checkin.model.replycentral

data class TabNotificationData(
    val tab: NotificationTab,
    val icon: String,
    val text: String
)
