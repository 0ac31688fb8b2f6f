/*
 * Holds user account form values, where every field is nullable and defaults to null.
 */
package com.ralrovio.checkin.model.user

data class UserEntity(
    val id: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val password: String? = null,
    val confirmPassword: String? = null,
    val confirmEmail: String? = null,
    val emailMismatch : Boolean? = null,
    val passwordMismatch: Boolean? = null
)
