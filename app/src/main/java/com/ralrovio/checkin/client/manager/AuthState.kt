/*
 * Models authentication as either authorized, holding an ID token and its expiration instant, or
 * unauthorized, split by whether a refresh token is available. Because the classes are sealed, a
 * `when` over them can cover every case without an else branch.
 */
package com.ralrovio.checkin.client.manager

import kotlinx.datetime.Instant

sealed class AuthState {
    data class Authorized(
        val idToken: String,
        val expiration: Instant,
    ) : AuthState() {
        /**
         * The token is masked so that logging or printing the state never shows it. Only the
         * expiration appears.
         */
        override fun toString(): String {
            return "Authorized(idToken=<redacted>, expiration=$expiration)"
        }
    }

    sealed class Unauthorized : AuthState() {
        /**
         * Each unauthorized object overrides toString, so logs show its qualified name instead of
         * the default class-and-hash form.
         */
        object HasRefreshToken : Unauthorized() {
            override fun toString(): String {
                return "Unauthorized.HasRefreshToken"
            }
        }

        object NoRefreshToken : Unauthorized() {
            override fun toString(): String {
                return "Unauthorized.NoRefreshToken"
            }
        }
    }
}
