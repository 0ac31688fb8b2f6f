/*
 * Calls onRestart on the given model; a null model does nothing.
 */
package com.ralrovio.checkin.checkIn.views

import com.ralrovio.checkin.checkIn.test.CheckInTestComponent

suspend fun restartDevice(
    model: CheckInTestComponent.Model?
){
    model?.onRestart()
}
