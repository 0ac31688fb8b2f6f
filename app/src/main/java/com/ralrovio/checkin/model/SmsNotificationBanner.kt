/*
 * Lists three banner kinds; ordinals follow declaration order, so reordering changes them.
 */
package com.ralrovio.checkin.model

enum class SmsNotificationBanner {
    SPECIAL,
    HORIZONTAL,
    VERTICAL
}
