package com.ralrovio.checkin.customer

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrovio.checkin.repository.customer.CustomerRepository

/**
 * No default value, so reading this without a provider throws IllegalStateException.
 */
val LocalCustomerRepository = staticCompositionLocalOf<CustomerRepository> {
    error("Not Provided")
}

/** The same local under the lower-case name some screens import. */
@get:JvmName("lowerCaseLocalCustomerRepository")
val localCustomerRepository: ProvidableCompositionLocal<CustomerRepository> get() = LocalCustomerRepository
