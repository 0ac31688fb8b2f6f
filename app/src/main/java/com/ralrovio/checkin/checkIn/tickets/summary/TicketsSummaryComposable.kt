/*
 * Renders one ticket's detail screen in Compose from the single state flow of
 * TicketsSummaryScreenModel, passing the model and the same state snapshot down to every section.
 * Sections only read state and forward each user action to a model method. Values the model must
 * see as they change (customer query, contact name, discount text, comment text, dialog flags)
 * live in state. Drafts that matter only until Save (tag, location, IMEI, tax text, form fields,
 * checkout amount) live in local `remember` holders. Dialogs are composed from boolean state flags
 * and closed again through model handlers. Amounts are shown through one two-decimal formatter,
 * and card and link payment types share one set that drives refund limits and Stripe gating.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.loadImageBitmap
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.checkin.CheckinPaymentStatus
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.payment.PaymentTypes
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.adcentral.payments.server.model.StripeStatusLink
import com.ralrovio.checkin.base.compose.FileChooserDialog
import com.ralrovio.checkin.base.compose.SaveDialog
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.base.util.roundTo2Decimals
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.checkIn.getDescription
import com.ralrovio.checkin.server.model.utils.Regexs
import dev.icerock.moko.resources.desc.localized
import kotlinx.coroutines.launch
import java.io.File

/**
 * Short name for the model's nested state type, used by every private composable below.
 */
private typealias SummaryState = TicketsSummaryScreenModel.State

/**
 * `format2Decimals` returns a nullable string. `orEmpty` shows a null result as empty text rather
 * than "null". Every amount on the screen is formatted here.
 */
private fun Double.money(): String = format2Decimals().orEmpty()

/**
 * Payment types that go through Stripe. PaymentsSection sums them into the card refund limit.
 * CheckoutDialog hides them while Stripe isn't ready and uses them to choose between the card and
 * cash limits. Example: CARD 30 and CASH 20 give a card-paid total of 30.
 */
private val cardTypes = setOf(PaymentTypes.CARD, PaymentTypes.CARD_REFUND, PaymentTypes.LINK, PaymentTypes.LINK_REFUND)

/**
 * One ticket: the header (id, QR code, order/invoice status and the ticket actions), on the left
 * the customer, check-ins, parts cart with discount and tax, and payments, on the right the
 * activity feed. Dialogs open from the screen model's flags.
 */
@Composable
fun TicketsSummaryComposable(screenModel: TicketsSummaryScreenModel) {
    // Each emission of the model's state flow recomposes from here. Every section and dialog then
    // reads the same snapshot within one frame.
    val state by screenModel.state.collectAsState()
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TicketHeader(screenModel, state)
        // Weights 3 and 2 split the width 60/40 between the ticket details and the activity feed.
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Each column has its own scroll state, so scrolling the details leaves the feed where
            // it is.
            Column(Modifier.weight(3f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                CustomerSection(screenModel, state)
                CheckInsSection(screenModel, state)
                CartSection(screenModel, state)
                PaymentsSection(screenModel, state)
            }
            Column(Modifier.weight(2f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                ActivityFeedSection(screenModel, state)
            }
        }
    }
    // Dialogs are composed after the layout, outside both scrolling columns. Each one appears only
    // while its state flag is set.
    SummaryDialogs(screenModel, state)
}

@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The shared card for a section: a light grey 1dp border with 8dp rounded corners and 12dp
    // padding, then the title and the caller's content in a ColumnScope.
    Column(
        Modifier.fillMaxWidth().border(1.dp, Color(0xFFE0E0E0), RoundedCornerShape(8.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(title, fontSize = 16.sp, fontWeight = FontWeight.W500)
        content()
    }
}

@Composable
private fun TicketHeader(model: TicketsSummaryScreenModel, state: SummaryState) {
    // Taken from the composition local so the copy button below can write the ticket id to the
    // system clipboard.
    val clipboard = LocalClipboardManager.current
    val status = state.ticket.paymentStatus
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = model::onBack) { Text(MR.strings.back.localized()) }
        // The uuid is always shown uppercased. The same form goes to the clipboard, check-in
        // labels and suggested file names.
        Text("#" + state.ticket.uuid.uppercase(), fontSize = 20.sp, fontWeight = FontWeight.W500)
        // The clipboard is written first, then the model is told through `onCopyId` so it can
        // react to the copy.
        TextButton(onClick = {
            clipboard.setText(AnnotatedString(state.ticket.uuid.uppercase()))
            model.onCopyId()
        }) { Text(MR.strings.checkins_detail_copy_clipboard.localized()) }
        state.qrCode?.let { Image(bitmap = it, contentDescription = null, modifier = Modifier.size(56.dp)) }
        Text(status.getDescription().localized(), fontWeight = FontWeight.W500)
        // ORDER and INVOICE each offer a button that switches to the other. Any other status,
        // CANCELED included, gets no toggle.
        when (status) {
            CheckinPaymentStatus.ORDER -> TextButton({ model.onChangeTicketStatus(CheckinPaymentStatus.INVOICE) }) { Text(AR.strings.invoice.localized()) }
            CheckinPaymentStatus.INVOICE -> TextButton({ model.onChangeTicketStatus(CheckinPaymentStatus.ORDER) }) { Text(AR.strings.order.localized()) }
            else -> {}
        }
        TextButton(onClick = model::onBrowseTicketStatus) { Text(MR.strings.status.localized()) }
        // Disabled unless the model has set `allowPrintReceipt`.
        TextButton(onClick = model::onPrintReceipt, enabled = state.allowPrintReceipt) { Text("Print receipt") }
        // Passes origin SHARE. In DigitalTicketDialog every origin except SESSION uses
        // `urlTicketDigital` as the link shown and sent.
        TextButton(onClick = { model.handleSendPaymentLink(true, DigitalTicketOrigin.SHARE) }) { Text("Send digital ticket") }
        // Once the ticket is CANCELED the cancel action is hidden. Confirming it in SummaryDialogs
        // sets that status.
        if (status != CheckinPaymentStatus.CANCELED) {
            TextButton(onClick = { model.handleCancelTicketModal(true) }) { Text(MR.strings.cancel.localized()) }
        }
    }
}

@Composable
private fun CustomerSection(model: TicketsSummaryScreenModel, state: SummaryState) {
    Section(MR.strings.customer.localized()) {
        // A customer picked on this screen wins over the one stored on the ticket. The search
        // field and new-customer form appear only when both are null.
        val customer = state.selectedCustomer ?: state.ticket.customer
        // The form closes once the model holds the edited customer.
        var editing by remember(customer) { mutableStateOf(false) }
        if (customer != null && editing) {
            // Editing saves through `onEditCustomer`. The cancel lambda only flips the local flag
            // back and does not touch the model.
            CustomerForm(model, state, customer, model::onEditCustomer) { editing = false }
        } else if (customer != null) {
            Text(customer.name, fontWeight = FontWeight.W500)
            // `listOfNotNull` drops a missing email, while the phone is always shown. With no
            // email, code "1" and number "5550100", the line reads "+1 5550100".
            Text(listOfNotNull(customer.email, "+${customer.phoneCode} ${customer.phoneNumber}").joinToString("  ·  "))
            Row {
                TextButton(onClick = { model.onSelectCustomer(null) }) { Text(MR.strings.base_customer_change.localized()) }
                TextButton(onClick = { editing = true }) { Text("Edit") }
            }
        } else {
            // The query lives in the model via `onSetCustomerQuery`. The matches it returns in
            // `state.customers` are listed below, and tapping one selects it.
            OutlinedTextField(
                value = state.customerInput,
                onValueChange = model::onSetCustomerQuery,
                label = { Text(MR.strings.select_customer.localized()) },
                singleLine = true,
            )
            state.customers.forEach { c ->
                Text("${c.name}  +${c.phoneCode} ${c.phoneNumber}", Modifier.clickable { model.onSelectCustomer(c) }.padding(4.dp))
            }
            // With no customer, the new-customer form always sits under the search results. It
            // saves through `onSaveCustomer` and has no cancel button.
            CustomerForm(model, state, null, model::onSaveCustomer)
        }
        val contact = state.selectedContact
        // There are three contact states: the form while `showContactForm` is set, the saved
        // contact with edit and delete, or an add button. Both edit and add open the same form,
        // which is prefilled from `selectedContact` when there is one.
        if (state.showContactForm) {
            ContactForm(model, state, contact)
        } else if (contact != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${MR.strings.checkins_device_contact_name.localized()}: ${contact.name}  +${contact.phoneCode} ${contact.phoneNumber}")
                TextButton(onClick = { model.handleContactForm(true) }) { Text("Edit") }
                TextButton(onClick = model::onRemoveTicketContact) { Text(MR.strings.delete.localized()) }
            }
        } else {
            TextButton(onClick = { model.handleContactForm(true) }) { Text("+ ${MR.strings.checkins_device_contact_name.localized()}") }
        }
    }
}

/** The ticket contact's name (kept by the model as [SummaryState.contactInput]) and phone. */
@Composable
private fun ContactForm(model: TicketsSummaryScreenModel, state: SummaryState, contact: TicketContact?) {
    // These drafts are remembered without keys. They keep what was typed while the form stays
    // open, and are not reset if `selectedContact` changes meanwhile. Phone code defaults to "1".
    var phoneCode by remember { mutableStateOf(contact?.phoneCode ?: "1") }
    var phone by remember { mutableStateOf(contact?.phoneNumber.orEmpty()) }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(state.contactInput, model::onSetContactQuery, Modifier.width(180.dp), label = { Text(MR.strings.checkins_device_contact_name.localized()) }, singleLine = true)
        OutlinedTextField(phoneCode, { phoneCode = it }, Modifier.width(70.dp), label = { Text("+") }, singleLine = true)
        OutlinedTextField(phone, { phone = it }, Modifier.width(150.dp), label = { Text(MR.strings.checkins_device_customer_phone_number.localized()) }, singleLine = true)
        // Saves with id 0 when there is no existing contact, and trims every field. Disabled while
        // the name or phone number is blank; a blank phone code is still accepted.
        Button(
            onClick = { model.onSaveContact(TicketContact(id = contact?.id ?: 0, name = state.contactInput.trim(), phoneCode = phoneCode.trim(), phoneNumber = phone.trim())) },
            enabled = state.contactInput.isNotBlank() && phone.isNotBlank(),
        ) { Text(MR.strings.save.localized()) }
        // Closing goes through the model. The phone drafts are dropped when the form leaves
        // composition.
        TextButton(onClick = { model.handleContactForm(false) }) { Text(MR.strings.cancel.localized()) }
    }
}

/** A new customer's form, or, with [customer], that customer's to edit; [onSave] gets the filled-in customer. */
@Composable
private fun CustomerForm(model: TicketsSummaryScreenModel, state: SummaryState, customer: Customer?, onSave: (Customer) -> Unit, onCancel: (() -> Unit)? = null) {
    // Drafts start from the edited customer, or empty with phone code "1", and are not re-keyed if
    // that customer changes while the form is open.
    var name by remember { mutableStateOf(customer?.name.orEmpty()) }
    var phoneCode by remember { mutableStateOf(customer?.phoneCode ?: "1") }
    var phone by remember { mutableStateOf(customer?.phoneNumber.orEmpty()) }
    var email by remember { mutableStateOf(customer?.email.orEmpty()) }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(name, { name = it }, Modifier.width(180.dp), label = { Text(MR.strings.base_user_first_name.localized()) }, singleLine = true)
        OutlinedTextField(phoneCode, { phoneCode = it }, Modifier.width(70.dp), label = { Text("+") }, singleLine = true)
        // Typing in phone or email calls `resetInfoDuplicated`, which clears the model's duplicate
        // flags and hides the red warnings under the form. Editing the name does not.
        OutlinedTextField(phone, { phone = it; model.resetInfoDuplicated() }, Modifier.width(150.dp), label = { Text(MR.strings.checkins_device_customer_phone_number.localized()) }, singleLine = true)
        OutlinedTextField(email, { email = it; model.resetInfoDuplicated() }, Modifier.width(200.dp), label = { Text(MR.strings.checkins_device_customer_email_address.localized()) }, singleLine = true)
        Button(
            onClick = { onSave((customer ?: Customer(storeId = state.store.id)).copy(name = name.trim(), phoneCode = phoneCode.trim(), phoneNumber = phone.trim(), email = email.trim().ifBlank { null })) },
            enabled = name.isNotBlank() && phone.isNotBlank(),
        ) { Text(MR.strings.save.localized()) }
        onCancel?.let { TextButton(onClick = it) { Text(MR.strings.cancel.localized()) } }
    }
    // These warnings follow the model's flags, not anything checked locally.
    if (state.phoneNumberDuplicated) Text(MR.strings.phone_already_registered.localized(), color = Color.Red)
    if (state.customerEmailDuplicated) Text(MR.strings.email_already_registered.localized(), color = Color.Red)
}

@Composable
private fun CheckInsSection(model: TicketsSummaryScreenModel, state: SummaryState) {
    Section(MR.strings.checked_in.localized()) {
        // One CheckInRow per check-in in state order, followed by the add button.
        state.checkins.forEach { CheckInRow(model, state, it) }
        TextButton(onClick = model::onAddNewCheckIn) { Text("+ " + MR.strings.checked_in.localized()) }
    }
}

@Composable
private fun CheckInRow(model: TicketsSummaryScreenModel, state: SummaryState, checkin: CheckIn) {
    // The last test in the list drives the title's brand and model and the IMEI field. Null when
    // the check-in has no tests.
    val lastTest = checkin.tests.lastOrNull()
    // Keyed on id and tag, so a new tag from the model replaces the draft. Save is enabled only
    // while the draft differs from the stored tag, with null treated as empty.
    var tag by remember(checkin.id, checkin.tag) { mutableStateOf(checkin.tag.orEmpty()) }
    // Keyed only on the check-in id, so a location updated by the model does not replace a draft
    // already shown. Its Save button is always enabled.
    var location by remember(checkin.id) { mutableStateOf(checkin.form?.location.orEmpty()) }
    // A phone test's IMEI is kept in its basic info (where a correction goes), a manual test's in its device id.
    val lastImei = when (lastTest) {
        is DeviceTest.Android -> lastTest.deviceBasicInfo.imei
        is DeviceTest.IOS -> lastTest.deviceBasicInfo.imei
        else -> null
    }.takeUnless { it.isNullOrEmpty() } ?: lastTest?.deviceId.orEmpty()
    // Reset whenever the last test changes. Example: an Android test with an empty basic-info IMEI
    // and device id "X1" starts the field at "X1". Save needs a non-blank value that differs from
    // that, and sends it trimmed with the test's id and type.
    var imei by remember(checkin.id, lastTest) { mutableStateOf(lastImei) }
    // Menu and save-dialog flags are per row and unkeyed.
    var statusOpen by remember { mutableStateOf(false) }
    var saveReport by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().border(1.dp, Color(0xFFEEEEEE), RoundedCornerShape(6.dp)).padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Falls back to the device type's name when there is no test or the test has no model.
            Text("#${checkin.uuid.uppercase()}  ${lastTest?.deviceBrand.orEmpty()} ${lastTest?.deviceModel ?: checkin.deviceType.name}", fontWeight = FontWeight.W500)
            Box {
                TextButton(onClick = { statusOpen = true }) {
                    // Shows the name of the status whose id matches the check-in. If none matches,
                    // for example before statuses load, it shows the generic status label.
                    Text(state.checkInStatuses.firstOrNull { it.id == checkin.statusId }?.name ?: MR.strings.base_status.localized())
                }
                DropdownMenu(statusOpen, { statusOpen = false }) {
                    state.checkInStatuses.forEach { s ->
                        DropdownMenuItem(onClick = { statusOpen = false; model.onChangeCheckinStatus(checkin, s) }) { Text(s.name) }
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            OutlinedTextField(tag, { tag = it }, Modifier.width(150.dp), label = { Text("Tag") }, singleLine = true)
            TextButton(onClick = { model.onUpdateTag(checkin.id, tag) }, enabled = tag != checkin.tag.orEmpty()) { Text(MR.strings.save.localized()) }
            OutlinedTextField(location, { location = it }, Modifier.width(150.dp), label = { Text(MR.strings.checkins_table_column_location.localized()) }, singleLine = true)
            TextButton(onClick = { model.onUpdateLocation(checkin.id, location) }) { Text(MR.strings.save.localized()) }
            if (lastTest != null) {
                OutlinedTextField(imei, { imei = it }, Modifier.width(190.dp), label = { Text(MR.strings.base_alert_imei.localized()) }, singleLine = true)
                TextButton(
                    onClick = { model.onUpdateImei(lastTest.id, imei.trim(), lastTest.testType, checkin) },
                    enabled = imei.isNotBlank() && imei != lastImei,
                ) { Text(MR.strings.save.localized()) }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Test overview is disabled for a check-in with no tests.
            TextButton(onClick = { model.onViewTests(checkin) }, enabled = checkin.tests.isNotEmpty()) { Text(MR.strings.device_test_overview.localized()) }
            TextButton(onClick = { model.onViewCheckinForm(checkin) }) { Text(MR.strings.checkin_form.localized()) }
            TextButton(onClick = { model.onAddNewTest(checkin) }) { Text(MR.strings.add_new_test.localized()) }
            TextButton(onClick = { model.onPrintCheckinLabel(checkin) }) { Text("Print label") }
            TextButton(onClick = { model.onPrintPdf(checkin) }) { Text("Print PDF") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            TextButton(onClick = { model.onPrintReport(checkin) }) { Text("Print report") }
            TextButton(onClick = { saveReport = true }) { Text("Download report") }
        }
    }
    // The flag is cleared first so the dialog closes even when cancelled. The download runs only
    // when both directory and file name came back, using the path "directory/file".
    if (saveReport) SaveDialog("Report-${checkin.uuid.uppercase()}.pdf") { directory, file ->
        saveReport = false
        if (directory != null && file != null) model.onDownloadReport(checkin, "$directory/$file")
    }
}

@Composable
private fun CartSection(model: TicketsSummaryScreenModel, state: SummaryState) {
    // Searches launched in this scope are cancelled when the section leaves composition.
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    var found by remember { mutableStateOf(emptyList<InventoryItem>()) }
    // Keyed on the model's `actualTax`, so the draft is replaced whenever the stored tax changes,
    // for example after a confirmed update.
    var tax by remember(state.actualTax) { mutableStateOf(state.actualTax?.format2Decimals().orEmpty()) }
    Section(MR.strings.total.localized()) {
        OutlinedTextField(
            value = query,
            onValueChange = { text ->
                query = text
                scope.launch {
                    // Each keystroke launches its own search. Blank text gives an empty list
                    // without calling the model.
                    val result = if (text.isBlank()) emptyList<InventoryItem>() else model.findInventoryItems(text)
                    // Searches can finish out of order, so a result is kept only if the field
                    // still holds the text it was launched for. Example: type "sc" then "scr"; if
                    // the "sc" results arrive last they are discarded.
                    if (query == text) found = result
                }
            },
            label = { Text(MR.strings.name_in_inventory.localized()) },
            singleLine = true,
        )
        // Picking a result adds it through the model and clears both the query and the list.
        found.forEach { item ->
            Text("${item.name}  ${item.sellingPrice.money()}", Modifier.clickable {
                model.onAddInventoryItem(item)
                query = ""
                found = emptyList()
            }.padding(4.dp))
        }
        // The typed-item form replaces the "+ Item" button while the model's `createInventoryItem`
        // flag is set.
        if (state.createInventoryItem) NewItemForm(model, state)
        else TextButton(onClick = { model.handleInventoryItemCreation(true) }) { Text("+ Item") }
        state.ticketInventoryItems.forEach { item ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${item.quantity} × ${item.name}", Modifier.weight(1f))
                // Line total is unit price times quantity. Example: 2 × 12.5 shows 25.00.
                Text((item.unitPrice * item.quantity).money())
                // Passes the line's whole quantity along with its id.
                TextButton(onClick = { model.removeInventoryItem(item.id, item.quantity) }) { Text(MR.strings.delete.localized()) }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(AR.strings.discounts.localized())
            // Two radio choices: PERCENT labelled "%" and AMOUNT labelled "$". The selection lives
            // in the model's `discountType`.
            listOf(CheckinDiscountTypes.PERCENT to "%", CheckinDiscountTypes.AMOUNT to "$").forEach { (type, sign) ->
                RadioButton(state.discountType == type, { model.setDiscountType(type) })
                Text(sign)
            }
            // The field shows the model's raw edition text. Each change sends both the raw text
            // and its parsed value, so text that doesn't parse, such as "" or "abc", sends null as
            // the amount.
            OutlinedTextField(
                value = state.discountEditionAmount.orEmpty(),
                onValueChange = { v ->
                    model.handleEditionDiscount(v)
                    model.changeDiscountAmount(v.toDoubleOrNull())
                },
                modifier = Modifier.width(110.dp),
                singleLine = true,
            )
            // Saving and removing the discount are left entirely to the model.
            TextButton(onClick = model::saveDiscount) { Text(MR.strings.save.localized()) }
            TextButton(onClick = model::removeDiscount) { Text(MR.strings.delete.localized()) }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            OutlinedTextField(tax, { tax = it }, Modifier.width(130.dp), label = { Text(AR.strings.tax_rate.localized()) }, singleLine = true)
            // Strips "%" before parsing and accepts 0 ≤ value < 100. Example: "8.25%" passes and
            // the original text, "%" included, goes to `onValidateTaxChange`. "100" or "x" shows
            // the invalid-tax notification instead.
            TextButton(onClick = {
                val value = tax.replace("%", "").toDoubleOrNull()
                if (value != null && value >= 0 && value < 100) model.onValidateTaxChange(tax) else model.showInvalidTaxNotification()
            }) { Text(MR.strings.save.localized()) }
        }
        // All four figures come from state; nothing is recomputed here. The discount is negated
        // for display, so a discount subtotal of 5 shows as -5.00.
        listOf(
            "Subtotal" to state.itemSubtotal,
            AR.strings.discounts.localized() to -state.discountSubtotal,
            AR.strings.taxes.localized() to state.taxTotal,
            MR.strings.total.localized() to state.repairTotal,
        ).forEach { (label, value) ->
            Row { Text(label, Modifier.weight(1f)); Text(value.money()) }
        }
    }
}

/** A ticket line typed in (not from the inventory), optionally for one of the ticket's check-ins. */
@Composable
private fun NewItemForm(model: TicketsSummaryScreenModel, state: SummaryState) {
    // Drafts live only while the form is shown. Closing it through
    // `handleInventoryItemCreation(false)` drops them.
    var description by remember { mutableStateOf("") }
    var quantity by remember { mutableStateOf("1") }
    var cost by remember { mutableStateOf("") }
    var price by remember { mutableStateOf("") }
    var taxable by remember { mutableStateOf(true) }
    var checkin by remember { mutableStateOf<CheckIn?>(null) }
    var checkinOpen by remember { mutableStateOf(false) }
    // A non-integer quantity such as "1.5" parses to null, which disables Save.
    val qty = quantity.toIntOrNull()
    val priceValue = price.toDoubleOrNull()
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(description, { description = it }, Modifier.width(200.dp), label = { Text(MR.strings.inventory_table_header_item.localized()) }, singleLine = true)
        OutlinedTextField(quantity, { quantity = it }, Modifier.width(70.dp), label = { Text("Qty") }, singleLine = true)
        OutlinedTextField(cost, { cost = it }, Modifier.width(90.dp), label = { Text("Cost") }, singleLine = true)
        OutlinedTextField(price, { price = it }, Modifier.width(90.dp), label = { Text("Price") }, singleLine = true)
        Checkbox(taxable, { taxable = it })
        Text(MR.strings.inventory_table_header_taxable.localized())
    }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Box {
            TextButton(onClick = { checkinOpen = true }) { Text(checkin?.let { "#" + it.uuid.uppercase() } ?: MR.strings.checked_in.localized()) }
            DropdownMenu(checkinOpen, { checkinOpen = false }, Modifier.background(Color.White)) {
                (listOf(null) + state.checkins).forEach { c ->
                    DropdownMenuItem(onClick = { checkin = c; checkinOpen = false }) { Text(c?.let { "#" + it.uuid.uppercase() } ?: "-") }
                }
            }
        }
        Button(
            onClick = { model.onCreateItem(null, description.trim(), qty ?: 1, cost.toDoubleOrNull() ?: 0.0, priceValue ?: 0.0, checkin?.id, taxable, null, false) },
            enabled = description.isNotBlank() && qty != null && qty > 0 && priceValue != null && priceValue >= 0,
        ) { Text(MR.strings.save.localized()) }
        TextButton(onClick = { model.handleInventoryItemCreation(false) }) { Text(MR.strings.cancel.localized()) }
    }
}

@Composable
private fun PaymentsSection(model: TicketsSummaryScreenModel, state: SummaryState) {
    // `paid` comes from the model, while the card-paid part is summed here from transaction types.
    // Balance is rounded to two decimals; for example, total 100 and paid 60.004 give 40.00.
    val paid = model.getTotalTransactions()
    val cardPaid = state.ticketTransactionItems.filter { it.type in cardTypes }.sumOf { it.amount }
    val balance = roundTo2Decimals(state.repairTotal - paid)
    Section(AR.strings.payments.localized()) {
        state.ticketTransactionItems.forEach { t ->
            Row {
                Text(t.type.name, Modifier.weight(1f))
                t.note?.let { Text(it, Modifier.padding(end = 12.dp)) }
                Text(t.amount.money())
            }
        }
        Text("Balance due: ${balance.money()}", fontWeight = FontWeight.W500)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Opens checkout for the full balance with cash preselected. Disabled when nothing is
            // due, including when more than the total was paid, or when the ticket is canceled.
            Button(
                onClick = { model.handleCheckoutModal(true, amount = balance, paymentMethod = PaymentTypes.CASH) },
                enabled = balance > 0 && state.ticket.paymentStatus != CheckinPaymentStatus.CANCELED,
            ) { Text(AR.strings.payment.localized()) }
            // A refund starts at everything paid, capped per method. Example: paid 80 of which 50
            // by card gives a card limit of 50 and a cash limit of 30.
            OutlinedButton(
                onClick = {
                    model.handleCheckoutModal(
                        true, amount = paid, refundLimitCard = cardPaid, refundLimitCash = roundTo2Decimals(paid - cardPaid),
                        isRefund = true, paymentMethod = PaymentTypes.CASH_REFUND,
                    )
                },
                enabled = paid > 0,
            ) { Text(AR.strings.refund.localized()) }
            TextButton(onClick = { model.setStripeAccountModal(true) }) { Text("Stripe") }
        }
    }
}

@Composable
private fun ActivityFeedSection(model: TicketsSummaryScreenModel, state: SummaryState) {
    Section("Activity") {
        // The comment text lives in the model so Save below can read and clear it.
        OutlinedTextField(state.activityComment, model::onCommentChange, Modifier.fillMaxWidth(), label = { Text(AR.strings.notes.localized()) })
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            state.hashtags.forEach { h -> TextButton(onClick = { model.onActivityFeedHashtag(h.hashtag) }) { Text(h.hashtag) } }
            // Shown while fewer hashtags are loaded than `totalHashtags`. It requests the page
            // after `hashtagsStep`.
            if (state.hashtags.size < state.totalHashtags) TextButton(onClick = { model.onFetchMoreHashtags(state.hashtagsStep + 1) }) { Text("…") }
        }
        // Local files waiting to go with the next comment, each with its upload status. Tapping
        // the name opens the preview.
        state.localFilesActivityFeed.forEach { file ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${file.fileName.substringAfterLast('/')} (${file.status})", Modifier.weight(1f).clickable { model.onSelectLocalPhotoPreview(file) })
                // Retry is offered only for a status whose enum name is "ERROR".
                if (file.status.name == "ERROR") TextButton(onClick = { model.onRetryUpload(file.fileName) }) { Text(MR.strings.retry.localized()) }
                TextButton(onClick = { model.onRemoveLocalFile(file) }) { Text(MR.strings.delete.localized()) }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = { model.handleUploadPhotoModal(true) }) { Text(MR.strings.base_chooser_file.localized()) }
            TextButton(onClick = model::onOpenPhotoCapture) { Text(MR.strings.connect_camera.localized()) }
            // Sends the comment, then clears the field through the model. Enabled with a blank
            // comment as long as local files are pending, and disabled while the feed is loading.
            Button(
                onClick = { model.onCreateActivityComment(state.activityComment); model.onCommentChange("") },
                enabled = !state.feedLoading && (state.activityComment.isNotBlank() || state.localFilesActivityFeed.isNotEmpty()),
            ) { Text(MR.strings.save.localized()) }
        }
        // Chip for the active hashtag filter. Tapping it sends an empty hashtag.
        if (state.activityFeedQuery.isNotEmpty()) {
            TextButton(onClick = { model.onActivityFeedHashtag("") }) { Text("${state.activityFeedQuery}  ✕") }
        }
        state.activityFeeds.forEach { FeedItem(model, it) }
        // Asks the model for more feed entries.
        TextButton(onClick = { model.fetchActivityFeed() }) { Text("…") }
    }
}

@Composable
private fun FeedItem(model: TicketsSummaryScreenModel, feed: TicketActivityFeed) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // Keeps the first 16 characters of `createdOn`'s text and replaces each 'T' with a space.
        // For an ISO date-time, that leaves the date plus hours and minutes.
        Text(feed.createdOn.toString().take(16).replace('T', ' '), fontSize = 11.sp, color = Color.Gray)
        when (feed) {
            is TicketActivityFeed.Comment -> Text(feed.message)
            is TicketActivityFeed.Photo -> {
                if (feed.message.isNotBlank()) Text(feed.message)
                feed.photos.forEach { photo ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The whole photo list is passed along with the picked photo so the
                        // preview can step between them.
                        Text(photo.fileName.substringAfterLast('/'), Modifier.weight(1f).clickable { model.onSelectFeedPhotoPreview(photo, feed.photos) })
                        TextButton(onClick = { model.onShowDeletePhotoModal(photo, feed) }) { Text(MR.strings.delete.localized()) }
                    }
                }
                // Disabled for a photo entry whose list is empty.
                TextButton(onClick = { model.downloadAllPhotosComment(feed.id) }, enabled = feed.photos.isNotEmpty()) { Text("Download") }
            }
            is TicketActivityFeed.Status -> Text("${feed.previousText} → ${feed.newText}")
            is TicketActivityFeed.Customer -> Text("${MR.strings.customer.localized()}: ${feed.swappedCustomerName}")
            is TicketActivityFeed.Contact -> Text("${MR.strings.checkins_device_contact_name.localized()}: ${feed.contactName}")
            is TicketActivityFeed.LinkShared -> Text("Digital ticket sent: ${listOfNotNull(feed.email, feed.phoneNumber?.let { "+${feed.phoneCode} $it" }).joinToString(", ")}")
            is TicketActivityFeed.PaymentFailed -> Text("${AR.strings.payment_failed.localized()}: ${feed.payment.money()}")
            is TicketActivityFeed.SerialNumber -> Text("${MR.strings.base_alert_imei.localized()}: ${feed.deviceImeiNumberOld.orEmpty()} → ${feed.deviceImeiNumberEnd}")
        }
    }
}

@Composable
private fun SummaryDialogs(model: TicketsSummaryScreenModel, state: SummaryState) = // the theme's surface is transparent: dialogs get white
    MaterialTheme(colors = MaterialTheme.colors.copy(surface = Color.White)) {
    // Each dialog has its own independent flag, so nothing here stops two from showing at once.
    if (state.showCheckoutModal) CheckoutDialog(model, state)
    if (state.showSendDigitalTicketLink) DigitalTicketDialog(model, state)
    // Confirming sets the ticket to CANCELED and then closes the dialog. Dismissing only closes
    // it.
    if (state.showCancelTicketModal) ConfirmDialog(MR.strings.cancel.localized(), { model.handleCancelTicketModal(false) }) {
        model.onChangeTicketStatus(CheckinPaymentStatus.CANCELED)
        model.handleCancelTicketModal(false)
    }
    // Shows the pending `editableTax`, or 0.00 when null. OK applies it through `updateStoreTax`;
    // cancel and outside taps go to `onCancelTaxChange`.
    if (state.showConfirmTaxModal) AlertDialog(
        onDismissRequest = model::onCancelTaxChange,
        title = { Text(AR.strings.tax_rate.localized()) },
        text = { Text("Set the store's tax rate to ${(state.editableTax ?: 0.0).money()} %?") },
        confirmButton = { Button(onClick = model::updateStoreTax) { Text(MR.strings.okay.localized()) } },
        dismissButton = { TextButton(onClick = model::onCancelTaxChange) { Text(MR.strings.cancel.localized()) } },
    )
    if (state.showDeletePhotoModal) ConfirmDialog(MR.strings.delete.localized(), model::onCloseDeletePhotoModal, model::onDeletePhotoComment)
    if (state.showCreateStripeAccountModal) StripeAccountDialog(model, state)
    // The dismiss request is ignored, so only the cancel button closes this dialog. That button
    // depends on `allowCancelTerminal`, which PaymentProcessHandler switches off for one minute
    // per payment-process push. Cancel passes null to `handleTerminalPaymentModal`, whereas the
    // checkout dialog passes the amount as text.
    if (state.showTerminalPaymentModal) AlertDialog(
        onDismissRequest = {},
        title = { Text(MR.strings.processing.localized()) },
        text = { Text("${AR.strings.amount.localized()}: ${(state.terminalAmount ?: 0.0).money()}") },
        confirmButton = {
            TextButton(onClick = { model.handleTerminalPaymentModal(null) }, enabled = state.allowCancelTerminal) { Text(MR.strings.cancel.localized()) }
        },
    )
    // Retry asks the model to create the payment intent again. Cancel and outside taps both just
    // close the dialog.
    if (state.showTerminalBusyModal) AlertDialog(
        onDismissRequest = { model.handleTerminalBusyModal(false) },
        text = { Text(AR.strings.make_sure_terminal_connected.localized()) },
        confirmButton = { TextButton(onClick = model::onRetryPaymentIntent) { Text(MR.strings.retry.localized()) } },
        dismissButton = { TextButton(onClick = { model.handleTerminalBusyModal(false) }) { Text(MR.strings.cancel.localized()) } },
    )
    // A null file list skips the upload. The modal is closed either way.
    if (state.showUploadPhotoModal) FileChooserDialog(listOf("png", "jpg", "jpeg", "heic")) { files ->
        files?.let(model::onUploadFiles)
        model.handleUploadPhotoModal(false)
    }
    // Downloads only when both directory and file name came back. The dialog is hidden either way.
    if (state.showDownloadDialog) SaveDialog("Ticket Photo ${state.ticket.uuid.uppercase()}.png") { directory, file ->
        if (directory != null && file != null) model.onDownloadPhotoFile("$directory/$file")
        model.onHideDownloadDialog()
    }
    if (state.showPhotoCamera) CameraDialog(model, state)
    // Shown only while both the flag is set and a local file is selected.
    if (state.showPreviewPhotoModal) state.previewLocalFile?.let { file ->
        val image = remember(file.filePath) { runCatching { File(file.filePath).inputStream().use(::loadImageBitmap) }.getOrNull() }
        AlertDialog(
            onDismissRequest = model::hidePreviewPhotos,
            text = { image?.let { Image(it, null, Modifier.size(480.dp)) } ?: Text(file.fileName) },
            confirmButton = {
                Row {
                    // Previous and next are enabled only when the model reports a neighbouring
                    // photo.
                    TextButton(onClick = { model.onChangePreviewPhoto(false) }, enabled = state.previousPreviewPhoto != null) { Text("‹") }
                    TextButton(onClick = { model.onChangePreviewPhoto(true) }, enabled = state.nextPreviewPhoto != null) { Text("›") }
                    // Download appears only for a preview backed by a ticket file while
                    // `enablePreviewDownload` is set.
                    file.ticketFile?.takeIf { state.enablePreviewDownload }?.let { ticketFile ->
                        TextButton(onClick = { model.selectActivityPhotoFileDownload(ticketFile) }) { Text("Download") }
                    }
                    TextButton(onClick = model::hidePreviewPhotos) { Text(MR.strings.okay.localized()) }
                }
            },
        )
    }
}

/**
 * Generic yes/no dialog. Cancel and outside taps both call `onDismiss`; OK calls `onConfirm` and
 * leaves closing to the caller.
 */
@Composable
private fun ConfirmDialog(title: String, onDismiss: () -> Unit, onConfirm: () -> Unit) = AlertDialog(
    onDismissRequest = onDismiss,
    title = { Text(title) },
    text = { Text(MR.strings.base_change_confirm_you_sure.localized()) },
    confirmButton = { Button(onClick = onConfirm) { Text(MR.strings.okay.localized()) } },
    dismissButton = { TextButton(onClick = onDismiss) { Text(MR.strings.cancel.localized()) } },
)

@Composable
private fun CheckoutDialog(model: TicketsSummaryScreenModel, state: SummaryState) {
    // Card and link payments need a Stripe account that is ready to take payments.
    val stripeReady = state.stripeStatus == StripeStatusLink.READY_FOR_PAYMENTS || state.stripeStatus == StripeStatusLink.READY_FOR_CHARGES_PAYOUTS
    // Refund mode lists only *_REFUND types and payment mode only the others. Card and link types
    // are dropped unless Stripe is ready. Example: a refund without Stripe offers CASH_REFUND but
    // not CARD_REFUND or LINK_REFUND.
    val methods = PaymentTypes.entries.filter { it.name.endsWith("_REFUND") == state.isRefund && (stripeReady || it !in cardTypes) }
    val due = state.transactionAmount ?: 0.0
    // The cap for the selected method: CARD_REFUND uses `refundLimitCard`, a cash refund uses
    // `refundLimitCash`, and a missing limit counts as 0.
    val limit = if (state.paymentMethodSelected in cardTypes) state.refundLimitCard ?: 0.0 else state.refundLimitCash ?: 0.0
    // Starts at the amount due. It is unkeyed, so a later change to `transactionAmount` does not
    // overwrite what was typed.
    var amount by remember { mutableStateOf(due.money()) }
    var note by remember { mutableStateOf("") }
    // Unparsable text counts as 0, which disables both pay and charge buttons.
    val value = amount.toDoubleOrNull() ?: 0.0
    // Pay needs no payment in flight, no balance error, an amount above zero, and a selected
    // method still in the filtered list. So CARD cannot be submitted while Stripe isn't ready.
    AlertDialog(
        onDismissRequest = { model.handleCheckoutModal(false) },
        title = { Text(if (state.isRefund) AR.strings.refund.localized() else AR.strings.payment.localized()) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                methods.forEach { m ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Switching method re-checks the current amount against the due amount and
                        // the new method's own limit.
                        RadioButton(state.paymentMethodSelected == m, { model.setMethodType(m, value, due, if (m in cardTypes) state.refundLimitCard ?: 0.0 else state.refundLimitCash ?: 0.0) })
                        Text(m.name)
                    }
                }
                if (!stripeReady) TextButton(onClick = { model.setStripeAccountModal(true) }) { Text("Stripe: ${AR.strings.card.localized()}") }
                // Each edit re-checks through `handleBalance` with the selected method's limit.
                // The result arrives as `showPaymentError` and `paymentError`.
                OutlinedTextField(amount, { amount = it; model.handleBalance(it.toDoubleOrNull() ?: 0.0, due, limit) }, label = { Text(AR.strings.amount.localized()) }, singleLine = true)
                OutlinedTextField(note, { note = it }, label = { Text(AR.strings.notes.localized()) }, singleLine = true)
                if (state.showPaymentError) Text(state.paymentError.orEmpty(), color = Color.Red)
                // Readers are offered for CARD only, not LINK, and only when at least one reader
                // exists.
                if (state.paymentMethodSelected == PaymentTypes.CARD && state.terminalReaders.isNotEmpty()) {
                    state.terminalReaders.forEach { reader ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(state.terminalReaderSelected?.id == reader.id, { model.handleTerminalReader(reader) })
                            Text(reader.name.ifBlank { reader.id.toString() })
                        }
                    }
                    // Sends the amount as text, for example 40.0 becomes "40.0". Needs an amount
                    // above zero and a selected reader.
                    TextButton(onClick = { model.handleTerminalPaymentModal(value.toString()) }, enabled = value > 0 && state.terminalReaderSelected != null) {
                        Text("Charge on the reader")
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = { model.onPay(state.selectedTransactionId, value, note) },
                enabled = !state.paying && !state.showPaymentError && value > 0 && state.paymentMethodSelected in methods,
            ) { Text(if (state.isRefund) AR.strings.refund.localized() else AR.strings.payment.localized()) }
        },
        dismissButton = { TextButton(onClick = { model.handleCheckoutModal(false) }) { Text(MR.strings.cancel.localized()) } },
    )
}

@Composable
private fun DigitalTicketDialog(model: TicketsSummaryScreenModel, state: SummaryState) {
    // The prefilled address is checked as the dialog opens, a typed one as it changes.
    LaunchedEffect(Unit) { model.onEmailError(emailStatus(state.selectedEmail)) }
    // SESSION shows the Stripe payment link; SHARE and CHECKOUT show the digital ticket link.
    val url = if (state.sendDigitalTicketOrigin == DigitalTicketOrigin.SESSION) state.urlStripePayment else state.urlTicketDigital
    // Send needs an email or a phone number, and is blocked only while the email is marked FAIL. A
    // blank email counts as valid, so phone-only sending works.
    AlertDialog(
        onDismissRequest = { model.handleSendPaymentLink(false) },
        title = { Text(if (state.sendDigitalTicketOrigin == DigitalTicketOrigin.SESSION) AR.strings.link.localized() else "Digital ticket") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Coming from checkout, the dialog first confirms the payment went through.
                if (state.sendDigitalTicketOrigin == DigitalTicketOrigin.CHECKOUT) Text(AR.strings.payment_successful.localized())
                // Each edit stores the email and re-validates it, so the error flag follows the
                // text as it is typed.
                OutlinedTextField(state.selectedEmail, { email ->
                    model.setSelectedEmail(email)
                    model.onEmailError(emailStatus(email))
                }, label = { Text(MR.strings.checkins_device_customer_email_address.localized()) }, singleLine = true, isError = state.isValidEmail == ErrorStatus.FAIL)
                if (state.isValidEmail == ErrorStatus.FAIL) Text(MR.strings.checkins_device_customer_insert_valid_email.localized(), color = Color.Red)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedTextField(state.selectedPhoneCode, model::setSelectedPhoneCode, Modifier.width(80.dp), label = { Text("+") }, singleLine = true)
                    OutlinedTextField(state.selectedPhoneNumber, model::setSelectedPhoneNumber, label = { Text(MR.strings.checkins_device_customer_phone_number.localized()) }, singleLine = true)
                }
                // The link is shown only when the chosen URL is non-blank.
                if (url.isNotBlank()) Text(url, fontSize = 12.sp, color = Color.Gray)
            }
        },
        confirmButton = {
            Button(
                onClick = { model.onSendDigitalTicket(url) },
                enabled = (state.selectedEmail.isNotBlank() || state.selectedPhoneNumber.isNotBlank()) && state.isValidEmail != ErrorStatus.FAIL,
            ) { Text(AR.strings.button_submit.localized()) }
        },
        dismissButton = { TextButton(onClick = { model.handleSendPaymentLink(false) }) { Text(MR.strings.cancel.localized()) } },
    )
}

private fun emailStatus(email: String) = if (email.isBlank() || Regexs.EMAIL.matches(email.trim())) ErrorStatus.SUCCESS else ErrorStatus.FAIL

@Composable
private fun StripeAccountDialog(model: TicketsSummaryScreenModel, state: SummaryState) = AlertDialog(
    onDismissRequest = { model.setStripeAccountModal(false) },
    title = { Text("Stripe") },
    // The same words as the dashboard's Stripe modal, in the order the buttons below are picked.
    text = {
        Text(when {
            // The first matching case wins, so a missing account id outranks any status.
            state.stripeAccountId == null -> "Create a Stripe account for this store to take card payments."
            state.stripeStatus == StripeStatusLink.COUNTRY_NOT_SUPPORTED -> "Stripe card payments are not available in this store's country."
            state.stripeStatus == null -> "Finish setting up the store's Stripe account."
            else -> "The store's Stripe account is ready to take card payments."
        })
    },
    confirmButton = {
        when {
            // The button cases follow the text cases above one for one. An unsupported country
            // gets no confirm button.
            state.stripeAccountId == null -> Button(onClick = model::createStripeAccount) { Text(AR.strings.activate_now.localized()) }
            state.stripeStatus == StripeStatusLink.COUNTRY_NOT_SUPPORTED -> {}
            state.stripeStatus == null -> Button(onClick = model::createStripeAccountLink) { Text(AR.strings.activate_now.localized()) }
            else -> Button(onClick = model::openStripeDashboard) { Text("Open Stripe dashboard") }
        }
    },
    dismissButton = { TextButton(onClick = { model.setStripeAccountModal(false) }) { Text(MR.strings.cancel.localized()) } },
)

/**
 * The title is the camera at index `currentCamera`, or the generic camera label when that index is
 * out of range.
 */
@Composable
private fun CameraDialog(model: TicketsSummaryScreenModel, state: SummaryState) = AlertDialog(
    onDismissRequest = model::onClosePhotoCapture,
    title = { Text(state.availableCameras.getOrNull(state.currentCamera) ?: MR.strings.connect_camera.localized()) },
    text = {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Before a preview frame arrives, it shows "unknown" once the camera search has
            // finished with no cameras found, and "processing" otherwise.
            state.previewCamera?.let { Image(it, null, Modifier.size(480.dp, 320.dp)) }
                ?: Text(if (state.foundCamerasReady && state.availableCameras.isEmpty()) MR.strings.unknown.localized() else MR.strings.processing.localized())
            // Number of photos taken so far in this session.
            Text("${state.snappedPhotos.size}")
        }
    },
    confirmButton = {
        Row {
            // Snapping needs a live preview frame. Saving uploads every snapped photo and needs at
            // least one.
            TextButton(onClick = model::onSnapPhoto, enabled = state.previewCamera != null) { Text(MR.strings.connect_camera.localized()) }
            Button(onClick = model::uploadSnapPhotos, enabled = state.snappedPhotos.isNotEmpty()) { Text(MR.strings.save.localized()) }
        }
    },
    dismissButton = { TextButton(onClick = model::onClosePhotoCapture) { Text(MR.strings.cancel.localized()) } },
)
