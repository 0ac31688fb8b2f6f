/*
 * Renders the Android diagnostic flow. AndroidComposable draws whichever child is active in the
 * component's stack. AndroidEraseComposable lays a bottom-centred control column over the phone's
 * test screen, and that column shows either the Erase button or the factory-reset progress bar,
 * depending on the test state.
 */
package com.ralrovio.checkin.diagnostic.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.Children
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.checkIn.test.CheckInTestAndroidComponent
import com.ralrovio.checkin.checkIn.test.CheckInTestAndroidComposable
import dev.icerock.moko.resources.compose.stringResource

/** The Android data-erasure flow: shows the current step of the component's child stack. */
@Composable
fun AndroidComposable(model: AndroidComponent.Model) {
    // Each child instance is itself a composable lambda, so invoking it draws that step's screen.
    Children(model.child) { it.instance() }
}

/** The read phone's step of the erasure flow: its test screen, and Erase (the factory reset) with its progress. */
@Composable
internal fun AndroidEraseComposable(model: CheckInTestAndroidComponent.Model) {
    // Delegated read of the test state, so any change to it recomposes this function.
    val test by model.testState.subscribeAsState()
    Box(Modifier.fillMaxSize()) {
        // Declared first in the Box, so the control column below is drawn on top of the test
        // screen.
        CheckInTestAndroidComposable(model)
        Column(
            Modifier.align(Alignment.BottomCenter).padding(bottom = 120.dp).width(320.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The progress value runs from 0 to 100 and is scaled to the indicator's 0 to 1 range,
            // so 45 becomes 0.45. Once the reset starts, the bar replaces the button, and the
            // button is disabled while loading.
            if (test.factoryResetStarted) LinearProgressIndicator(progress = test.factoryResetProgress / 100f)
            else ThemeButton(onClick = model::onFactoryReset, text = stringResource(MR.strings.erase), enabled = !test.loading)
        }
    }
}
