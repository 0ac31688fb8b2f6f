package com.ralrovio.checkin.checkIn.test

/**
 * Suspending wrapper that only forwards to model.onCancel, so it can be called from a coroutine.
 */
private suspend fun cancelCheckInTest(model: CheckInTestComponent.Model){
    model.onCancel()
}
