package com.ralrovio.checkin.dashboard

/**
 * Just forwards to the model, and must run inside a coroutine.
 */
private suspend fun installDrivers(
    model: DashboardComponent.Model
) {
    model.onInstallDrivers()
}
