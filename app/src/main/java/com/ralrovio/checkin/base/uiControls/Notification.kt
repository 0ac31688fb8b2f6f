/*
 * Holds a title and message, a type defaulting to SUCCESS, and an optional action label and
 * callback, both null unless given.
 */
package com.ralrovio.checkin.base.uiControls

import com.ralrovio.checkin.model.NotificationType

data class Notification(
    val title: String,
    val message: String,
    val type: NotificationType = NotificationType.SUCCESS,
    val actionLabel: String? = null,
    val action: (() -> Unit)? = null
)
