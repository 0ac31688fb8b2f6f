/*
 * Private suspend helper that forwards the cancel action to the Android review model.
 */
package com.ralrovio.checkin.checkIn.review

private suspend fun checkInReviewAndroidOnCancel(model: CheckInReviewAndroidComponent.Model) {
    model.onCancel()
}
