/*
 * Marks a receipt item's content as plain text or QR.
 */
package com.ralrovio.checkin.model

enum class ReceiptItemType {
    TEXT, QR
}
