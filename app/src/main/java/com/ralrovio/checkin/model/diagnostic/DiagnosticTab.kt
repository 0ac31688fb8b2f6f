/*
 * Fixed set of four tab choices, whose ordinals follow declaration order starting with
 * TESTING_MODE.
 */
package com.ralrovio.checkin.model.diagnostic

enum class DiagnosticTab {
    TESTING_MODE,
    TESTING_REPORT,
    SUMMARY,
    BATCH_INFORMATION,
}
