/*
 * Turns parsed CSV rows into customer import items and stores them in the component's data, or
 * reports an import error. The first row is read as headers to locate columns, and each later row
 * becomes a CustomerItemCsv with its own validation errors. A second pass flags emails that repeat
 * within the file or are returned by getExistingCustomerEmails. Data is then replaced in a single
 * copy.
 */
package com.ralrovio.checkin.checkIn.device

import com.adcentral.client.model.core.CustomerCsvSchema
import com.adcentral.client.model.core.CustomerCsvValidationError
import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.customer.CustomerItemCsv
import com.ralrovio.checkin.server.model.utils.Regexs

internal suspend fun CheckInDeviceSelectionComponentImpl.processDataFile(list: List<List<String>>?) {
    // A null or empty list has no header row, so the error is shown and data is left unchanged.
    if (list.isNullOrEmpty()) {
        output(
            CheckInDeviceSelectionComponent.Output.Error(
                MR.strings.data_import_error.localized(),
                MR.strings.cant_import_data.localized()
            )
        )
        return
    }

    try {
        // Later rows are read by header name through these indexes, not by fixed position.
        val columnIndexes = CustomerCsvSchema.columnIndexes(list.first())
        val customerRowsData = list.mapIndexedNotNull { index, row ->
            // The first row holds the column headers
            if (index == 0) return@mapIndexedNotNull null

            // A short row yields an empty string for a missing cell, but a header absent from
            // columnIndexes makes getValue throw, which ends in the catch below.
            fun rowValue(column: String) = row.getOrNull(columnIndexes.getValue(column)).orEmpty().trim()

            val customerName = rowValue("Customer Name*")
            // Only digits are kept, so "+44 " becomes "44".
            val countryCode = rowValue("Country Code*").filter { it.isDigit() }
            val phoneNumber = rowValue("Mobile Number*").filter { it.isDigit() }
            val emailAddress = rowValue("Email Address")
            val customerType = CustomerCsvSchema.customerType(rowValue("Customer Type*"))
            val address = rowValue("Address").ifEmpty { null }
            val idNumber = rowValue("ID Number").ifEmpty { null }
            val taxVatNumber = rowValue("Tax / VAT Number").ifEmpty { null }
            // An empty email counts as valid; only a non-empty one must match the pattern.
            val validEmail = emailAddress.isEmpty() || Regexs.EMAIL.matches(emailAddress)

            // rowId is the index in the raw list, so the first data row gets 1.
            CustomerItemCsv(
                rowId = index,
                name = customerName,
                countryCode = countryCode,
                phoneNumber = phoneNumber,
                emailAddress = emailAddress,
                customerType = customerType,
                address = address,
                idNumber = idNumber,
                taxVatNumber = taxVatNumber,
                validationErrors = CustomerCsvSchema.validationErrors(
                    customerName = customerName,
                    countryCode = countryCode,
                    phoneNumber = phoneNumber,
                    validEmail = validEmail,
                    customerType = customerType,
                    idNumber = idNumber,
                    taxVatNumber = taxVatNumber
                )
            )
        }

        // Only well-formed emails take part in the duplicate check.
        val emails = customerRowsData
            .map { it.emailAddress.trim() }
            .filter { it.isNotEmpty() && Regexs.EMAIL.matches(it) }
        val duplicatedEmails = (emails
            .groupingBy { it.lowercase() }
            .eachCount()
            .filterValues { it > 1 }
            .keys + getExistingCustomerEmails(emails))

        val customersChecked = customerRowsData.map { customer ->
            val normalizedEmail = customer.emailAddress.trim().lowercase()
            if (normalizedEmail.isNotEmpty() && duplicatedEmails.contains(normalizedEmail)) {
                // distinct() keeps EMAIL_ALREADY_EXISTS from appearing twice if the row already
                // had it.
                customer.copy(
                    validationErrors = (customer.validationErrors +
                        CustomerCsvValidationError.EMAIL_ALREADY_EXISTS).distinct()
                )
            } else {
                customer
            }
        }

        // Submitting is allowed once any row is valid, and invalid rows stay in the list.
        data = data.copy(
            importCustomerItems = customersChecked,
            allowSubmit = customersChecked.any { it.itemValid }
        )
    } catch (e: Throwable) {
        // Any failure clears the items and marks the file invalid before the error is shown.
        logger.w(e)

        data = data.copy(
            importCustomerItems = emptyList(),
            invalidImportFile = true,
            allowSubmit = false
        )

        output(
            CheckInDeviceSelectionComponent.Output.Error(
                MR.strings.data_import_error.localized(), MR.strings.cant_import_data.localized()
            )
        )
    }
}
