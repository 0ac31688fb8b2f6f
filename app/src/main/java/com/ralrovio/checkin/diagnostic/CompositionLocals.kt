/*
 * Declares static composition locals for the vendor and diagnostic repositories. Reading either
 * one without an enclosing provider throws IllegalStateException through error.
 */
package com.ralrovio.checkin.diagnostic

import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository
import com.ralrovio.checkin.repository.diagnostic.VendorRepository

val LocalVendorRepository = staticCompositionLocalOf<VendorRepository> {
    error("Not Provided")
}

val LocalDiagnosticRepository = staticCompositionLocalOf<DiagnosticRepository> {
    error("Not Provided")
}
