/*
 * Four rating stages; ordinals run from RATE_LIKE 0 to NOT_RATED 3.
 */
package com.ralrovio.checkin.checkIn.test

enum class EnumRateStep {
    RATE_LIKE,
    RATE_COMMENT,
    RATE_DONE,
    NOT_RATED

}
