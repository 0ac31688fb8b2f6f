package com.ralrovio.checkin.base.uiControls

/**
 * Possible results when displaying a Snackbar.
 */
enum class SnackbarResult {
    /**
     * Snackbar was dismissed without the action being clicked.
     */
    Dismissed,

    /**
     * Snackbar was dismissed due to the action being clicked by the user.
     */
    ActionPerformed
}
