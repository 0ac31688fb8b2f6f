package com.ralrovio.checkin.diagnostic.views

import androidx.compose.runtime.Composable
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI

/** Shown while the diagnostic screen finds out which of its screens to open. */
@Composable
fun DiagnosticSkeletonComposable() {
    LoadingComposableUI()
}
