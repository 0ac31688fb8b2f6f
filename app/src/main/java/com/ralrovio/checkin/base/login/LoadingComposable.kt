/*
 * Shows the loading screen for a LoadingComponent model, switching between a spinner and a retry
 * button according to its isError state.
 */
package com.ralrovio.checkin.base.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.ThemeButton
import dev.icerock.moko.resources.compose.stringResource

/** Spinner while the saved sign-in is checked; after a failed check, a retry button instead. */
@Composable
fun LoadingComponent.Model.LoadingComposable() {
    // The right-hand state is the model's Value, read before the local of the same name exists;
    // subscribeAsState recomposes on every new value.
    val state by state.subscribeAsState()
    if (!state.isError) return LoadingComposableUI()
    Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
        ThemeButton(onClick = { onRetry() }, text = stringResource(MR.strings.retry))
    }
}
