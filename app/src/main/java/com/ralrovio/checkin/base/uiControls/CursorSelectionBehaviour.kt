/*
 * Three cursor placements: at the start, at the end, or selecting everything.
 */
package com.ralrovio.checkin.base.uiControls

enum class CursorSelectionBehaviour{
    START,
    END,
    SELECT_ALL
}
