/*
 * Shows one of four screen composables for the diagnostic model, chosen by the type of its current
 * `state`. Each Decompose value on the model is turned into Compose state, so a change recomposes
 * this function and the branch is chosen again. The screenshot, unsupported-device messages,
 * external tests and summary come from separate values rather than from the state object, so they
 * can update without a state change. User actions from the screens reach the model's handlers
 * inside coroutines launched from one scope tied to the composition.
 */
package com.ralrovio.checkin.device.diagnostic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.device.uiComposables.screens.FinishedScreenComposable
import com.ralrovio.checkin.device.uiComposables.screens.LoadedScreenComposable
import com.ralrovio.checkin.device.uiComposables.screens.LoadingScreenComposable
import com.ralrovio.checkin.device.uiComposables.screens.VerificationScreenComposable
import kotlinx.coroutines.launch

@Composable
internal fun DeviceDiagnosticComponent.Model.DeviceDiagnosticComposable() {

    // This scope is kept across recompositions and is cancelled when this composable leaves the
    // composition, which also cancels any handler call still running.
    val coroutineScope = rememberCoroutineScope()

    // The local `state` shadows the model's property. Reading `.value` once gives a stable local
    // that smart-casts in each branch below, such as reading `pairingInfo` in Verification.
    val state = state.subscribeAsState().value

    // The latest screenshot string is passed only to the loaded screen.
    val lastSvgString by deviceScreenshotState.subscribeAsState()

    val listMessage by stateDeviceNotSupported.subscribeAsState()

    // This value is passed to the loaded screen as its external tests, while its internal tests
    // come from the Loaded state itself.
    val internalDiagnosticTestsInfoState by externalDiagnosticTestsInfoState.subscribeAsState()

    // Only the Finished branch reads this summary.
    val summary by stateSummary.subscribeAsState()

    // Store name, user name, beta access and mode are fixed values for every screen
    when (state) {

        is DeviceDiagnosticComponent.State.Loading -> LoadingScreenComposable(
            storeName = "Demo Shop",
            fullName = "JOHN SAMPLE",
            isBetaAccess = true,
            currentMode = 1
        )

        is DeviceDiagnosticComponent.State.Verification -> VerificationScreenComposable(
            storeName = "Demo Shop",
            fullName = "JOHN SAMPLE",
            isBetaAccess = true,
            pairingInfo = state.pairingInfo,
            currentMode = 1
        )

        is DeviceDiagnosticComponent.State.Loaded -> LoadedScreenComposable(
            storeName = "Demo Shop",
            userName = "JOHN SAMPLE",
            isBetaAccess = true,
            deviceBasicInfo = state.basicInfo,
            deviceStatusInfo = state.deviceStatusInfo,
            externalDiagnosticsTestsInfo = internalDiagnosticTestsInfoState,
            accountLocksInfo = state.accountLocksInfo,
            batteryInfo = state.batteryInfo,
            partsVerificationInfo = state.partsVerificationInfo,
            internalDiagnosticsTestsInfo = state.internalDiagnosticTestsInfo,
            onChangeManualTests = { values, test, udid ->
                coroutineScope.launch {
                    // Launching lets a non-suspending screen callback start the handler, with all
                    // three arguments passed on unchanged.
                    onChangeManualTests(values, test, udid)
                }
            },
            active = true,
            onFinishTest = { coroutineScope.launch { onFinishTest() } },
            onRefreshTest = { coroutineScope.launch { onRefreshTest() } },
            onRetryTest = { coroutineScope.launch { onRetryTest() } },
            onConfirmErase = { coroutineScope.launch { onConfirmErase(it) } },
            onSetAction = { expected, notSupportAction ->
                coroutineScope.launch {
                    onSetAction(
                        expected,
                        notSupportAction
                    )
                }
            },
            onSetProperty = { expected, observed, managerLockValues ->
                coroutineScope.launch {
                    onSetProperty(
                        expected,
                        observed,
                        managerLockValues
                    )
                }
            },
            mode = 1,
            deviceNotSupported = listMessage,
            screenshot = lastSvgString
        )

        is DeviceDiagnosticComponent.State.Finished -> FinishedScreenComposable(
            summaryState = summary,
            storeName = "Demo Shop",
            userName = "JOHN SAMPLE",
            isBetaAccess = true,
            onRetryTest = { coroutineScope.launch { onRetryTest() } },
            mode = 1
        )
    }
}
