package com.ralrovio.checkin.base.user.uiControls

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable

// Helper functions for the report bug popup: one stores the inquiry text and derives whether
// submitting is allowed, and one re-invokes the popup when its recompose scope is restarted.

private fun updateInquiry(
    inquireText: MutableState<String>,
    allowSubmit: MutableState<Boolean>,
    it: String,
) {
    inquireText.value = it
    // Text of only whitespace counts as blank, so it keeps submitting disabled.
    allowSubmit.value = it.isNotBlank()
}

@Composable
private fun recomposeReportBugPopup(
    show: Boolean,
    onContact: ((String) -> Unit),
    onDismissRequest: () -> Unit,
    changed: Int,
    composer: Composer?,
    force: Int
) {
    // Setting the lowest bit of changed makes the restarted popup recompose rather than skip.
    ReportBugPopup(show, onContact, onDismissRequest)
}
