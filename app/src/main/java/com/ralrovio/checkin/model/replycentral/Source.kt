/*
 * Defines two fixed source values; GOOGLE has ordinal 0 and WEBSITE ordinal 1.
 */
package com.ralrovio.checkin.model.replycentral

enum class Source {
    GOOGLE,
    WEBSITE
}
