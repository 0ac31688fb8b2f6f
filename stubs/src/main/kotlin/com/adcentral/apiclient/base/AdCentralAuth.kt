// Stand-in for the outside library's API client (com.adcentral.apiclient.base: the token the clients send).
package com.adcentral.apiclient.base

/** Holds the id token sent as `Authorization: Bearer` with every client call. */
sealed class AdCentralAuth {
    abstract var idToken: String?

    class Client : AdCentralAuth() {
        @Volatile
        override var idToken: String? = null
    }
}

/** Gets a fresh id token when the server answers 401; null when it cannot. */
interface AuthManager {
    suspend fun signInWithRefreshToken(): String?
}
