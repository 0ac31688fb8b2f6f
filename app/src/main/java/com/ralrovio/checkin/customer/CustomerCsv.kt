/*
 * Turns the rows of a customer import file into checked CustomerItemCsv records, and those records
 * into Customer objects for saving. parseCustomersCsv locates columns by the header row and asks
 * CustomerCsvSchema for each row's errors. markDuplicatedEmails then adds e-mail clashes, which
 * can only be seen across the whole list. toCustomer converts a row for a given store, and the
 * text function turns a row's errors into the message shown on the review screen.
 */
package com.ralrovio.checkin.customer

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.CustomerCsvSchema
import com.adcentral.client.model.core.CustomerCsvValidationError
import com.adcentral.client.model.core.CustomerType
import com.ralrovio.checkin.server.model.customer.CustomerItemCsv
import com.ralrovio.checkin.server.model.utils.Regexs

/**
 * Reads the rows of a customer import file (the first row holds the column names of
 * [CustomerCsvSchema.columns]) and checks each one. Null when the file lacks a required column.
 */
fun parseCustomersCsv(rows: List<List<String>>): List<CustomerItemCsv>? {
    // An empty file returns null, the same result as a file with a missing required column.
    val columnIndexes = CustomerCsvSchema.columnIndexes(rows.firstOrNull() ?: return null)
    // Required columns are the schema names ending in "*", such as "Customer Name*". Optional
    // columns may be absent and then read as empty strings.
    if (CustomerCsvSchema.columns.filter { it.endsWith("*") }.any { it !in columnIndexes }) return null
    // rowId is index + 1 over all rows after the header, counted before blank rows are skipped.
    // For example, rows A, blank, B get the ids 1 and 3.
    return rows.drop(1).mapIndexedNotNull { index, row ->
        fun value(column: String) = columnIndexes[column]?.let { row.getOrNull(it) }.orEmpty().trim()
        // Blank lines (a trailing newline, an empty row in a spreadsheet) are not customers.
        if (row.all { it.isBlank() }) return@mapIndexedNotNull null
        val name = value("Customer Name*")
        // Only digits are kept, so "+1" becomes "1" and "(555) 123-4567" becomes "5551234567". The
        // checks below see these cleaned values.
        val countryCode = value("Country Code*").filter { it.isDigit() }
        val phoneNumber = value("Mobile Number*").filter { it.isDigit() }
        val email = value("Email Address")
        // customerType can be null, which toCustomer handles. The same value goes to
        // validationErrors.
        val customerType = CustomerCsvSchema.customerType(value("Customer Type*"))
        val idNumber = value("ID Number").ifEmpty { null }
        val taxVatNumber = value("Tax / VAT Number").ifEmpty { null }
        // E-mail validity is passed as a Boolean. An empty e-mail counts as valid because the
        // column is optional.
        CustomerItemCsv(
            rowId = index + 1,
            name = name,
            countryCode = countryCode,
            phoneNumber = phoneNumber,
            emailAddress = email,
            customerType = customerType,
            address = value("Address").ifEmpty { null },
            idNumber = idNumber,
            taxVatNumber = taxVatNumber,
            validationErrors = CustomerCsvSchema.validationErrors(
                name, countryCode, phoneNumber, email.isEmpty() || Regexs.EMAIL.matches(email),
                customerType, idNumber, taxVatNumber
            )
        )
    }
}

/**
 * Flags every row whose e-mail appears twice in the file or is in [existingEmails] (lower case).
 */
fun List<CustomerItemCsv>.markDuplicatedEmails(existingEmails: Set<String>): List<CustomerItemCsv> {
    // The comparison ignores case, and blank e-mails are dropped, so two rows without an e-mail
    // are never flagged against each other.
    val emails = map { it.emailAddress.lowercase() }.filter { it.isNotEmpty() }
    // existingEmails is added as given, so its entries must already be lower case to match.
    val duplicated = emails.groupingBy { it }.eachCount().filterValues { it > 1 }.keys + existingEmails
    return map { row ->
        if (row.emailAddress.lowercase() in duplicated) {
            // distinct() stops the error from being listed twice when the function runs again on
            // rows it has already marked.
            row.copy(validationErrors = (row.validationErrors + CustomerCsvValidationError.EMAIL_ALREADY_EXISTS).distinct())
        } else row
    }
}

/**
 * A row with no type becomes INDIVIDUAL, and an empty e-mail becomes null. The store id comes from
 * the caller, not from the file.
 */
fun CustomerItemCsv.toCustomer(storeId: Int) = Customer(
    storeId = storeId,
    name = name,
    phoneCode = countryCode,
    phoneNumber = phoneNumber,
    email = emailAddress.ifEmpty { null },
    customerType = customerType ?: CustomerType.INDIVIDUAL,
    address = address,
    individualIdNo = idNumber,
    businessVatNo = taxVatNumber,
)

/** One line naming every problem of an imported row. */
fun customerCsvValidationErrorsText(validationErrors: List<CustomerCsvValidationError>): String =
    validationErrors.joinToString(", ") {
        // The when is exhaustive over the error enum, so a new error will not compile until it
        // gets a message here.
        when (it) {
            CustomerCsvValidationError.NAME_REQUIRED -> "Customer name is required"
            CustomerCsvValidationError.COUNTRY_CODE_REQUIRED -> "Country code is required"
            CustomerCsvValidationError.PHONE_NUMBER_INVALID -> "Mobile number must have 7 to 15 digits"
            CustomerCsvValidationError.EMAIL_INVALID -> "Invalid email address"
            CustomerCsvValidationError.CUSTOMER_TYPE_INVALID -> "Customer type must be Individual or Business"
            CustomerCsvValidationError.ID_NUMBER_REQUIRED -> "ID number is required"
            CustomerCsvValidationError.TAX_VAT_NUMBER_REQUIRED -> "Tax / VAT number is required"
            CustomerCsvValidationError.EMAIL_ALREADY_EXISTS -> "Email already exists"
        }
    }
