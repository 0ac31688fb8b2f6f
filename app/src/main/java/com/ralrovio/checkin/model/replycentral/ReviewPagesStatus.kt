/*
 * Lists the two connection states a review page can report.
 */
package com.ralrovio.checkin.model.replycentral

enum class ReviewPagesStatus {
    CONNECTED,
    DISCONNECTED,
}
