/*
 * Two values, ROW and COLUMN, select how a radio group lays out.
 */
package com.ralrovio.checkin.base.uiControls

enum class RadioGroupPosition {
    ROW,
    COLUMN,
}
