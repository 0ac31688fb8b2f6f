/*
 * Declares static composition locals for the check-in and payments repositories; reading either
 * without an enclosing provider throws IllegalStateException with "Not Provided".
 */
package com.ralrovio.checkin.checkIn

import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.payments.PaymentsRepository

val LocalCheckInRepository =
    staticCompositionLocalOf<CheckInRepository> { error("Not Provided") }
val LocalPaymentsRepository =
    staticCompositionLocalOf<PaymentsRepository> { error("Not Provided") }
