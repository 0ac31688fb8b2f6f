/*
 * Lets composables read the users repository; reading it without a provider throws an
 * IllegalStateException.
 */
package com.ralrovio.checkin.users

import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrovio.checkin.repository.users.UsersRepository

val LocalUsersRepository = staticCompositionLocalOf<UsersRepository> {
    error("Not Provided")
}
