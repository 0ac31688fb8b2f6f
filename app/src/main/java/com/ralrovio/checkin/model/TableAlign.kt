/*
 * Offers three horizontal alignment choices: left, center and right.
 */
package com.ralrovio.checkin.model

enum class TableAlign {
    LEFT,
    CENTER,
    RIGHT
}
