/*
 * Names two resource kinds, each with a dbValue string identical to its own name.
 */
package com.ralrovio.checkin.server.model.organization

enum class DiagnosticCreditResourceType(val dbValue: String) {
    STORE("STORE"),
    ORGANIZATION("ORGANIZATION")
}
