/*
 * Shared building blocks for the customer screens: a card showing one customer, a search bar, and
 * a form with no state of its own. The form reports every edit as a modified copy of the customer
 * through onUpdate, so the caller's state is the only copy. It reports e-mail and phone validity
 * on separate channels, and the caller has to combine these with its own checks. It also holds a
 * label for each CustomerType, a section title, and the background modifier shared by the list and
 * detail screens.
 */
package com.ralrovio.checkin.customer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.CustomerType
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.DropdownMenu
import com.ralrovio.checkin.base.compose.DropdownMenuItem
import com.ralrovio.checkin.base.uiControls.RadioGroupComposable
import com.ralrovio.checkin.base.uiControls.RadioGroupPosition
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.base.uiControls.ThemePhoneField
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.formatPhoneNumber
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.RadioItem
import com.ralrovio.checkin.server.model.utils.Regexs
import dev.icerock.moko.resources.compose.stringResource

/**
 * A customer's name, phone, e-mail and type. A [disabled] card (a row of a list) is clicked as a
 * whole to choose the customer; an enabled one (the chosen customer) has a menu to edit it
 * ([onSelect]) or change it ([onExpand]), and tells [onDropdownChange] when the menu opens or closes.
 */
@Composable
fun CustomerCardComposable(
    customer: Customer,
    disabled: Boolean,
    onSelect: (Customer) -> Unit,
    onExpand: (Boolean) -> Unit,
    onDropdownChange: (Boolean) -> Unit = {},
) {
    // Menu visibility is kept per card instance. The caller learns of changes only through
    // onDropdownChange.
    var menuOpen by remember { mutableStateOf(false) }
    // Every open and close goes through setMenu, so the local flag and onDropdownChange never
    // disagree. Both menu items close the menu before they run their action.
    val setMenu = { open: Boolean -> menuOpen = open; onDropdownChange(open) }
    // Only a disabled card is clickable as a whole. An enabled card reacts only through its menu
    // button, so a tap on its body does nothing.
    Surface(
        modifier = Modifier.fillMaxWidth().let { if (disabled) it.clickable { onSelect(customer) } else it },
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, Color(0xFFE0E0E0)),
        color = Color.White
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column the leftover width, which keeps the type label and
            // the menu button at the right edge.
            Column(Modifier.weight(1f)) {
                Text(customer.name, fontFamily = Roboto.regular, fontWeight = FontWeight.W500, fontSize = 16.sp, color = Color(0xFF434343))
                Text(customer.phoneCode.formatPhoneNumber(customer.phoneNumber), fontFamily = Roboto.regular, fontSize = 14.sp, color = Color(0xFF777777))
                // A null e-mail adds no line at all, so cards with and without an e-mail differ in
                // height.
                customer.email?.let { Text(it, fontFamily = Roboto.regular, fontSize = 14.sp, color = Color(0xFF777777)) }
            }
            Text(customer.customerType.label(), fontFamily = Roboto.light, fontSize = 12.sp, color = Color(0xFF777777))
            // Only the enabled card has the menu. List rows, which are disabled, never show it.
            if (!disabled) {
                Box {
                    IconButton({ setMenu(true) }) { Icon(Icons.Filled.MoreVert, contentDescription = null) }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { setMenu(false) }) {
                        // Edit reuses onSelect, so the caller decides what editing means.
                        DropdownMenuItem(onClick = { setMenu(false); onSelect(customer) }) { Text("Edit") }
                        // Change always passes true to onExpand. Nothing in this card calls it
                        // with false.
                        DropdownMenuItem(onClick = { setMenu(false); onExpand(true) }) { Text(stringResource(MR.strings.base_customer_change)) }
                    }
                }
            }
        }
    }
}

/** Search box for customers; every change of the text goes to [onSearch]. */
@Composable
fun CustomerSearchUI_v2(onSearch: (String) -> Unit) {
    // The text is neither debounced nor trimmed. Each raw change reaches onSearch, so any
    // throttling belongs to the caller.
    SearchBarComposable(width = 378.dp, placeholder = "Search by name, phone or email", onChange = onSearch)
}

/**
 * The fields of a customer: type, name, mobile, e-mail, address and the ID (individual) or tax
 * number (business). Each edit goes to [onUpdate] as a new customer; the e-mail and phone fields
 * report whether they are valid.
 */
@Composable
fun customerFormUI(
    form: Customer,
    onEmailError: (ErrorStatus) -> Unit,
    onPhoneError: (ErrorStatus) -> Unit,
    onUpdate: (Customer) -> Unit,
) {
    Column(Modifier.width(420.dp)) {
        // Switching the type only changes customerType. An ID or tax number typed earlier stays in
        // the customer even while the other field is shown instead.
        RadioGroupComposable(
            value = form.customerType,
            values = CustomerType.entries.map { RadioItem(it, it.label()) },
            textSize = 14.sp,
            position = RadioGroupPosition.ROW,
            onClick = { onUpdate(form.copy(customerType = it)) }
        )
        Spacer(Modifier.height(12.dp))
        // ThemeTextField caps the name at 100 characters. No validity is reported for the name;
        // CustomerScreenModel.State.canSave checks itself that it is not blank.
        ThemeTextField(value = form.name, onValueChange = { onUpdate(form.copy(name = it)) }, label = "Name", maxLength = 100)
        Spacer(Modifier.height(12.dp))
        // The number is valid when it is 7 to 15 characters long. For example, 9 characters report
        // SUCCESS and 6 report FAIL. The length counts whatever ThemePhoneField passes, and a
        // change of the country code reports no status.
        ThemePhoneField(
            code = form.phoneCode,
            phoneNumber = form.phoneNumber,
            label = stringResource(MR.strings.checkins_device_customer_phone_number),
            onCodeChange = { onUpdate(form.copy(phoneCode = it)) },
            onPhoneChange = {
                onUpdate(form.copy(phoneNumber = it))
                onPhoneError(if (it.length in 7..15) ErrorStatus.SUCCESS else ErrorStatus.FAIL)
            },
        )
        Spacer(Modifier.height(12.dp))
        ThemeTextField(
            value = form.email.orEmpty(),
            onValueChange = {
                val email = it.trim()
                onUpdate(form.copy(email = email.ifEmpty { null }))
                onEmailError(if (email.isEmpty() || Regexs.EMAIL.matches(email)) ErrorStatus.SUCCESS else ErrorStatus.FAIL)
            },
            label = stringResource(MR.strings.checkins_device_customer_email_address),
            placeholder = stringResource(MR.strings.checkins_device_customer_email_address_placeholder),
            validationRegex = Regexs.EMAIL,
            errorText = stringResource(MR.strings.checkins_device_customer_insert_valid_email)
        )
        Spacer(Modifier.height(12.dp))
        // Unlike the e-mail, the address is not trimmed. Clearing the field stores null.
        ThemeTextField(
            value = form.address.orEmpty(),
            onValueChange = { onUpdate(form.copy(address = it.ifEmpty { null })) },
            label = stringResource(MR.strings.base_store_address)
        )
        Spacer(Modifier.height(12.dp))
        // Only the field that matches the current type is shown. The hidden field keeps its value
        // in the customer.
        if (form.customerType == CustomerType.INDIVIDUAL) {
            ThemeTextField(value = form.individualIdNo.orEmpty(), onValueChange = { onUpdate(form.copy(individualIdNo = it.ifEmpty { null })) }, label = "ID number")
        } else {
            ThemeTextField(value = form.businessVatNo.orEmpty(), onValueChange = { onUpdate(form.copy(businessVatNo = it.ifEmpty { null })) }, label = "Tax / VAT number")
        }
    }
}

/**
 * The when is exhaustive over CustomerType, so a new entry will not compile here until it gets a
 * label. The labels are fixed English text, not MR strings.
 */
internal fun CustomerType.label() = when (this) {
    CustomerType.INDIVIDUAL -> "Individual"
    CustomerType.BUSINESS -> "Business"
}

/** A grey section title. */
@Composable
internal fun SectionTitle(text: String) {
    Text(text, fontFamily = Roboto.regular, fontWeight = FontWeight.W500, fontSize = 17.sp, color = Color(0xFF434343),
        modifier = Modifier.padding(vertical = 8.dp))
}

/** Light background of the module's screens. */
internal val ScreenBackground = Modifier.background(Color(0xFFF7F8FC))
