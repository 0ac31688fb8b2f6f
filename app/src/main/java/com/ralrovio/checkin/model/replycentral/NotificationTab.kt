/*
 * A fixed set of four tabs, whose ordinals follow declaration order.
 */
package com.ralrovio.checkin.model.replycentral

enum class NotificationTab { DASHBOARD, EMAIL_SMS, LANDING_PAGE, FAQ }
