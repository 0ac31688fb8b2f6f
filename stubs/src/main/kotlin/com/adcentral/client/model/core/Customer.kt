// Stand-in for the outside library com.adcentral.client.model.core (customers and their CSV import).
package com.adcentral.client.model.core

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
enum class CustomerType { INDIVIDUAL, BUSINESS }

@Serializable
data class Customer(
    val id: Int = 0,
    val storeId: Int = 0,
    val name: String = "",
    val phoneCode: String = "",
    val phoneNumber: String = "",
    val email: String? = null,
    val countryCode: String = "",
    val customerType: CustomerType = CustomerType.INDIVIDUAL,
    val address: String? = null,
    val individualIdNo: String? = null,
    val businessVatNo: String? = null,
)

@Serializable
data class CustomerActivity(
    val id: Int = 0,
    val customerId: Int = 0,
    val description: String = "",
    val created: Instant? = null,
)

/** A person to reach about a device. */
@Serializable
data class Contact(val name: String = "", val phoneCode: String = "", val phoneNumber: String = "")

@Serializable
enum class CustomerCsvValidationError {
    NAME_REQUIRED, COUNTRY_CODE_REQUIRED, PHONE_NUMBER_INVALID, EMAIL_INVALID, CUSTOMER_TYPE_INVALID,
    ID_NUMBER_REQUIRED, TAX_VAT_NUMBER_REQUIRED, EMAIL_ALREADY_EXISTS
}

/** The columns of the customer import file and the checks each row must pass. */
object CustomerCsvSchema {
    val columns = listOf(
        "Customer Name*", "Country Code*", "Mobile Number*", "Email Address", "Customer Type*",
        "Address", "ID Number", "Tax / VAT Number",
    )

    /** Column name to index, read from the header row (names are matched trimmed). */
    fun columnIndexes(header: List<String>): Map<String, Int> {
        val indexes = header.withIndex().associate { (i, name) -> name.trim() to i }
        return columns.filter { it in indexes }.associateWith { indexes.getValue(it) }
    }

    /** "Individual" or "Business" in any case; null for anything else. */
    fun customerType(value: String): CustomerType? =
        CustomerType.entries.firstOrNull { it.name.equals(value.trim(), ignoreCase = true) }

    fun validationErrors(
        customerName: String,
        countryCode: String,
        phoneNumber: String,
        validEmail: Boolean,
        customerType: CustomerType?,
        idNumber: String?,
        taxVatNumber: String?,
    ): List<CustomerCsvValidationError> = buildList {
        if (customerName.isBlank()) add(CustomerCsvValidationError.NAME_REQUIRED)
        if (countryCode.isBlank()) add(CustomerCsvValidationError.COUNTRY_CODE_REQUIRED)
        if (phoneNumber.length !in 7..15) add(CustomerCsvValidationError.PHONE_NUMBER_INVALID)
        if (!validEmail) add(CustomerCsvValidationError.EMAIL_INVALID)
        when (customerType) {
            null -> add(CustomerCsvValidationError.CUSTOMER_TYPE_INVALID)
            CustomerType.INDIVIDUAL -> if (idNumber.isNullOrBlank()) add(CustomerCsvValidationError.ID_NUMBER_REQUIRED)
            CustomerType.BUSINESS -> if (taxVatNumber.isNullOrBlank()) add(CustomerCsvValidationError.TAX_VAT_NUMBER_REQUIRED)
        }
    }
}
