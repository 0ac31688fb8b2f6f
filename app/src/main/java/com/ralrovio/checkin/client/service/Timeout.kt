package com.ralrovio.checkin.client.service

/** Time limits of the review calls that wait for the review service, longer than the client's defaults. */
internal enum class Timeout(val connectTimeoutMillis: Long, val requestTimeoutMillis: Long, val socketTimeoutMillis: Long) {
    SERVICE_VERIFY_REQUEST(connectTimeoutMillis = 5_000, requestTimeoutMillis = 300_000, socketTimeoutMillis = 300_000),
}

internal const val refreshReviewsSocketTimeout: Long = 300_000
