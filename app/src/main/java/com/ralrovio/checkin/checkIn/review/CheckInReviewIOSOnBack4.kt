/*
 * Private suspend helper that passes the back action to the iOS model's onBack.
 */
package com.ralrovio.checkin.checkIn.review

private suspend fun checkInReviewIOSOnBack(model: CheckInReviewIOSComponent.Model) {
    model.onBack()
}
