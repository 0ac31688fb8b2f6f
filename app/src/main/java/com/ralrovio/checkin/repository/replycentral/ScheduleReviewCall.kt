/*
 * Calling an instance with no arguments does no work and returns at once.
 */
package com.ralrovio.checkin.repository.replycentral

class ScheduleReviewCall {
    suspend operator fun invoke() {
    }
}
