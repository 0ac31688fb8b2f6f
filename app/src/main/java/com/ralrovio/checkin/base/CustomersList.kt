/*
 * Describes a customer list screen keyed by a checkin feature type, with nested create and edit
 * screens.
 */
package com.ralrovio.checkin.base

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.keyvalue.CompositionLocalKey
import kotlinx.coroutines.flow.MutableSharedFlow

data class CustomersList(
    val feature: CheckinFeatureTypes
) : AdCentralScreen() {
    /**
     * Typed to a MutableSharedFlow of Customer, so holders can both emit and collect customers.
     */
    object CustomerListener : CompositionLocalKey<MutableSharedFlow<Customer>>

    /**
     * The query may be null.
     */
    class CustomerCreate(val query: String?) : AdCentralScreen()
    class CustomerEdit(val customerId: Int) : AdCentralScreen()

    interface CustomerModule
}
