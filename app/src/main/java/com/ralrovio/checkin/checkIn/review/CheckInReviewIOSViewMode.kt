/*
 * Two display modes for the iOS review screen; EMOJI is the default in Steps.
 */
package com.ralrovio.checkin.checkIn.review

enum class CheckInReviewIOSViewMode {
    EMOJI,
    SKELETON
}
