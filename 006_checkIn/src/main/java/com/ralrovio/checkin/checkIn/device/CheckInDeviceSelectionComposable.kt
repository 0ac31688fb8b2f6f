package com.ralrovio.checkin.checkIn.device

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.FileChooserDialog
import com.ralrovio.checkin.base.compose.ListWithScrollBarComposable
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.SaveDialog
import com.ralrovio.checkin.base.uiControls.AlertContentComposable
import com.ralrovio.checkin.base.uiControls.IconButtonV2Composable
import com.ralrovio.checkin.base.uiControls.InformationButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.customer.CustomerCardComposable
import com.ralrovio.checkin.customer.CustomerSearchUI_v2
import com.ralrovio.checkin.inventory.table.HorizontalDivider
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

// Device selection screen: customer and contact selection on the left,
// device selection on the right, plus the import popup, the contact alert
// and the file dialogs.
@Composable
fun CheckInDeviceSelectionComponent.Model.CheckInDeviceSelectionComposable() {
    // Every change to the model's state value recomposes the whole screen.
    val state by this.state.subscribeAsState()
    // While this is true, both bottom buttons are disabled. Each of their click handlers sets it
    // back to false.
    var backIsFocused by remember { mutableStateOf(false) }
    // This scope is tied to the composition and is cancelled when the composable leaves it.
    val coroutineScope = rememberCoroutineScope()

    // The import popup grows when imported items or an invalid-file message are shown
    val importModalHeight = if (state.importCustomerItems.isNotEmpty()) {
        791.dp
    } else if (state.invalidImportFile) {
        526.dp
    } else {
        415.dp
    }
    // Width depends only on imported items, so an invalid-file popup stays at the narrow 629dp.
    val importModalWidth = if (state.importCustomerItems.isNotEmpty()) 1150.dp else 629.dp

    val customerDropdownOpen = remember { mutableStateOf(false) }
    // The contact dropdown starts open. It is closed only while the customer dropdown is open.
    val contactDropdownOpen = remember { mutableStateOf(true) }
    val closeContactDropdown = remember { mutableStateOf(true) }
    // With indication set to null, background taps show no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    Row(
        Modifier
            .fillMaxSize()
            .clickable(interactionSource = interactionSource, indication = null) {
                // Any tap on the screen background sets this flag. Taps already consumed by a
                // child clickable never reach this handler.
                closeContactDropdown.value = true
            }
    ) {
        // SpaceBetween pushes the Cancel/Continue bar to the bottom of the 470dp panel, below the
        // fixed-height content.
        Column(
            Modifier
                .width(470.dp)
                .background(Color.White)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            Row {
                Column(Modifier.fillMaxWidth()) {
                    // The header is keyed on state.customer.id, while the card below is keyed on
                    // state.customerId. The two fields have to agree for the header and the card
                    // to match.
                    if (state.customer.id > 0) {
                        Row(
                            Modifier
                                .padding(top = 45.dp, start = 53.dp, end = 36.dp)
                                .defaultMinSize(minHeight = 90.dp)
                        ) {
                            Text(
                                text = stringResource(MR.strings.checkins_device_selection_should_contact),
                                color = Color(0xFF434343),
                                fontFamily = Roboto.bold,
                                fontSize = 33.sp,
                                lineHeight = 30.sp,
                                fontWeight = FontWeight.Bold,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                        Row(
                            Modifier
                                .padding(start = 53.dp, end = 45.dp, bottom = 20.dp)
                                .height(20.dp)
                        ) {
                            Column {
                                Text(
                                    text = stringResource(MR.strings.checkins_device_selection_select_contact),
                                    color = Color(0xFF777777),
                                    fontFamily = Roboto.light,
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.W400
                                )
                            }
                            Spacer(Modifier.width(2.dp))
                            // The 24dp box centres the 15dp information icon vertically beside the
                            // 20dp-high subtitle row.
                            Column(
                                Modifier.size(24.dp),
                                verticalArrangement = Arrangement.Center
                            ) {
                                InformationButton(
                                    text = stringResource(MR.strings.checkins_device_selection_person_contacted),
                                    visible = true,
                                    textStyle = TextStyle(
                                        color = Color(0xFF434343),
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight.W400,
                                        fontFamily = Roboto.regular,
                                        letterSpacing = (-0.084).sp,
                                        lineHeight = 10.sp
                                    ),
                                    iconSize = 15.dp
                                )
                            }
                        }
                    } else {
                        Row(
                            Modifier
                                .padding(start = 53.dp, top = 45.dp, end = 36.dp, bottom = 5.dp)
                                .defaultMinSize(minHeight = 90.dp)
                        ) {
                            Text(
                                text = stringResource(MR.strings.checkins_device_selection_title),
                                color = Color(0xFF434343),
                                fontFamily = Roboto.bold,
                                fontSize = 33.sp,
                                lineHeight = 40.sp,
                                fontWeight = FontWeight.Bold,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                        Row(
                            Modifier
                                .padding(start = 53.dp, end = 45.dp, bottom = 20.dp)
                                .height(20.dp)
                        ) {
                            Text(
                                text = stringResource(MR.strings.checkins_device_selection_subtitle),
                                color = Color(0xFF777777),
                                fontFamily = Roboto.light,
                                fontSize = 19.sp,
                                fontWeight = FontWeight.W400
                            )
                        }
                    }

                    // The content area has a fixed 720dp height, so the bottom bar stays in place
                    // whether the card, the list or the form is shown.
                    Row(
                        Modifier
                            .padding(start = 53.dp, end = 59.dp)
                            .height(720.dp)
                    ) {
                        Column {
                            // This column has three modes. With the form hidden and a customer
                            // chosen, it shows that customer's card. With the form hidden and no
                            // customer, it shows search and the customer list. With the form
                            // shown, it shows the new-customer section.
                            if (!state.showCustomerForm) {
                                if (state.customerId > 0) {
                                    Spacer(Modifier.height(20.dp))
                                    // Both the edit and change callbacks reopen the contact
                                    // dropdown. The dropdown callback keeps the customer and
                                    // contact dropdowns mutually exclusive: opening one closes the
                                    // other.
                                    CustomerCardComposable(
                                        state.customer,
                                        false,
                                        {
                                            setCustomerFormState(true)
                                            contactDropdownOpen.value = true
                                        },
                                        {
                                            onChangeCustomer()
                                            contactDropdownOpen.value = true
                                        },
                                        onDropdownChange = {
                                            customerDropdownOpen.value = it
                                            contactDropdownOpen.value = !it
                                        }
                                    )
                                    Row(
                                        Modifier
                                            .height(190.dp)
                                            .width(378.dp)
                                            .padding(top = 32.dp)
                                    ) {
                                    }
                                    Row(Modifier.padding(start = 20.dp, top = 25.dp)) {
                                    }
                                } else {
                                    // Every search input change is passed straight to
                                    // onSearchCustomers.
                                    CustomerSearchUI_v2 { onSearchCustomers(it) }
                                    Row(
                                        Modifier
                                            .fillMaxWidth()
                                            .padding(top = 36.dp, bottom = 19.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Column(Modifier.width(160.dp)) {
                                            Text(
                                                text = stringResource(MR.strings.checkins_device_selection_select_customer),
                                                color = Color(0xFF434343),
                                                fontFamily = Roboto.regular,
                                                fontSize = 17.sp,
                                                lineHeight = 20.sp,
                                                fontWeight = FontWeight(500),
                                                letterSpacing = (-0.4).sp
                                            )
                                        }
                                        Column {
                                            ThemeButton(
                                                text = stringResource(MR.strings.checkins_device_selection_add_new_customer),
                                                enabled = true,
                                                height = 32.dp,
                                                textStyle = TextStyle(
                                                    fontSize = 13.sp,
                                                    letterSpacing = (-0.2).sp,
                                                    lineHeight = 5.sp
                                                ),
                                                cornerRadius = 10.dp,
                                                onClick = {
                                                    onChangeCustomer()
                                                    setCustomerFormState(true)
                                                }
                                            )
                                        }
                                        Column(
                                            Modifier.padding(start = 10.dp),
                                            verticalArrangement = Arrangement.Center,
                                            horizontalAlignment = Alignment.CenterHorizontally
                                        ) {
                                            // Opens the import popup, whose size then follows the
                                            // import state computed above.
                                            IconButtonV2Composable(
                                                "icons/import.svg",
                                                "icons/import.svg",
                                                "",
                                                30.dp,
                                                30.dp,
                                                isSelected = false,
                                                shape = RoundedCornerShape(9.dp),
                                                onClick = { showImportModal(true) }
                                            )
                                        }
                                    }
                                    Row {
                                        HorizontalDivider()
                                    }
                                    Spacer(Modifier.height(10.dp))
                                    // Loading takes precedence over results, so stale filtered
                                    // customers are never shown during a reload.
                                    if (state.loadingCustomers) {
                                        // Placeholder cards while the customers load
                                        Column(
                                            Modifier.fillMaxHeight(),
                                            verticalArrangement = Arrangement.Center,
                                            horizontalAlignment = Alignment.CenterHorizontally
                                        ) {
                                            // Each of the five placeholders has 10dp above and
                                            // 10dp below, giving 20dp between cards and 10dp at
                                            // each end.
                                            for (i in 0 until 5) {
                                                Spacer(Modifier.height(10.dp))
                                                Card(
                                                    shape = RoundedCornerShape(12.dp),
                                                    backgroundColor = Color.Transparent,
                                                    elevation = 0.dp
                                                ) {
                                                    Spacer(Modifier.fillMaxWidth())
                                                }
                                                Spacer(Modifier.height(10.dp))
                                            }
                                        }
                                    } else if (state.customersFiltered.isNotEmpty()) {
                                        // The list is re-sorted by name on every recomposition,
                                        // but the load-more offset uses the size of the unsorted
                                        // filtered list. Sorting never changes the size, so with
                                        // 40 customers loaded the next page is asked for from
                                        // offset 40.
                                        ListWithScrollBarComposable(
                                            state.customersFiltered.sortedBy { it.name },
                                            { loadMoreCustomers(state.customersFiltered.size) }
                                        ) { _, customer ->
                                            Text(
                                                text = "${customer.name}",
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .clickable { onSelectCustomer(customer) }
                                            )
                                        }
                                    } else {
                                        // Shown when no customer matches the search
                                        Column(
                                            Modifier
                                                .height(108.dp)
                                                .width(358.dp)
                                        ) {
                                            Surface(
                                                Modifier.fillMaxSize(),
                                                shape = RoundedCornerShape(13.dp),
                                                color = Color(0xFFF7F8FC),
                                                border = BorderStroke(1.dp, Color(0xFFF0F2F8)),
                                                elevation = 0.dp
                                            ) {
                                                Spacer(Modifier.fillMaxSize())
                                            }
                                        }
                                    }
                                }
                            } else {
                                Row(Modifier.padding(top = 100.dp, end = 10.dp, bottom = 30.dp)) {
                                    Text(
                                        text = stringResource(MR.strings.checkins_device_selection_new_customer_info),
                                        color = Color(0xFF434343),
                                        fontFamily = Roboto.bold,
                                        fontSize = 20.sp,
                                        lineHeight = 23.sp,
                                        fontWeight = FontWeight(500),
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                                Row {
                                    ToggleComposable(true) {
                                        ThemeButton(
                                            text = stringResource(MR.strings.checkins_device_selection_new_customer_info),
                                            enabled = !state.loadingCustomers,
                                            onClick = { setCustomerFormState(!state.showCustomerForm) }
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The bar is taller once a customer is chosen (95dp instead of 76dp), matching the
            // taller contact header above.
            Row(
                Modifier
                    .padding(start = 52.dp, end = 40.dp)
                    .height(if (state.customer.id > 0) 95.dp else 76.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                    ) {
                        // Only one of Cancel or Continue is composed at a time. Each fades in from
                        // alpha 0.1 when its branch is entered.
                        if (state.showCustomerForm) {
                            AnimatedVisibility(
                                visible = true,
                                enter = fadeIn(initialAlpha = 0.1f),
                                exit = fadeOut(tween(250))
                            ) {
                                // Cancel stays disabled while customers load, so the form cannot
                                // close in the middle of a load. It resets backIsFocused before
                                // closing the form.
                                ThemeButton(
                                    text = stringResource(MR.strings.checkins_device_selection_cancel),
                                    enabled = !backIsFocused && !state.loadingCustomers,
                                    onClick = {
                                        backIsFocused = false
                                        setCustomerFormState(false)
                                    }
                                )
                            }
                        } else {
                            AnimatedVisibility(
                                visible = true,
                                enter = fadeIn(initialAlpha = 0.1f),
                                exit = fadeOut(tween(250))
                            ) {
                                // Continue needs a chosen customer (customerId above zero) and is
                                // disabled while backIsFocused is true.
                                ThemeButton(
                                    text = stringResource(MR.strings.checkins_device_selection_continue),
                                    enabled = state.customerId > 0 && !backIsFocused,
                                    onClick = {
                                        backIsFocused = false
                                        onChangeCustomer()
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }

        // Divider between the customer panel and the device panel
        Column(
            Modifier
                .width(2.dp)
                .fillMaxHeight()
                .background(Color(0xFFC4C4C4))
        ) {
        }

        // The device panel takes the width left over after the 470dp customer panel and the 2dp
        // divider.
        Column {
            // The driver install runs in the composition's scope, so the click handler returns at
            // once, and the install is cancelled if this screen leaves composition.
            SelectDeviceScreen(this@CheckInDeviceSelectionComposable, state.showDriversNotInstalled) {
                coroutineScope.launch {
                    installDrivers()
                }
            }
        }
    }

    // The popup ignores outside taps and back requests. It closes only through the Cancel button
    // calling showImportModal(false).
    PopupUI(
        show = state.showImportModal,
        onDismissRequest = {},
        height = importModalHeight,
        width = importModalWidth
    ) {
        ThemeButton(
            text = stringResource(MR.strings.checkins_device_selection_cancel),
            enabled = true,
            onClick = { showImportModal(false) }
        )
    }

    // Confirm passes true and cancel passes false, so the model can tell skipping from going back.
    if (state.showContactFormAlert) {
        AlertContentComposable(
            icon = "icons/bell-ring-hover.svg",
            title = stringResource(MR.strings.checkins_device_selection_contact_alert_title),
            subtitle = stringResource(MR.strings.checkins_device_selection_contact_alert_subtitle),
            width = 330.dp,
            height = 483.dp,
            confirmText = stringResource(MR.strings.checkins_device_selection_continue),
            cancelText = stringResource(MR.strings.checkins_device_selection_cancel),
            buttonHeight = 37.dp,
            iconSize = 20.dp,
            onCancel = { onSkipContactAlert(false) },
            showConfirm = true,
            onConfirm = { onSkipContactAlert(true) },
            showClose = false,
            showCancel = true
        ) {
            Spacer(Modifier.height(20.dp))
        }
    }

    // The chooser is shown for as long as the showImportDialog flag stays set in state.
    if (state.showImportDialog) {
        // Only .csv files are offered. Whatever the dialog returns on close is handed to
        // onImportFiles.
        FileChooserDialog(listOf(".csv"), onCloseRequest = { onImportFiles(it) })
    }

    if (state.showDownloadDialog) {
        // The save dialog receives the template file name from state. The directory and name it
        // reports are passed to downloadTemplate.
        SaveDialog(state.templateFileName) { directory, fileName ->
            downloadTemplate(directory, fileName)
        }
    }
}
