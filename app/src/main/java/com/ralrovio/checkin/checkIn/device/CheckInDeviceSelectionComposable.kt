/*
 * Builds the check-in device selection screen in Compose. The left panel finds, creates or
 * confirms a customer. The right panel shows device option tiles. A popup imports customers from a
 * CSV file. Each composable reads the component's state through Decompose's subscribeAsState and
 * sends user actions back as Model method calls such as onSelectCustomer, onSelectFormDevice,
 * showImportModal and onImportData; the UI keeps only view flags like hover and dropdown state in
 * remember. The import path runs in this order: showImportModal(true) opens the popup,
 * onOpenImportDialog(true) shows the file chooser, handleCsvFilesSelected parses the first chosen
 * file and hands it to onImportCsv, and the parsed importCustomerItems then switch the popup to
 * its wider list mode. Private helpers near the end wrap model calls, and others draw the content
 * of device tiles and imported rows.
 */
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
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import com.ralrovio.checkin.base.compose.svgResource
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImage
import androidx.compose.foundation.layout.offset
import androidx.compose.material.CircularProgressIndicator
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.LinkButtonComposable
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.server.model.customer.CustomerItemCsv
import androidx.compose.ui.input.pointer.PointerEventType
import com.ralrovio.checkin.base.compose.onPointerEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.customer.customerFormUI
import com.ralrovio.checkin.model.ErrorStatus
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.model.CustomColors
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import com.ralrovio.checkin.base.util.importCsv
import com.ralrovio.checkin.server.model.utils.FileData
import com.ralrovio.checkin.server.model.device.DeviceTypes
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import com.adcentral.client.model.core.CustomerType
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.uiControls.ChipComposable
import com.ralrovio.checkin.base.util.formatPhoneNumber
import com.ralrovio.checkin.customer.customerCsvValidationErrorsText

// Device selection screen: customer and contact selection on the left,
// device selection on the right, plus the import popup, the contact alert
// and the file dialogs.
@Composable
fun CheckInDeviceSelectionComponent.Model.CheckInDeviceSelectionComposable() {
    // subscribeAsState turns the component's observable state into Compose State, so each new
    // state value recomposes this screen. Reading it with `by` means every use of `state` below
    // sees the latest snapshot, not a copy taken once.
    val state by this.state.subscribeAsState()
    // A local view flag, separate from the model. While it is true, both the Cancel and the
    // Continue buttons in the bottom bar are disabled. Their click handlers set it back to false
    // before calling the model.
    var backIsFocused by remember { mutableStateOf(false) }
    // The scope is tied to this composable, so coroutines launched from it, like the driver
    // install started from the device panel, are cancelled when the screen leaves the composition.
    val coroutineScope = rememberCoroutineScope()

    // The import popup grows when imported items or an invalid-file message are shown
    val importModalHeight = if (state.importCustomerItems.isNotEmpty()) {
        791.dp
    } else if (state.invalidImportFile) {
        // This branch is checked only when importCustomerItems is empty, so parsed rows always
        // win. A file that is flagged invalid and still has rows gets the 791.dp height.
        526.dp
    } else {
        415.dp
    }
    // Worked sizes: with parsed rows the popup is 1150.dp by 791.dp; with no rows and an invalid
    // file it is 629.dp by 526.dp; with no rows and no error it is 629.dp by 415.dp. Width checks
    // only the rows, so the invalid-file state keeps the narrow 629.dp.
    val importModalWidth = if (state.importCustomerItems.isNotEmpty()) 1150.dp else 629.dp

    // The two dropdown flags are kept opposite by the card's onDropdownChange callback below, and
    // contactDropdownOpen starts out open. closeContactDropdown starts true and is set to true
    // again by any click on the outer row.
    val customerDropdownOpen = remember { mutableStateOf(false) }
    val contactDropdownOpen = remember { mutableStateOf(true) }
    val closeContactDropdown = remember { mutableStateOf(true) }
    // Remembered so the outer clickable keeps the same interaction source across recompositions.
    // Because it is used with indication = null, a background click shows no ripple or pressed
    // effect.
    val interactionSource = remember { MutableInteractionSource() }

    // The outer row fills the screen. It receives clicks that no child consumes, and such a click
    // only sets closeContactDropdown to true.
    Row(
        Modifier
            .fillMaxSize()
            .clickable(interactionSource = interactionSource, indication = null) {
                closeContactDropdown.value = true
            }
    ) {
        // The left panel has a fixed width of 470.dp. SpaceBetween keeps the header and content
        // block at the top and pushes the bottom button bar to the panel's bottom edge.
        Column(
            Modifier
                .width(470.dp)
                .background(Color.White)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            Row {
                Column(Modifier.fillMaxWidth()) {
                    // The header follows state.customer.id, while the content area below follows
                    // state.customerId. When the customer id is above zero, the contact prompt and
                    // its info button are shown. When it is zero or less, the generic title and
                    // subtitle are shown.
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
                        // This row has a fixed 20.dp height and holds the subtitle, a 2.dp gap and
                        // a 24.dp column. That column centres the information button vertically
                        // against the text.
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
                            Column(
                                Modifier.size(24.dp),
                                verticalArrangement = Arrangement.Center
                            ) {
                                // The button is always visible. Its tooltip text comes from the
                                // person_contacted string in a small 10.sp style, with a 15.dp
                                // icon.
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

                    // The content area is capped at 720.dp tall, so a long customer list scrolls
                    // inside ListWithScrollBarComposable instead of stretching the panel and
                    // pushing the bottom bar off screen.
                    Row(
                        Modifier
                            .padding(start = 53.dp, end = 59.dp)
                            .height(720.dp)
                    ) {
                        Column {
                            // There are three content modes. When showCustomerForm is true, the
                            // new-customer info and toggle are shown. Otherwise, a customerId
                            // above zero shows the chosen customer's card, and a customerId of
                            // zero or less shows the search field and customer list.
                            if (!state.showCustomerForm) {
                                if (state.customerId > 0) {
                                    Spacer(Modifier.height(20.dp))
                                    // The card's positional callbacks run in order. The first
                                    // opens the customer form. The second calls onChangeCustomer.
                                    // Both reopen the contact dropdown, so leaving the card always
                                    // returns the contact dropdown to its open default.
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
                                    // These two empty rows only reserve space. The first is 190.dp
                                    // tall including 32.dp of top padding, and the second adds
                                    // padding below it.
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
                                    // Each search text goes straight to the model's
                                    // onFilterCustomer. The list below renders
                                    // state.customersFiltered. The private top-level
                                    // onFilterCustomer takes two arguments, so this one-argument
                                    // call resolves to the Model member.
                                    CustomerSearchUI_v2 { onFilterCustomer(it) }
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
                                            // The click calls onChangeCustomer before
                                            // setCustomerFormState(true), so the model handles the
                                            // customer change before the form is opened. The
                                            // button stays enabled even while customers are
                                            // loading.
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
                                            // The import icon only sets the modal flag through
                                            // showImportModal(true). The PopupUI at the end of
                                            // this function shows ImportCustomerCsvModal while
                                            // state.showImportModal is true, sized by
                                            // importModalHeight and importModalWidth.
                                            IconButtonV2Composable(
                                                "icons/import.svg",
                                                "icons/import.svg",
                                                "",
                                                30.dp,
                                                30.dp,
                                                shape = RoundedCornerShape(9.dp),
                                                onClick = { showImportModal(true) }
                                            )
                                        }
                                    }
                                    Row {
                                        HorizontalDivider()
                                    }
                                    Spacer(Modifier.height(10.dp))
                                    // While loadingCustomers is true, placeholders replace both
                                    // the list and the empty-result box, even if filtered
                                    // customers already exist. Each of the five placeholder cards
                                    // sits between two 10.dp spacers, so spacing alone takes 5 ×
                                    // 20 = 100.dp.
                                    if (state.loadingCustomers) {
                                        // Placeholder cards while the customers load
                                        Column(
                                            Modifier.fillMaxHeight(),
                                            verticalArrangement = Arrangement.Center,
                                            horizontalAlignment = Alignment.CenterHorizontally
                                        ) {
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
                                        // sortedBy returns a new list ordered by name. It is
                                        // rebuilt on every recomposition and never reorders
                                        // state.customersFiltered itself. fetchCustomers is passed
                                        // as the list's second argument. Tapping a row's text
                                        // calls onSelectCustomer with that customer.
                                        ListWithScrollBarComposable(
                                            state.customersFiltered.sortedBy { it.name },
                                            { fetchCustomers() }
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
                                // With the form flag set, this branch shows the new-customer
                                // heading. It also shows a ToggleComposable-wrapped button that
                                // flips showCustomerForm through setCustomerFormState and is
                                // disabled while customers are loading.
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

            // The bar's height follows the same customer.id check as the header: 95.dp when a
            // customer is loaded, 76.dp otherwise. Its content is vertically centred in that
            // height.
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
                        // Only one of the two buttons exists at a time. An open form shows Cancel.
                        // Otherwise Continue is shown. Switching showCustomerForm swaps the whole
                        // AnimatedVisibility block rather than toggling its visible flag.
                        if (state.showCustomerForm) {
                            AnimatedVisibility(
                                visible = true,
                                enter = fadeIn(initialAlpha = 0.1f),
                                exit = fadeOut(tween(250))
                            ) {
                                // Cancel is disabled while backIsFocused is true or while
                                // customers load. A click clears backIsFocused and then closes the
                                // form through setCustomerFormState(false).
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
                                // disabled while backIsFocused is true. Like the contact alert's
                                // Continue, it goes on with the chosen customer.
                                ThemeButton(
                                    text = stringResource(MR.strings.checkins_device_selection_continue),
                                    enabled = state.customerId > 0 && !backIsFocused,
                                    onClick = {
                                        backIsFocused = false
                                        onSkipContactAlert(true)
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

        Column {
            // The drivers flag comes from state. The install callback launches installDrivers in
            // this screen's coroutine scope and passes this model, the receiver of
            // CheckInDeviceSelectionComposable, as the argument.
            SelectDeviceScreen(state.showDriversNotInstalled) {
                coroutineScope.launch {
                    installDrivers(this@CheckInDeviceSelectionComposable)
                }
            }
        }
    }

    // The popup ignores outside taps and back requests. It closes only through the import modal's
    // own close and Cancel controls.
    PopupUI(
        visible = state.showImportModal,
        onDismissRequest = {},
        height = importModalHeight,
        width = importModalWidth
    ) {
        // The modal subscribes to state on its own. The popup only supplies the size, which is
        // picked from whether rows are loaded or the file is invalid.
        ImportCustomerCsvModal()
    }

    // The contact alert is shown only while state.showContactFormAlert is true. Both buttons call
    // onSkipContactAlert: Cancel passes false and Continue passes true, the same call as the
    // bottom bar's Continue. Its content slot holds only a 20.dp spacer.
    if (state.showContactFormAlert) {
        AlertContentComposable(
            iconPath = "icons/bell-ring-hover.svg",
            title = stringResource(MR.strings.checkins_device_selection_contact_alert_title),
            description = stringResource(MR.strings.checkins_device_selection_contact_alert_subtitle),
            maxWidth = 330.dp,
            maxHeight = 483.dp,
            continueText = stringResource(MR.strings.checkins_device_selection_continue),
            skipText = stringResource(MR.strings.checkins_device_selection_cancel),
            iconSize = 20.dp,
            onSkip = { onSkipContactAlert(false) },
            showContinue = true,
            onContinue = { onSkipContactAlert(true) },
            showSkip = true
        ) {
            Spacer(Modifier.height(20.dp))
        }
    }

    if (state.showImportDialog) {
        // The chooser offers only the .csv extension. Its close result, which may be null or
        // empty, goes to handleCsvFilesSelected. That helper clears the dialog flag in every case,
        // so the chooser does not reopen.
        FileChooserDialog(listOf(".csv"), onCloseRequest = { handleCsvFilesSelected(it) })
    }

    if (state.showDownloadDialog) {
        // The save dialog proposes state.templateFileName as the file name. The chosen directory
        // and name are handed to the model's downloadTemplate, not to the private
        // downloadCsvTemplate helper below.
        SaveDialog(state.templateFileName) { directory, fileName ->
            downloadTemplate(directory, fileName)
        }
    }
}

/**
 * Draws the right-hand panel: a heading with an icon, then the automatic and manual option groups
 * stacked in a Box. It keeps its own state subscription. While uiState.customerId is zero or less,
 * a half-transparent white surface is drawn after the options in the same Box, so it covers them
 * until a customer is chosen.
 */
@Composable
fun CheckInDeviceSelectionComponent.Model.SelectDeviceScreen(
    showDriversNotInstalled:Boolean,
    onInstallDrivers:()->Unit
) {
    val uiState by state.subscribeAsState()
    Row {
        // weight(2f) is the only weight in this Row, and a weight divides space only against
        // weighted siblings, so the column takes the whole width left to the right of the divider.
        Column(modifier = Modifier.weight(2f).fillMaxHeight().background(color = Color.White)) {
            Column(modifier = Modifier.fillMaxSize()){
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Column() {
                        Row(
                            modifier = Modifier.padding(start = 51.57.dp, top = 45.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column() {
                                Image(
                                    painter = svgResource("images/cursor.png"), contentDescription = "",
                                    modifier = Modifier.height(42.dp),
                                    contentScale = ContentScale.FillHeight
                                )
                            }
                            Column() {
                                Text(
                                    text = stringResource(MR.strings.checkins_select_device_what_would_you_like),
                                    fontFamily = Roboto.regular,
                                    color = Color(color = 0xFF434343),
                                    fontSize = 27.sp,
                                    fontWeight = FontWeight(500),
                                    lineHeight = 24.sp,

                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                        Row(modifier = Modifier.padding(start = 102.dp, top = 5.dp)) {
                            Text(
                                text = stringResource(MR.strings.checkins_select_device_what_choose_your_type),
                                color = Color(color = 0xFF777777),
                                fontFamily = Roboto.regular,
                                fontSize = 19.sp,
                                lineHeight = 24.sp,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
                // Box draws children in order, so the overlay added after the option rows is
                // painted on top of them.
                Box {
                    Row(modifier = Modifier.padding(start = 61.dp)) {
                        Column() {
                            Row() {
                                // The install request is forwarded unchanged. AutomaticTestOptions
                                // decides whether the install card appears, based on
                                // showDriversNotInstalled.
                                AutomaticTestOptions(showDriversNotInstalled) { onInstallDrivers() }
                            }
                            Row() {
                                ManualTestOptions()
                            }
                        }
                    }
                    // Half-transparent overlay over the options while no customer is set
                    if (uiState.customerId<=0) {
                        Row() {
                            Surface(
                                modifier = Modifier.fillMaxSize()
                                    .height(711.dp).width(946.dp)
                                    .alpha(0.5f),
                                color = Color.White,
                                contentColor = Color.White
                            ) { }
                        }

                    }
                }
            }


        }

    }

}

/**
 * Draws the automatic option group as a 20.dp rounded surface holding AutomaticTestOptionsContent.
 * Only when showDriversNotInstalled is true, it also draws the drivers install card after the
 * surface in the same Box. The card's offset places it over the surface instead of below it.
 */
@Composable
fun CheckInDeviceSelectionComponent.Model.AutomaticTestOptions(
    showDriversNotInstalled: Boolean,
    onClickInstallDrivers: () -> Unit) {
    Row(modifier = Modifier.padding(top = 73.dp)) {
        Box {
            Surface(
                shape = RoundedCornerShape(20.dp),
                color = Color(0xFFF9F9F9),
                contentColor = Color(0xFFF9F9F9),
                elevation = 0.dp,
            ) {
                AutomaticTestOptionsContent(
                    model = this@AutomaticTestOptions
                )
            }
            // Offered only while the drivers for automatic tests are missing
            if (showDriversNotInstalled) {
                appleDriversInstall(
                    onClick = remember(onClickInstallDrivers) { { onClickInstallDrivers() } }
                )
            }
        }
    }
}

/**
 * Lays out the manual test options as a padded row holding a surface.
 */
@Composable
fun CheckInDeviceSelectionComponent.Model.ManualTestOptions() {
    // The 23.dp top padding spaces this card below the automatic card in the column built by
    // SelectDeviceScreen. The model is passed explicitly because ManualTestOptionsContent is not a
    // Model extension.
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
        modifier = Modifier.padding(top = 23.dp)) {
        Surface(
            color = Color(0xFFF9F9F9),
            shape = RoundedCornerShape(20.dp),
            elevation = (0).dp,
            contentColor = Color(0xFFF9F9F9),
        ) {
            ManualTestOptionsContent(this@ManualTestOptions)
        }
    }
}

// Draws one selectable device option: a clickable surface with a hover-aware inner content,
// and a caption below it.
@Composable
fun DeviceOptionComposable(
    text: String,
    image: String,
    hoverImage: String,
    alpha: Boolean? = false,
    width: Dp = 179.dp,
    height: Dp = 121.dp,
    onClick: () -> Unit
) {

    // Remembered so the focus flag survives recomposition. The hover handlers write it and the
    // image choice reads it.
    val focused = remember { mutableStateOf(false) }
    // With indication = null on the clickable, a press gives no ripple. The hover image swap in
    // deviceOptionContent is the only visual feedback.
    val interactionSource = remember { MutableInteractionSource() }
    Row(modifier = Modifier, horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {
        // The whole surface is the click target and calls onClick once per click. The 8.dp
        // elevation draws a shadow around the rounded tile.
        Surface(
            modifier = Modifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        onClick()
                    }),
            shape = RoundedCornerShape(31.9888.dp),
            color = Color(4294967295),
            contentColor = Color(4294967295),
            elevation = 8.dp
        ) {
            Box(
                modifier = Modifier
                    .size(width = width, height = height)
                    .onFocusChanged { focused.value = it.isFocused },
                contentAlignment = Alignment.Center
            ) {
                // Shows hoverImage while the pointer is over the option, otherwise the plain image,
                // with the alpha badge when requested.
                deviceOptionContent(width, height, focused, alpha, hoverImage, image)
            }
        }
    }

    // The caption row uses the tile's own width, so Arrangement.Center centres the label under the
    // tile. Longer text is cut with an ellipsis.
    Row(
        modifier = Modifier
            .width(width)
            .padding(top = 20.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = text,
            color = Color(4282598211),
            fontSize = 18.sp,
            fontWeight = FontWeight.W500,
            fontFamily = Roboto.regular,
            lineHeight = 21.sp,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Draws the Apple drivers install card, sized and rounded with fixed dimensions;
// its content is made by a separate helper.
@Composable
fun appleDriversInstall(onClick: () -> Unit) {
    // offset moves where the card is drawn, 240.dp right and 30.dp down, without changing the
    // space it takes in layout. That is how it overlaps the automatic options surface placed
    // before it in the caller's Box. The size is fixed at 423.dp by 178.dp.
    Card(
        modifier = Modifier
            .offset(240.dp, 30.dp)
            .width(423.dp)
            .height(178.dp),
        shape = RoundedCornerShape(20.dp)
    ) {
        appleDriversInstallContent(onClick)
    }
}

// The customer CSV import dialog: shows either the drop area for a CSV file
// or the list of parsed customers with their totals and actions.
@Composable
fun CheckInDeviceSelectionComponent.Model.ImportCustomerCsvModal() {
    // The modal keeps its own subscription, so it recomposes when the import state changes even if
    // the popup content is not recomposed from outside.
    val state by this.state.subscribeAsState()

    // The Box overlays two full-size layers: the close-button row pinned to the top end, and the
    // content column centred with 40.dp padding.
    Box {
        Row(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.End,
        ) {
            // Close only calls showImportModal(false). Unlike onImportModalDismiss, it does not
            // call onClearCsvData first.
            IconButtonUI(
                onClick = { showImportModal(false) },
                iconPath = "icons/close_black.svg",
                enabled = true,
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(40.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The mode follows importCustomerItems. An empty list shows the drop area, the
            // invalid-file notice and the template download. A non-empty list shows the rows with
            // their totals. The Cancel and Submit row after this if/else appears in both modes.
            if (state.importCustomerItems.isEmpty()) {
                Row(
                    modifier = Modifier
                        .height(177.02.dp)
                        .width(524.dp)
                        .background(Color(0xFFFFFCFC)),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Center
                ) {
                    Box {
                        Image(
                            bitmap = imageResource("images/outline-container.png"),
                            contentDescription = "container",
                            modifier = Modifier.fillMaxSize()
                        )

                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(10.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // While loadingCsvData is true, a progress spinner replaces the icon,
                            // the drag prompt and the manual-select link. The user cannot start a
                            // second selection during parsing.
                            if (state.loadingCsvData) {
                                CircularProgressIndicator()
                            } else {
                                Image(
                                    painter = svgResource("icons/drop-icon.svg"),
                                    contentDescription = "drop icon",
                                )
                                Text(
                                    text = "Drag CSV file here to import your customers.",
                                    color = Color.Black,
                                    fontSize = 19.sp,
                                    fontFamily = Roboto.regular,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                )

                                // Calls onOpenImportDialog(true). The FileChooserDialog in
                                // CheckInDeviceSelectionComposable is shown while
                                // state.showImportDialog is true, and its close result reaches
                                // handleCsvFilesSelected.
                                LinkButtonComposable(
                                    text = "Select CSV manually",
                                    textStyle = TextStyle(
                                        color = Color(0xFF434343),
                                        fontSize = 19.sp,
                                        fontWeight = FontWeight(600),
                                        fontFamily = Roboto.regular
                                    ),
                                    onClick = {
                                        onOpenImportDialog(true)
                                    },
                                )
                            }
                        }

                        // When importFile is set, a half-transparent white surface is drawn last
                        // in the Box. It sits over the drop prompt and fades it.
                        if (state.importFile != null) {
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Surface(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .alpha(.5f),
                                    color = Color(255, 255, 255),
                                    contentColor = Color(255, 255, 255),
                                ) {
                                }
                            }
                        }
                    }

                }

                // The invalid-file block adds a red-bordered card rendered by
                // importFileCardContent, a one-line red message and a divider. The outer popup
                // switches to the 526.dp height to fit it.
                if (state.invalidImportFile) {
                    Row(
                        modifier = Modifier
                            .padding(
                                top = 15.dp,
                            )
                            .width(445.dp)
                            .height(36.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        Card(
                            shape = RoundedCornerShape(5.dp),
                            border = BorderStroke(2.dp, Color(0xFFE41D1D)),
                            elevation = 0.dp,
                            content = { importFileCardContent(state = state, model = this@ImportCustomerCsvModal) }
                        )
                    }

                    Row(
                        modifier = Modifier.padding(
                            top = 10.dp
                        ),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Text(
                            text = "This document is not supported, please delete and upload another file.",
                            color = Color(0xFFE41D1D),
                            fontSize = 14.sp,
                            fontFamily = Roboto.regular,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }

                    Row(
                        modifier = Modifier.padding(
                            top = 15.dp
                        ),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        HorizontalDivider(Color(0xFF979797))
                    }
                }

                Row(
                    modifier = Modifier.padding(
                        top = 20.dp
                    ),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // The download click sets the dialog flag and the default template name in
                        // one handler. The button is disabled while showDownloadDialog is true, so
                        // a second save dialog cannot be requested while one is open.
                        ThemeButton(
                            onClickListener = {
                                onShowDownloadDialog(true)
                                setTemplateFileName("Customer CSV Template.csv")
                            },
                            isEnabled = !state.showDownloadDialog,
                            buttonHeight = 40.72.dp,
                            text = "Download CSV template",
                            leadingIcon = "icons/download_black.svg",
                            leadingIconDisableColor = "icons/download_white.svg",
                            isOutlined = true,
                            leadingIconSize = 21.dp,
                            leadingIconSpacing = 6.dp,
                        )
                    }
                }
            } else {
                // Rows are present, so this branch asks for confirmation and lists the parsed
                // customers with their totals.
                Text(
                    text = "Would you like to create these new customers?",
                    color = Color.Black,
                    fontSize = 21.sp,
                    fontFamily = Roboto.regular,
                    lineHeight = 22.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

                Spacer(
                    modifier = Modifier.height(50.dp)
                )

                Column(
                    modifier = Modifier
                        .height(490.dp)
                        .width(1070.dp),
                ) {
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFFF6F6F6),
                        contentColor = Color(0xFF4D4D4D),
                        elevation = 0.dp,
                    ) {
                    }

                    // Rows are listed in the order they appear in importCustomerItems, without
                    // sorting. Each row is drawn by customerItemRow with its index and item. An
                    // empty callback and true are passed as the list's other positional arguments.
                    ListWithScrollBarComposable<CustomerItemCsv>(
                        dataSource = state.importCustomerItems,
                        {},
                        true,
                        rowTextEditor = { index, item ->
                            customerItemRow(
                                model = this@ImportCustomerCsvModal,
                                index = index,
                                item = item
                            )
                        }
                    )
                }

                Row(
                    modifier = Modifier.padding(
                        top = 15.dp,
                    ),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    HorizontalDivider(
                        Color(0xFFECE7E7)
                    )
                }

                // Every item passes exactly one of the two filters, so validItems + invalidItems
                // always equals importCustomerItems.size. For example, 10 rows with 7 valid give 7
                // and 3, and the footer shows "Total items: 10".
                val validItems = state.importCustomerItems.filter { it.itemValid }.size
                val invalidItems = state.importCustomerItems.filter { !it.itemValid }.size

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 15.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Text(
                            text = "Total items: ${state.importCustomerItems.size}",
                            color = Color(0xFF434343),
                            fontSize = 15.sp,
                            fontWeight = FontWeight(500),
                            fontFamily = Roboto.regular,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }

                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            // Display information for valid items (if any).
                            if (validItems > 0) {
                                Column(
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Top,
                                ) {
                                    Image(
                                        painter = svgResource("icons/notification_success_green.svg"),
                                        contentDescription = "icon_success",
                                        modifier = Modifier.height(35.dp),
                                        contentScale = ContentScale.None,
                                    )
                                }

                                Column(
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Top,
                                ) {
                                    // Plural handling: 1 gives "1 item will be imported!" and 4
                                    // gives "4 items will be imported!". Zero never reaches this
                                    // text because of the validItems > 0 guard.
                                    Text(
                                        text = "$validItems ${if (validItems > 1) "items" else "item"} will be imported!",
                                        color = Color(0xFF434343),
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight(400),
                                        fontFamily = Roboto.regular,
                                        lineHeight = 18.sp,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                            }

                            // Display a divider (if both valid and invalid items are present).
                            if (validItems > 0 && invalidItems > 0) {
                                Column(
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Top,
                                    modifier = Modifier.padding(
                                        horizontal = 15.dp
                                    )
                                ) {
                                    VerticalDividerUI(25.dp)
                                }
                            }

                            // Display information for invalid items (if any).
                            if (invalidItems > 0) {
                                Column(
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Top,
                                ) {
                                    Image(
                                        painter = svgResource("icons/notification_error.svg"),
                                        contentDescription = "icon_error",
                                        modifier = Modifier.height(35.dp),
                                        contentScale = ContentScale.FillHeight,
                                    )
                                }

                                Column(
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Top,
                                ) {
                                    // This uses the same singular and plural rule. A single
                                    // invalid row gives "1 item will not be imported".
                                    Text(
                                        text = "$invalidItems ${if (invalidItems > 1) "items" else "item"} will not be imported",
                                        color = Color.Red,
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight(400),
                                        fontFamily = Roboto.regular,
                                        lineHeight = 18.sp,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // This row is shown in both modes. Cancel passes the model and the current state
            // snapshot to onCancelImport. Submit calls onImportData and is enabled only while
            // state.allowSubmit is true, so the model decides when an import may be sent.
            Row(
                modifier = Modifier.padding(
                    top = 30.dp
                ),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Cancel button
                ThemeButton(
                    onClickListener = {
                        onCancelImport(this@ImportCustomerCsvModal, state)
                    },
                    text = "Cancel",
                    isEnabled = true,
                    buttonHeight = 44.dp,
                    isOutlined = true,
                )

                Spacer(modifier = Modifier.width(20.dp))

                // Submit button
                ThemeButton(
                    onClickListener = {
                        onImportData()
                    },
                    text = "Submit",
                    isEnabled = state.allowSubmit,
                    buttonHeight = 44.dp
                )
            }
        }
    }
}

/**
 * Draws one header cell of the import table. Its parameter weight is a Dp that sets a fixed column
 * width, not a Row layout weight. The cell fills the row's height, centres its text vertically and
 * aligns it horizontally by the given alignment, cutting long text with an ellipsis.
 */
@Composable
fun CustomerImportHeaderTable(
    text: String,
    weight: Dp,
    alignment: Alignment.Horizontal,
) {
    Column(
        modifier = Modifier.fillMaxHeight().width(weight),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = alignment,
    ) {
        Text(
            text = text,
            lineHeight = 16.sp,
            fontSize = 14.sp,
            color = Color(0xFF4D4D4D),
            fontWeight = FontWeight.W500,
            fontFamily = Roboto.regular,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Draws one imported customer row inside a rounded surface. Its background and text colour depend
 * on two values: the local hover flag and item.itemValid. A valid row gets a light tint on hover,
 * an invalid row gets a different tint and red text on hover, and every row is white when not
 * hovered. The hover flag is shared with customerItemRowContent, which shows the trash button only
 * while it is true.
 */
@Composable
fun CheckInDeviceSelectionComponent.Model.CustomerItemRow(
    item: CustomerItemCsv,
) {
    // The hover flag is remembered by position in the composition. Each row keeps its own flag,
    // and it starts false whenever the row first enters composition.
    val isHovered = remember { mutableStateOf(value = false) }
    val rowBgColor = if (isHovered.value)
        (if (item.itemValid) Color(0xFFF7F8FC) else Color(0xFFFFF7F6))
    else Color.White

    // Invalid items get a red text color while hovered
    val textColor = if (!item.itemValid && isHovered.value) Color(0xFFDB3B3B) else Color(0xFF4D4D4D)
    val rowShape = RoundedCornerShape(10.dp)

    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Enter and Exit pointer events set and clear isHovered through onHoverEnter and
        // onHoverExit. Only the flag changes, and reading it in this composable recolours the row.
        Surface(
            modifier = Modifier
                .onPointerEvent(PointerEventType.Enter) { event ->
                    onHoverEnter(isHovered, event)
                }
                .onPointerEvent(PointerEventType.Exit) { event ->
                    onHoverExit(isHovered, event)
                },
            shape = rowShape,
            color = rowBgColor,
            contentColor = Color.White,
            elevation = 0.dp,
        ) {
            // The model is passed down so the row's trash button can call removeInventoryItem with
            // the item's rowId.
            customerItemRowContent(
                item = item,
                textColor = textColor,
                isHovered = isHovered,
                model = this@CustomerItemRow,
            )
        }
    }
}

// Draws the given image with the alpha feature badge and its beta label on top;
// the badge image and the label colour follow the hover state.
@Composable
fun AlphaFeature(image: String, hover: Boolean) {
    // Draws the given image at 179.dp wide, with a badge image and a beta label stacked on it at
    // the top start. The hover argument picks both the badge asset and the label colour, so the
    // badge follows the same hover state as the tile drawing it.
    val imageAlpha =
        if (hover) "images/alpha-feature-hover.png" else "images/alpha-feature.png"
    val colorTextAlpha = if (hover) 0xFF626FF5 else 0xFFFFFFFF
    // The Box stacks three rows in order: the base image, the badge image, and the label row. The
    // label row has exactly the badge's size, 112.64.dp by 32.63.dp, so the centred text sits on
    // the badge.
    Box(contentAlignment = Alignment.TopStart) {
        Row(verticalAlignment = Alignment.Top) {
            Image(
                bitmap = imageResource(image),
                contentDescription = "",
                contentScale = ContentScale.FillWidth,
                modifier = Modifier
                    .width(179.dp)
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                bitmap = imageResource(imageAlpha),
                contentDescription = "",
                contentScale = ContentScale.FillWidth,
                modifier = Modifier
                    .width(112.64.dp)
                    .height(32.63.dp)
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier
                .width(112.64.dp)
                .height(32.63.dp)
                .padding(horizontal = 10.dp)
        ) {
            // softWrap = false and maxLines = 1 keep the label on one line inside the badge. With
            // 10.dp horizontal padding, longer translations are cut with an ellipsis.
            Text(
                text = stringResource(MR.strings.beta_feature),
                color = Color(colorTextAlpha),
                fontSize = 13.24.sp,
                fontWeight = FontWeight.W600,
                fontFamily = Roboto.regular,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}

/**
 * Reads the State's current value. When called during composition, the calling scope subscribes to
 * later state changes.
 */
private fun currentState(state: State<CheckInDeviceSelectionComponent.State>): CheckInDeviceSelectionComponent.State = state.value

private fun isBackFocused(backIsFocused: MutableState<Boolean>): Boolean = backIsFocused.value

/**
 * Writes the shared back-focus flag. The pointer-down and pointer-up helpers below set and clear
 * it, and handleBackPressed acts only while it is true.
 */
private fun setBackFocused(
    backIsFocused: MutableState<Boolean>,
    focused: Boolean,
) {
    backIsFocused.value = focused
}

// Opening the customer dropdown closes the contact dropdown and vice versa.
private fun onCustomerDropdownToggled(
    customerDropdownOpen: MutableState<Boolean>,
    contactDropdownOpen: MutableState<Boolean>,
    expanded: Boolean,
) {
    customerDropdownOpen.value = expanded
    contactDropdownOpen.value = !expanded
}

/**
 * Forwards a search string to the model's filter. Because it takes the model as its first
 * argument, Kotlin never confuses it with the one-argument Model member called inside the Model
 * extensions.
 */
private fun onFilterCustomer(
    model: CheckInDeviceSelectionComponent.Model,
    text: String,
) {
    model.onFilterCustomer(text)
}

/**
 * Fetches only while the current state's allowFetchData is true. When it is false, the call does
 * nothing and the model is not contacted.
 */
private fun fetchCustomersIfAllowed(
    model: CheckInDeviceSelectionComponent.Model,
    state: State<CheckInDeviceSelectionComponent.State>,
) {
    if (currentState(state).allowFetchData) {
        model.fetchCustomers()
    }
}

/**
 * Draws one customer as a CustomerCardComposable with disabled = true, padded 7.dp above and
 * below. onSelect is remembered per model and customer, and it ignores its argument so it always
 * selects the captured customer. onExpand is a do-nothing callback created once.
 */
@Composable
private fun CustomerItem(
    model: CheckInDeviceSelectionComponent.Model,
    index: Int,
    customer: Customer,
) {
    Row(
        modifier = Modifier.padding(top = 7.dp, end = 20.dp, bottom = 7.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        val onSelect =
            remember(model, customer) {
                { _: Customer -> model.onSelectCustomer(customer) }
            }
        val onExpand = remember { { _: Boolean -> } }
        CustomerCardComposable(
            customer = customer,
            disabled = true,
            onSelect = onSelect,
            onExpand = onExpand,
        )
    }
}

/**
 * Reads the customer from the current state snapshot and hands it to customerFormUI. It also
 * passes three callbacks remembered per model, which forward email errors, phone errors and
 * customer updates to the matching model methods, in the order the form expects them.
 */
@Composable
private fun CustomerForm(
    model: CheckInDeviceSelectionComponent.Model,
    state: State<CheckInDeviceSelectionComponent.State>,
) {
    val form: Customer = currentState(state).customer
    val onEmailError = remember(model) { { status: ErrorStatus -> model.onEmailError(status) } }
    val onPhoneError = remember(model) { { status: ErrorStatus -> model.onPhoneError(status) } }
    val onUpdate = remember(model) { { customer: Customer -> model.onCustomerUpdate(customer) } }

    customerFormUI(
        form,
        onEmailError,
        onPhoneError,
        onUpdate,
    )
}

/**
 * Acts only while the back flag is true. With a chosen customer it calls onChangeCustomer, and
 * with none it calls onBack. For example, customerId 12 leads to onChangeCustomer, while
 * customerId 0 or a negative id leads to onBack. When the flag is false, nothing happens.
 */
private fun CheckInDeviceSelectionComponent.Model.handleBackPressed(
    backIsFocused: MutableState<Boolean>,
    state: State<CheckInDeviceSelectionComponent.State>,
) {
    if (isBackFocused(backIsFocused)) {
        if (checkInDeviceSelectionState(state).customerId > 0) {
            onChangeCustomer()
        } else {
            onBack()
        }
    }
}

/**
 * Sets the back flag to true on pointer down, so a later handleBackPressed call takes effect.
 */
private fun setBackFocusOnPointerDown(
    backIsFocused: MutableState<Boolean>,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    setBackFocused(backIsFocused, true)
}

/**
 * Clears the back flag on pointer up by calling setBackFocused with false.
 */
private fun clearBackFocusOnPointerUp(
    backIsFocused: MutableState<Boolean>,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    setBackFocused(backIsFocused, false)
}

/**
 * Shows the import modal by running ImportCustomerCsvModal with the model as its receiver, so the
 * modal subscribes to that model's state.
 */
@Composable
private fun importCustomerCsvPopup(
    model: CheckInDeviceSelectionComponent.Model,
    columnScope: ColumnScope,
) {
    model.run {
        ImportCustomerCsvModal()
    }
}
/**
 * A null or empty list imports nothing. Otherwise only the first file is parsed: choosing three
 * files imports files[0] and ignores the others. importCsv reads that path and its result goes to
 * onImportCsv. onOpenImportDialog(false) runs afterwards in every case, so the chooser flag is
 * cleared even when the user cancels.
 */
private fun CheckInDeviceSelectionComponent.Model.handleCsvFilesSelected(files: List<FileData>?) {
    if (!files.isNullOrEmpty()) {
        val result = importCsv(files[0].path)
        onImportCsv(result)
    }
    onOpenImportDialog(false)
}

/**
 * Runs only when filePath is non-null, and the dialog flag is cleared in every case. The directory
 * is joined to the name with no separator, so filePath must already end with one. For a name other
 * than templateFileName, every ".csv" is stripped and one is added back, so "list.csv" and "list"
 * both give filePath + "list.csv". When no name is given and templateFileName is the default
 * "Customer CSV Template.csv", that name is used. Any other case downloads nothing.
 */
private fun CheckInDeviceSelectionComponent.Model.downloadCsvTemplate(
    state: State<CheckInDeviceSelectionComponent.State>,
    filePath: String?,
    filename: String?,
) {
    filePath?.let {
        if (filename != checkInDeviceSelectionState(state).templateFileName && filename != null) {
            onDownloadCsvTemplate(it + filename.replace(".csv", "") + ".csv")
        } else if (checkInDeviceSelectionState(state).templateFileName == "Customer CSV Template.csv") {
            onDownloadCsvTemplate(it + checkInDeviceSelectionState(state).templateFileName)
        }
    }
    onShowDownloadDialog(false)
}

/**
 * A short accessor for the current state value, with the same reading rule as currentState.
 */
private val State<CheckInDeviceSelectionComponent.State>.selectDeviceScreenState: CheckInDeviceSelectionComponent.State
    get() = value

// Automatic test header followed by the iPhone and Android phone options.
@Composable
private fun AutomaticTestOptionsContent(
    model: CheckInDeviceSelectionComponent.Model,
) {
    Row(
        modifier = Modifier.width(946.dp)
            .height(258.dp)
            .padding(top = 29.dp, end = 24.88.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        Image(
            bitmap = imageResource("images/automatic.png"),
            contentDescription = "",
            modifier = Modifier.width(35.dp),
            contentScale = ContentScale.FillWidth,
        )

        Text(
            text = stringResource(MR.strings.diagnostic_testing_automatic),
            modifier = Modifier.padding(start = 10.dp),
            color = Color(0xFF434343),
            fontSize = 26.34.sp,
            fontWeight = FontWeight.W700,
            fontFamily = Roboto.regular,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            lineHeight = 31.sp
        )
    }
    
    Row(
        modifier = Modifier.width(946.dp)
            .height(258.dp)
            .padding(top = 67.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(modifier = Modifier.padding(start = 44.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // This tile's click reports its device type to the model. The same callback is used by
            // every tile, so the model learns which group and device was chosen only from the
            // DeviceTypes value.
            DeviceOptionComposable(
                title = "iPhone",
                imageRes = "images/option-iphone.png",
                hoverImageRes = "images/option-iphone-hover.png",
                selected = true
            ) {
                model.onSelectFormDevice(DeviceTypes.IPHONE)
            }
        }
        
        Column(modifier = Modifier.padding(start = 44.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            DeviceOptionComposable(
                title = stringResource(MR.strings.android_phone),
                imageRes = "images/option-android.png",
                hoverImageRes = "images/option-android-hover.png",
                selected = true
            ) {
                // The second automatic tile sends DeviceTypes.ANDROID through the same
                // onSelectFormDevice call.
                model.onSelectFormDevice(DeviceTypes.ANDROID)
            }
        }
    }
}

// Manual test layout: a header with icon and title, then two rows of device option tiles
// that report the chosen device type to the model.
@Composable
internal fun ManualTestOptionsContent(model: CheckInDeviceSelectionComponent.Model) {

    // This content sits in a fixed 946.dp by 500.dp area. The header row is right-aligned with
    // 28.dp end padding. Below it, the first row has four tiles starting 44.dp in with 40.dp gaps,
    // so with the default 179.dp tile width it takes 44 + 179 + 3 × (40 + 179) = 880.dp, which
    // fits in 946.dp.
    Row(
        modifier = Modifier
            .width(946.dp)
            .height(500.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .padding(start = 0.dp, top = 25.dp, end = 28.dp, bottom = 0.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier
                        .padding(start = 40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Image(
                                bitmap = imageResource("images/manual.png"),
                                contentDescription = "",
                                modifier = Modifier
                                    .width(27.66.dp),
                                contentScale = ContentScale.FillWidth
                            )
                        }
                        Column(
                            modifier = Modifier
                                .padding(start = 10.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = stringResource(MR.strings.diagnostic_testing_manual),
                                color = Color(4282598211),
                                fontSize = 26.34.sp,
                                fontWeight = FontWeight.W700,
                                fontFamily = Roboto.regular,
                                lineHeight = 31.sp,
                                overflow = TextOverflow.Ellipsis,

                                maxLines = 1
                            )
                        }
                    }
                }
            }
            // The first tile row holds the smartphone, laptop, tablet and console options. It is
            // placed 33.13.dp below the header, and each tile sends its own DeviceTypes constant.
            Row(
                modifier = Modifier
                    .padding(start = 0.dp, top = 33.13.dp, end = 0.dp, bottom = 0.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                            modifier = Modifier
                                .padding(start = 44.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            DeviceOptionComposable(
                                title = stringResource(MR.strings.checkins_select_device_smartphone),
                                image = "images/option-smartphone.png",
                                hoverImage = "images/option-smartphone-hover.png",
                            ) {
                                model.onSelectFormDevice(DeviceTypes.SMARTPHONE)
                            }
                        }
                        Column(
                            modifier = Modifier
                                .padding(
                                    start = 40.dp
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            DeviceOptionComposable(
                                title = stringResource(MR.strings.checkins_select_device_laptop),
                                image = "images/option-laptop.png",
                                hoverImage = "images/option-laptop-hover.png",
                            ) {
                                model.onSelectFormDevice(DeviceTypes.LAPTOP)
                            }
                        }
                        Column(
                            modifier = Modifier
                                .padding(
                                    start = 40.dp
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            DeviceOptionComposable(
                                title = stringResource(MR.strings.checkins_select_device_tablet),
                                image = "images/option-tablet.png",
                                hoverImage = "images/option-tablet-hover.png",
                            ) {
                                model.onSelectFormDevice(DeviceTypes.TABLET)
                            }
                        }
                        Column(
                            modifier = Modifier
                                .padding(
                                    start = 40.dp
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            DeviceOptionComposable(
                                title = stringResource(MR.strings.checkins_select_device_console),
                                image = "images/option-console.png",
                                hoverImage = "images/option-console-hover.png",
                            ) {
                                model.onSelectFormDevice(DeviceTypes.CONSOLE)
                            }
                        }
                    }
                }
            }
            // The second tile row holds the smartwatch, computer and other options. It starts
            // 40.dp in and sits 40.dp below the first row, so its first tile is 4.dp to the left
            // of the first row's first tile.
            Row(
                modifier = Modifier
                    .padding(start = 0.dp, top = 40.dp, end = 0.dp, bottom = 0.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                            modifier = Modifier
                                .padding(start = 40.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            DeviceOptionComposable(
                                title = stringResource(MR.strings.checkins_select_device_smartwatch),
                                image = "images/option-smartwatch.png",
                                hoverImage = "images/option-smartwatch-hover.png",
                            ) {
                                model.onSelectFormDevice(DeviceTypes.SMARTWATCH)
                            }
                        }
                        Column(
                            modifier = Modifier
                                .padding(
                                    start = 40.dp
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            DeviceOptionComposable(
                                title = stringResource(MR.strings.checkins_select_device_computer),
                                image = "images/option-computer.png",
                                hoverImage = "images/option-computer-hover.png",
                            ) {
                                model.onSelectFormDevice(DeviceTypes.COMPUTER)
                            }
                        }
                        Column(
                            modifier = Modifier
                                .padding(
                                    start = 40.dp
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            DeviceOptionComposable(
                                title = stringResource(MR.strings.checkins_select_device_other),
                                image = "images/option-other.png",
                                hoverImage = "images/option-other-hover.png",
                            ) {
                                model.onSelectFormDevice(DeviceTypes.OTHER)
                            }
                        }
                    }
                }
            }
        }
    }
}

// Shows the hover image while the pointer is over the option, the plain image otherwise.
@Composable
private fun deviceOptionContent(width: Dp, height: Dp, focused: MutableState<Boolean>, alpha: Boolean?, hoverImage: String, image: String) {
    // There are four outcomes. Hovered with alpha == true gives AlphaFeature(hoverImage, true).
    // Hovered without alpha gives the plain hoverImage. Not hovered with alpha gives
    // AlphaFeature(image, false). Otherwise the plain image is shown. A null alpha counts as false
    // because only alpha == true is tested. The row also shows a hand cursor while the pointer is
    // over it.
    Row(modifier = Modifier
        .width(width)
        .height(height).pointerHoverIcon(PointerIcon.Hand)
        .onPointerEvent(PointerEventType.Enter) { focused.value = true }
        .onPointerEvent(PointerEventType.Exit) { focused.value = false }) {
        if (focused.value) {
            if (alpha == true) {
                AlphaFeature(hoverImage, true)
            } else {
                // The image fills the tile's width and keeps its aspect ratio, using
                // ContentScale.FillWidth. Its height follows from that ratio rather than from the
                // height argument.
                Image(
                    imageResource(hoverImage),
                    "",
                    modifier = Modifier.width(width),
                    contentScale = ContentScale.FillWidth
                )
            }
        } else {
            if (alpha == true) {
                AlphaFeature(image, false)
            } else {
                Image(
                    imageResource(image),
                    "",
                    modifier = Modifier.width(width),
                    contentScale = ContentScale.FillWidth
                )
            }
        }
    }

}

// Header row of the CSV import modal: the loaded file name and a button
// that clears the loaded CSV data.
@Composable
private fun CustomerCsvModalHeader(
    stateDelegate: State<CheckInDeviceSelectionComponent.State>,
    model: CheckInDeviceSelectionComponent.Model
) {
    // Draws the file name and a red close button in one row. The name column has weight(3f) and
    // the button column has none, so the button is measured first and the name takes the rest of
    // the width. A long file name is cut with an ellipsis on one line.
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .weight(3f)
                .fillMaxHeight()
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                fontSize = 14.sp,
                fontFamily = Roboto.regular,
                color = Color.Black,
                text = stateDelegate.value.fileName,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        Column(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Remembered per model so the button gets the same click lambda across recompositions.
            // The click clears the loaded CSV data through onClearCsvData, without closing the
            // modal.
            val onClick = remember(model){ {model.onClearCsvData()} }
            IconButtonUI(
                onClick,
                iconPath = "icons/close_red.svg",
                enabled = true,
            )
        }
    }
}

// Content of one entry in the imported customer list.
@Composable
private fun CustomerCsvModalItem(
    model: CheckInDeviceSelectionComponent.Model,
    index: Int,
    item: CustomerItemCsv,
){
    // Draws one list entry by delegating to CustomerItemRow with the model as receiver, so the row
    // gets its own hover state.
    model.CustomerItemRow(item)
}

// Private helpers used by the device selection composables: the import modal
// dismiss handler, the hover handlers for a customer row, and the composable
// content of one customer row.

// Clears the loaded CSV rows first; only closes the modal when nothing is loaded.
private fun onImportModalDismiss(
    model: CheckInDeviceSelectionComponent.Model,
    stateDelegate: State<CheckInDeviceSelectionComponent.State>
) = if (stateDelegate.value.importCustomerItems.isNotEmpty())
    /**
     * Because of this rule, a modal with loaded rows needs two dismissals to close: the first
     * calls onClearCsvData, and the second calls showImportModal(false) once importCustomerItems
     * is empty.
     */
    model.onClearCsvData()
else
    model.showImportModal(false)

/**
 * Sets the row's hover flag when the pointer enters. It runs in the pointer-event scope and does
 * not inspect the event.
 */
private fun AwaitPointerEventScope.onHoverEnter(
    isHovered: MutableState<Boolean>,
    event: PointerEvent
) {
    isHovered.value = true
}

/**
 * Clears the row's hover flag when the pointer exits. This hides the trash button and resets the
 * row colours.
 */
private fun AwaitPointerEventScope.onHoverExit(
    isHovered: MutableState<Boolean>,
    event: PointerEvent
) {
    isHovered.value = false
}

@Composable
private fun customerItemRowContent(
    item: CustomerItemCsv,
    textColor: Color,
    isHovered: MutableState<Boolean>,
    model: CheckInDeviceSelectionComponent.Model
) {
    // Draws a 68.dp row of fixed-width cells, with an optional error line under it. The cell
    // widths add up to 50 + 140 + 135 + 155 + 90 + 190 + 120 + 120 + 40 = 1040.dp, which fits
    // inside the 1070.dp list column of the import modal.
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(68.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Column(
                modifier = Modifier.width(50.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A valid row shows its rowId, drawn in red when the name is empty. An invalid row
                // shows the error icon in this 50.dp cell instead of the id.
                if (item.itemValid) {
                    Text(
                        text = item.rowId.toString(),
                        modifier = Modifier.padding(start = 5.dp),
                        fontSize = 13.sp,
                        fontWeight = FontWeight(500),
                        fontFamily = Roboto.regular,
                        color = if (item.name.isNotEmpty()) Color(0xFF434343) else Color.Red,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                } else {
                    Image(
                        painter = svgResource("icons/notification_error.svg"),
                        contentDescription = "icon_error",
                        modifier = Modifier.height(35.dp),
                        contentScale = ContentScale.FillHeight,
                    )
                }
            }
            Column(
                modifier = Modifier.width(140.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = item.name,
                    modifier = Modifier.padding(start = 5.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.regular,
                    color = textColor,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.width(135.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // The phone cell shows a chip with the number formatted by
                // countryCode.formatPhoneNumber(phoneNumber). Unlike the other cells, it does not
                // use textColor.
                ChipComposable(
                    text = item.countryCode.formatPhoneNumber(item.phoneNumber),
                )
            }
            Column(
                modifier = Modifier.width(155.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = item.emailAddress,
                    modifier = Modifier.padding(start = 5.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.regular,
                    color = textColor,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.width(90.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // This when covers both CustomerType values and null, so it needs no else branch.
                // A missing type shows empty text.
                Text(
                    text = when (item.customerType) {
                        CustomerType.INDIVIDUAL -> stringResource(AR.strings.customer_individual)
                        CustomerType.BUSINESS -> stringResource(AR.strings.customer_business)
                        null -> ""
                    },
                    modifier = Modifier.padding(start = 5.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.regular,
                    color = textColor,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.width(190.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // The optional address, id number and tax number cells all show empty text for
                // null, so a missing value leaves its column blank.
                Text(
                    text = item.address ?: "",
                    modifier = Modifier.padding(start = 5.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.regular,
                    color = textColor,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.width(120.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = item.idNumber ?: "",
                    modifier = Modifier.padding(start = 5.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.regular,
                    color = textColor,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.width(120.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = item.taxVatNumber ?: "",
                    modifier = Modifier.padding(start = 5.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.regular,
                    color = textColor,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.width(40.dp)
            ) {
                // The trash button appears only while the row is hovered. Its background matches
                // the row's hover tint for valid or invalid items. A click calls
                // removeInventoryItem with the item's rowId, so rows are removed by id, not by
                // list index.
                if (isHovered.value) {
                    IconButtonUI(
                        { model.removeInventoryItem(item.rowId) },
                        "icons/trash.svg",
                        enabled = true,
                        size = 35.dp,
                        backgroundColor = if (item.itemValid) Color(0xFFF7F8FC) else Color(0xFFFFF7F6),
                    )
                }
            }
        }
        // Shown only when the item has validation errors. The text comes from
        // customerCsvValidationErrorsText and is limited to two lines. The 50.dp start padding
        // lines it up with the name column after the 50.dp id cell.
        if (item.validationErrors.isNotEmpty()) {
            Text(
                text = customerCsvValidationErrorsText(item.validationErrors),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 50.dp, end = 50.dp, bottom = 8.dp),
                fontSize = 11.sp,
                lineHeight = 14.sp,
                fontFamily = Roboto.regular,
                color = Color(0xFFDB3B3B),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
