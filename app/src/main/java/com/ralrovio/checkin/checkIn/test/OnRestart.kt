/*
 * A restart step that only delegates to the model's onRestart.
 */
package com.ralrovio.checkin.checkIn.test

internal suspend fun CheckInTestComponentImplModel.onRestartStep() {
    onRestart()
}
