/*
 * Private suspend extension on DashboardComponentImpl that calls testDevice, passing null.
 */
package com.ralrovio.checkin.dashboard

private suspend fun DashboardComponentImpl.resumeTestDevice() {
    testDevice(null)
}
