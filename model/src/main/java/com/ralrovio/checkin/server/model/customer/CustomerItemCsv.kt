/*
 * One parsed CSV customer row, carrying its rowId and the validation errors found for it.
 */
package com.ralrovio.checkin.server.model.customer

import com.adcentral.client.model.core.CustomerCsvValidationError
import com.adcentral.client.model.core.CustomerType

data class CustomerItemCsv(
    val rowId: Int,
    val name: String,
    val countryCode: String,
    val phoneNumber: String,
    val emailAddress: String,
    val customerType: CustomerType?,
    val address: String? = null,
    val idNumber: String? = null,
    val taxVatNumber: String? = null,
    val validationErrors: List<CustomerCsvValidationError>
) {
    /**
     * Computed on each access: a row is valid only when its error list is empty.
     */
    val itemValid: Boolean
        get() = validationErrors.isEmpty()
}
