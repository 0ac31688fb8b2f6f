package com.ralrovio.checkin.dashboard

import androidx.compose.runtime.Composable
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI

// Content shown for the dashboard's loading state.
internal val loadingDashboardContent: @Composable (LoadingDashboardComponent) -> Unit = { _: LoadingDashboardComponent ->
    LoadingComposableUI()
}
