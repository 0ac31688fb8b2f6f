/*
 * Holds the current auth token for setters and the request interceptor; @Volatile makes writes
 * visible across threads.
 */
package com.ralrovio.checkin.client

class AuthHolder {
    @Volatile
    var idToken: String? = null
}
