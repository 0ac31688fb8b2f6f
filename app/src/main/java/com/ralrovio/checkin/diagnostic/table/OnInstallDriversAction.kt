/*
 * Forwards the install-drivers action straight to the model's onInstallDrivers.
 */
package com.ralrovio.checkin.diagnostic.table

class OnInstallDriversAction (
    private val model: DiagnosticTableComponent.Model
){
    suspend operator fun invoke() {
        model.onInstallDrivers()
    }
}
