package com.ralrovio.checkin.repository.auth

import com.russhwolf.settings.Settings
import com.russhwolf.settings.nullableString

/**
 * Stores the authentication refresh token in the given settings.
 */
class AuthStore(settings: Settings) {

    /**
     * The stored refresh token, or null if none is stored.
     */
    var refreshToken: String? by settings.nullableString("refresh_token")
}
