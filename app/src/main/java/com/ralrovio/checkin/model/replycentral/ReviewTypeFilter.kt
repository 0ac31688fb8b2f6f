/*
 * Lists three review filter choices: all, Google or internal.
 */
package com.ralrovio.checkin.model.replycentral

enum class ReviewTypeFilter {
    ALL,
    GOOGLE,
    INTERNAL,
}
