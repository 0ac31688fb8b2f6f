/*
 * Asks the model to install drivers and raises the shared success flag only when onInstallDrivers
 * returns true.
 */
package com.ralrovio.checkin.diagnostic.table

import androidx.compose.runtime.MutableState

private suspend fun installDrivers(
    model: DiagnosticTableComponent.Model,
    showDriversInstalledSuccess: MutableState<Boolean>
) {
    // A false result leaves the flag as it was.
    if (model.onInstallDrivers()) {
        showDriversInstalledSuccess.value = true
    }
}
