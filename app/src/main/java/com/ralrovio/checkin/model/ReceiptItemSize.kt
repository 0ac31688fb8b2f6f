/*
 * Size choices for a receipt item; SMALL is the item's default.
 */
package com.ralrovio.checkin.model

enum class ReceiptItemSize {
    BIG, MEDIUM, NORMAL, SMALL
}
