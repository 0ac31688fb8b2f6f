/*
 * Forwards the install-drivers request unchanged to the model's onInstallDrivers handler.
 */
package com.ralrovio.checkin.dashboard

internal suspend fun installDrivers(
    model: DashboardComponent.Model
) {
    model.onInstallDrivers()
}
