package com.ralrovio.checkin.diagnostic.batch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.progressSemantics
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import com.ralrovio.checkin.diagnostic.views.VendorFormUI

@Composable
fun DiagnosticBatchInformationComponent.Model.DiagnosticBatchInformationComposable() {
    val state by this.state.subscribeAsState()
    // Tracks keyboard focus on the back button so its icon can be highlighted in light gray.
    var backIsFocused by remember { mutableStateOf(false) }
    // The system back action goes to the same onBackPressed as the toolbar button, even when that
    // button is hidden.
    BackHandler(children = { state.onBackPressed() })

    Box(modifier = Modifier.fillMaxSize()) {
        // The title stays blank while loading and otherwise shows state.title, falling back to the
        // default batch title when that is null.
        Scaffold(topBar = {
            TopAppBar(
                modifier = Modifier
                    .background(Amber600)
                    .progressSemantics(),
                navigationIcon = {
                    if (state.backButtonEnable) {
                        // Mouse click, Enter and onClick each route to onBackPressed, so every
                        // input path shares one handler.
                        IconButton(
                            modifier = Modifier
                                .handlerMouseClickable { state.onBackPressed() }
                                .onFocusChanged { backIsFocused = it.hasFocus }
                                .onKeyEvent { keyEvent ->
                                    if (keyEvent.type == KeyEventType.KeyUp && keyEvent.key == Key.Enter) {
                                        // Enter acts only on key-up, so a held key does not repeat
                                        // the back action.
                                        state.onBackPressed()
                                        // Returning true consumes the Enter release, so it is not
                                        // handled again further up.
                                        return@onKeyEvent true
                                    }
                                    // Other keys are left unconsumed for normal focus navigation.
                                    return@onKeyEvent false
                                },
                            onClick = { state.onBackPressed() },
                            content = {
                                Icon(
                                    modifier = Modifier.background(
                                        color = if (backIsFocused) Color.LightGray else Amber600,
                                        shape = CircleShape
                                    ),
                                    imageVector = Icons.Default.ArrowBack,
                                    tint = Color.White,
                                    contentDescription = stringResource(id = MPR.string.back)
                                )
                            }
                        )
                    }
                },
                title = {
                    Row(
                        modifier = Modifier.wrapContentHeight().fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        content = {
                            Text(
                                text = if (state.isLoadingState) "" else state.title ?: stringResource(MPR.string.diagnostic_batch_title),
                                style = MaterialTheme.typography.h6.copy(
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold
                                )
                            )
                        }
                    )
                },
                elevation = 0.dp
            )
        }, content = {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Sections render top to bottom in this order, 16.dp apart, each reading the same
                // state snapshot.
                DiagnosticBatchTrainer(this@DiagnosticBatchInformationComposable, state)
                DiagnosticBatchDate(this@DiagnosticBatchInformationComposable, state)
                DiagnosticBatchTime(this@DiagnosticBatchInformationComposable, state)
                DiagnosticBatchLocation(this@DiagnosticBatchInformationComposable, state)
                // The callbacks are remembered against this model, so the same lambda instances
                // are reused across recompositions until the model changes.
                VendorSearchUI(
                    onValueChange = remember(this@DiagnosticBatchInformationComposable) { { value -> onVendorValueChange(value) } },
                    onSelectIndex = remember(this@DiagnosticBatchInformationComposable) { { index -> setSelectVendor(index) } },
                    onSelectItem = remember(this@DiagnosticBatchInformationComposable) {
                        { item ->
                            onSelectVendor(item)
                            // Return focus to the vendor text field once an item is picked
                            state.textFieldFocusRequester.requestFocus()
                        }
                    }
                )
                // Email and phone validation results go back to the model through onEmailError and
                // onPhoneError.
                VendorFormUI(
                    vendor = state.vendor,
                    onEmailStatusChange = remember(this@DiagnosticBatchInformationComposable) { { status -> onEmailError(status) } },
                    onPhoneStatusChange = remember(this@DiagnosticBatchInformationComposable) { { status -> onPhoneError(status) } },
                    onVendorUpdate = remember(this@DiagnosticBatchInformationComposable) { { vendor -> onVendorUpdate(vendor) } }
                )
                DiagnosticBatchSubmitBtn(this@DiagnosticBatchInformationComposable, state)
            }
        })
        // Drawn after the Scaffold in the same Box, so it stacks above the whole screen. It shares
        // the isLoadingState flag that blanks the title.
        CheckinLoadingAlert(isVisible = state.isLoadingState)

    }

}
