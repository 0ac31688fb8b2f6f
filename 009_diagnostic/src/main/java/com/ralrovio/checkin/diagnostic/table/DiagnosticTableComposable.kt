package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.skeletons.TableSkeletonComposable
import com.ralrovio.checkin.base.uiControls.AlertContentComposable
import com.ralrovio.checkin.base.uiControls.appleDriversInstalledAlert
import com.ralrovio.checkin.base.uiControls.appleDriversNotInstalledAlert
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.base.uiControls.TableComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.diagnostic.testing.verticalDivider
import com.ralrovio.checkin.model.TableButtonAdd
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/**
 * Renders the whole diagnostic table screen from the model's state. While state.loading is true
 * only the skeleton is drawn, but the factory-reset and Wi-Fi alerts at the end sit outside that
 * branch and can still appear over the skeleton.
 */
@Composable
@Suppress("LongMethod")
fun DiagnosticTableComponent.Model.DiagnosticTableComposable() {
    val state by this.state.subscribeAsState()
    var showRocket by remember { mutableStateOf(false) }
    var showEditGrade by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    val showDateContent = mutableStateOf(true)
    val showStatusContent = mutableStateOf(true)
    val coroutineScope = rememberCoroutineScope()
    val showDriversInstalledSuccess = remember { mutableStateOf(false) }
    // remember has no key, so both holders take state.wifiSsid and state.wifiPassword only on
    // first composition. Later state changes do not overwrite what the user has typed into the
    // Wi-Fi alert.
    val wifiSsid = remember { mutableStateOf(state.wifiSsid) }
    val wifiPassword = remember { mutableStateOf(state.wifiPassword) }

    // Everything inside this else branch, including the popups and the driver alerts, is absent
    // while loading.
    if (state.loading) {
        TableSkeletonComposable()
    } else {
        // The rocket placeholder is shown while there are only a few batches
        showRocket = state.deviceBatches.size <= 4
        // A tap anywhere on the screen background closes the date and status content and the grade
        // editor, and calls setUpdatingDeviceGrade(0). indication = null keeps that tap from
        // drawing a ripple over the whole screen.
        Box(
            modifier = Modifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        showDateContent.value = false
                        showStatusContent.value = false
                        showEditGrade = false
                        setUpdatingDeviceGrade(0)
                    },
                ),
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 200.dp)
                        .fillMaxWidth()
                        .padding(start = 50.dp, top = 45.dp, end = 36.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(
                        modifier = Modifier.width(360.dp),
                    ) {
                        Row(
                            modifier = Modifier.padding(
                                bottom = 5.dp,
                            ),
                        ) {
                            Text(
                                text = stringResource(MR.strings.diagnostic_table_processed),
                                color = Color(0xFF434343),
                                fontSize = 32.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = Roboto.bold,
                            )
                        }
                        Row {
                            Text(
                                text = stringResource(MR.strings.diagnostic_table_processed_subtitle),
                                color = Color(0xFF777777),
                                fontSize = 20.sp,
                                fontFamily = Roboto.light,
                                fontWeight = FontWeight(400),
                                lineHeight = 25.sp,
                            )
                        }
                    }
                    Column(
                        modifier = Modifier.width(360.dp),
                        horizontalAlignment = Alignment.End,
                    ) {
                        Row {
                            Column {
                                diagnosticCreditComposable(
                                    credits = state.actualDiagnosticCredits,
                                    onClick = {
                                        onCreditsClick(!state.showCreditsModal)
                                    },
                                )
                            }
                            Spacer(modifier = Modifier.width(21.dp))
                            Column(
                                modifier = Modifier
                                    .height(56.dp)
                                    .padding(top = 9.dp, bottom = 9.dp),
                            ) {
                                verticalDivider()
                            }
                        }
                    }
                    Column {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(
                                modifier = Modifier.padding(end = 290.dp),
                            ) {
                                SearchBarComposable(
                                    width = 439.dp,
                                    placeholder = stringResource(MR.strings.diagnostic_table_search),
                                    onClearFilter = { onClearFilter() },
                                ) {
                                    onFilterChanged(this@DiagnosticTableComposable, it)
                                }
                            }
                        }
                    }
                }
                // The weights split the height left after the header between table and footer 9:1.
                // For example, 500dp remaining gives 450dp to the table and 50dp to the footer.
                Row(
                    modifier = Modifier
                        .weight(9f)
                        .fillMaxWidth()
                        .padding(start = 50.dp, top = 40.dp, end = 50.dp, bottom = 0.dp),
                ) {
                    // The table receives a copy sorted newest-first by created, not the order held
                    // in state.deviceBatches. The sort runs again on every recomposition.
                    TableComposable(
                        columns = state.columns,
                        items = state.deviceBatches.sortedByDescending { it.created },
                        showAddButton = true,
                        showFilter = false,
                        paginated = true,
                        buttonAdd = TableButtonAdd(
                            stringResource(MR.strings.diagnostic_table_table_add),
                            { onAddDiagnostic() },
                            "images/package.png",
                        ),
                        onBatchChanged = { index, batch ->
                            onBatchChanged(this@DiagnosticTableComposable, index, batch)
                        },
                        onEditClick = {
                            showEditGrade = !showEditGrade
                        },
                        onClearFilter = {
                            onClearFilter()
                        },
                        onFetchMore = {
                            onFetchMoreItems()
                        },
                        onColumnsChanged = {
                            onColumnsChanged(this@DiagnosticTableComposable, it)
                        },
                        emptyContent = {
                            tableBody(this@DiagnosticTableComposable, state)
                        },
                    ) { index, batch ->
                        tableRow(this@DiagnosticTableComposable, index, batch)
                    }
                }
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    DiagnosticTableFooter(
                        this@DiagnosticTableComposable,
                        Alignment.CenterVertically,
                        Modifier.fillMaxSize(),
                    )
                }
            }
            // Declared after the main Column inside the same Box, so it is drawn on top of it and
            // anchored to the bottom-right corner.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.End,
            ) {
                // showRocket is true when there are 4 or fewer batches. In that case the 350dp
                // illustration with its prompt text is shown; otherwise only a 120dp mini rocket
                // is.
                if (showRocket) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(end = 50.dp, bottom = 10.dp),
                        horizontalArrangement = Arrangement.End,
                    ) {
                        Box {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalAlignment = Alignment.End,
                            ) {
                                Image(
                                    bitmap = imageResource("images/rocket2.png"),
                                    contentDescription = "trust",
                                    modifier = Modifier.height(350.dp),
                                    contentScale = ContentScale.Fit,
                                )
                            }
                            // Same 350dp height as the image and stacked over it in the Box. The
                            // end and bottom padding place the text inside the illustration rather
                            // than beneath it.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(350.dp)
                                    .padding(end = 154.dp, bottom = 130.dp),
                                verticalArrangement = Arrangement.Bottom,
                                horizontalAlignment = Alignment.End,
                            ) {
                                Row {
                                    Text(
                                        text = stringResource(MR.strings.rocket_lets_get_started),
                                        color = Color(0xFF626FF5),
                                        fontSize = 22.sp,
                                        lineHeight = 29.sp,
                                        fontWeight = FontWeight.W600,
                                        fontFamily = Roboto.regular,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                                Row {
                                    Text(
                                        text = stringResource(MR.strings.rocket_create_your_batches),
                                        color = Color(0xFF999999),
                                        fontSize = 22.sp,
                                        lineHeight = 29.sp,
                                        fontWeight = FontWeight.W500,
                                        fontFamily = Roboto.regular,
                                        overflow = TextOverflow.Ellipsis,
                                        textAlign = TextAlign.End,
                                    )
                                }
                            }
                        }
                    }
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                    ) {
                        Image(
                            bitmap = imageResource("images/mini-rocket.png"),
                            contentDescription = "rocket",
                            modifier = Modifier.size(120.dp),
                            contentScale = ContentScale.Fit,
                        )
                    }
                }
            }
            // The card shares interactionSource with the background Box. Its own clickable takes
            // taps on the card, so those taps request focus and reset the updating grade instead
            // of closing the editor through the Box.
            if (showEditGrade) {
                // Remembered only while the editor is shown; closing it drops this FocusRequester,
                // and reopening creates a new one.
                val focusRequester = remember { mutableStateOf(FocusRequester()) }
                Card(
                    shape = RoundedCornerShape(20.dp),
                    elevation = 10.dp,
                    backgroundColor = Color.White,
                    contentColor = Color.White,
                    modifier = Modifier
                        .width(630.dp)
                        .offset(100.dp, 220.dp)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = {
                                focusRequester.value.requestFocus()
                                setUpdatingDeviceGrade(0)
                            },
                        ),
                ) {
                    gradeCard(focusRequester, interactionSource, this@DiagnosticTableComposable, state)
                }
            }
            // onDismissRequest does nothing, so the credits popup stays open until
            // state.showCreditsModal turns false. It opens and closes through onCreditsClick.
            PopupUI(
                visible = state.showCreditsModal,
                onDismissRequest = {},
                width = 420.dp,
                height = 488.dp,
            ) {
                creditsPopupContent(this@DiagnosticTableComposable, state, this)
            }
            // Same as the credits popup: an outside dismiss does nothing, and visibility follows
            // state.showSucceedSubmit alone.
            PopupUI(
                visible = state.showSucceedSubmit,
                onDismissRequest = {},
                width = 300.dp,
                height = 438.dp,
            ) {
                succeedSubmitPopupContent(this@DiagnosticTableComposable, this)
            }
        }
        if (state.showDriversNotInstalled) {
            // Both callbacks launch in the composition's coroutine scope, so that work is
            // cancelled if this composable leaves composition.
            appleDriversNotInstalledAlert(
                onDismiss = {
                    coroutineScope.launch {
                        onDriversNotInstalled()
                    }
                },
                onConfirm = {
                    coroutineScope.launch {
                        onInstallDrivers()
                        // Set only after onInstallDrivers() returns normally. If it throws or the
                        // scope is cancelled, the success alert is not shown.
                        showDriversInstalledSuccess.value = true
                    }
                },
            )
        }
        // This success flag is local UI state, not model state. Dismissing it clears only the
        // local flag and tells the model nothing.
        if (showDriversInstalledSuccess.value) {
            appleDriversInstalledAlert(onDismiss = { showDriversInstalledSuccess.value = false })
        }
    }
    // Shown whenever state.showFactoryResetResult is true, loading or not. Only onConfirm reports
    // back to the model, through onHideFactoryResetResult().
    if (state.showFactoryResetResult) {
        AlertContentComposable(
            image = "images/success.png",
            showImage = true,
            title = stringResource(MR.strings.diagnostic_android_test_erase_modal_success_alert_title),
            description = stringResource(MR.strings.diagnostic_android_test_erase_modal_success_alert_description),
            cancelText = "",
            onCancel = {},
            confirmText = stringResource(MR.strings.diagnostic_android_test_erase_modal_success_alert_continue),
            onConfirm = {
                onHideFactoryResetResult()
            },
            showConfirmButton = true,
            showCancelButton = true,
            showContent = false,
            loading = false,
            height = 255.dp,
            width = 535.dp,
            elevation = 10.dp,
            confirmButtonWidth = 210.dp,
            cancelButtonWidth = 100.dp,
            confirmButtonHeight = 60.dp,
            cancelButtonHeight = 60.dp,
            cornerRadius = 20.dp,
            buttonCornerRadius = 5.dp,
        ) {}
    }

    // Shown whenever state.showInputWifiAlert is true, loading or not.
    if (state.showInputWifiAlert) {
        AlertContentComposable(
            image = "images/wifi.png",
            showImage = true,
            title = stringResource(AR.strings.skip_wifi_connection_set_up),
            description = stringResource(AR.strings.please_provide_your_wifi_network_information),
            cancelText = stringResource(MR.strings.cancel),
            onCancel = {
                onCancelWifi(wifiSsid, wifiPassword, this, state)
            },
            confirmText = stringResource(MR.strings.save),
            onConfirm = {
                onSetWifi(wifiSsid.value, wifiPassword.value, true)
            },
            confirmEnabled = wifiSsid.value.isNotEmpty() && wifiPassword.value.isNotEmpty(),
            showConfirmButton = true,
            showContent = true,
            loading = false,
            height = if (state.wrongWifiSsidOrWifiPassword) 585.dp else 565.dp,
            width = 505.dp,
            elevation = 10.dp,
            confirmButtonWidth = 210.dp,
            cancelButtonWidth = 210.dp,
            confirmButtonHeight = 60.dp,
            cancelButtonHeight = 60.dp,
            cornerRadius = 20.dp,
            buttonCornerRadius = 5.dp,
            cancelButtonColor = Color.White,
            cancelBorderColor = Color(0xFFC4C4C4),
        ) {
            // The content edits the same holders that the confirm button reads and that
            // onCancelWifi receives.
            wifiAlertContent(wifiSsid, wifiPassword, state)
        }
    }
}
