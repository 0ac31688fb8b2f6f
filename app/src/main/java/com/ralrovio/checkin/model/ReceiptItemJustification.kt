/*
 * Horizontal alignment choices for a receipt item; LEFT is the default.
 */
package com.ralrovio.checkin.model

enum class ReceiptItemJustification {
    LEFT, CENTER, RIGHT
}
