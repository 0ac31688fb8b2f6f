/*
 * Models one imported user row as a kotlinx.serialization sealed hierarchy: three subclasses share
 * six contact fields, and two of them also carry a row number and per-field validity flags.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
sealed class CsvUser {

    /**
     * Each subclass must override these six fields, so code holding a plain CsvUser can read
     * contact details without checking its subclass.
     */
    abstract val firstName: String
    abstract val lastName: String
    abstract val email: String
    abstract val countryCode: String
    abstract val phoneNumber: String
    abstract val notes: String

    /**
     * Only this subclass has exceedLimit.
     */
    @Serializable
    data class NewCsvUser(
        val rowId: Int,
        override val firstName: String,
        override val lastName: String,
        override val email: String,
        override val countryCode: String,
        override val phoneNumber: String,
        override val notes: String,
        val isEmailValid: Boolean,
        val isPhoneValid: Boolean,
        val isNameValid: Boolean,
        val exceedLimit: Boolean
    ) : CsvUser()

    /**
     * Shares NewCsvUser's rowId and validity flags but has emailSent and smsSent instead of
     * exceedLimit.
     */
    @Serializable
    data class RegisteredCsvUser(
        val rowId: Int,
        override val firstName: String,
        override val lastName: String,
        override val email: String,
        override val countryCode: String,
        override val phoneNumber: String,
        override val notes: String,
        val isEmailValid: Boolean,
        val isPhoneValid: Boolean,
        val isNameValid: Boolean,
        val emailSent: Boolean,
        val smsSent: Boolean
    ) : CsvUser()

    /**
     * Holds just the six shared fields, with no row number or flags.
     */
    @Serializable
    data class RegularCsvUser(
        override val firstName: String,
        override val lastName: String,
        override val email: String,
        override val countryCode: String,
        override val phoneNumber: String,
        override val notes: String
    ) : CsvUser()
}
