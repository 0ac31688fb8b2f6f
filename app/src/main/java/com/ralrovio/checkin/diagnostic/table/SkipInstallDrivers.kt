/*
 * Suspends while the model skips driver installation, and changes no local state.
 */
package com.ralrovio.checkin.diagnostic.table

private suspend fun skipInstallDrivers(model: DiagnosticTableComponent.Model) {
    model.onSkipInstallDrivers()
}
