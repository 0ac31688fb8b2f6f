/*
 * Private suspend helper that forwards the cancel action to the iOS review model.
 */
package com.ralrovio.checkin.checkIn.review

private suspend fun checkInReviewIOSOnCancel(model: CheckInReviewIOSComponent.Model) {
    model.onCancel()
}
