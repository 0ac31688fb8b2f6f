package com.ralrovio.checkin.client.service

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder

// Private helpers that apply the same HTTP timeout settings to a request.
class ReplyCentralService {
    companion object {
        /**
         * 300_000 ms is five minutes, capping both total request time and socket silence.
         */
        private const val REQUEST_TIMEOUT_MS = 300_000L
        /**
         * An unreachable host fails after five seconds, long before the request limit.
         */
        private const val CONNECT_TIMEOUT_MS = 5_000L
    }

    /**
     * All three helpers set identical values, so editing a constant changes every one.
     */
    private fun HttpRequestBuilder.verifyCprStorePageTimeouts() {
        timeout {
            requestTimeoutMillis = REQUEST_TIMEOUT_MS
            connectTimeoutMillis = CONNECT_TIMEOUT_MS
            socketTimeoutMillis = REQUEST_TIMEOUT_MS
        }
    }

    private fun HttpRequestBuilder.refreshReviewsTimeouts() {
        timeout {
            requestTimeoutMillis = REQUEST_TIMEOUT_MS
            connectTimeoutMillis = CONNECT_TIMEOUT_MS
            socketTimeoutMillis = REQUEST_TIMEOUT_MS
        }
    }

    private fun HttpRequestBuilder.trainStoreReviewsTimeouts() {
        timeout {
            requestTimeoutMillis = REQUEST_TIMEOUT_MS
            connectTimeoutMillis = CONNECT_TIMEOUT_MS
            socketTimeoutMillis = REQUEST_TIMEOUT_MS
        }
    }

}
