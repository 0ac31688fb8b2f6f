/*
 * Renders a vendor editing form as a column of name, contact name, phone and email inputs. Each
 * edit replaces the working vendor with a copy holding the changed property and hands that copy to
 * onVendorChange, so the caller receives every change. Phone and email validation results reach
 * the caller separately as ErrorStatus values through onPhoneValidation and onEmailValidation.
 */
package com.ralrovio.checkin.diagnostic.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ThemePhoneField
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.server.model.utils.Regexs
import com.ralrovio.checkin.server.model.vendor.Vendor

import dev.icerock.moko.resources.compose.stringResource

/**
 * The vendor argument only seeds the fields; edits never modify it and leave the form only through
 * the callbacks.
 */
@Composable
fun VendorFormUI(
    vendor: Vendor,
    onEmailValidation: (ErrorStatus) -> Unit,
    onPhoneValidation: (ErrorStatus) -> Unit,
    onVendorChange: ((Vendor) -> Unit)
) {

    // Working copy of the vendor; every field edit updates it and reports it through onVendorChange
    val editVendor = mutableStateOf(vendor)

    Column(modifier = Modifier.fillMaxWidth()) {

        // Every row but the last has 10dp of bottom padding, which spaces the fields without
        // leaving a gap after the email row.
        Row(modifier = Modifier.padding(bottom = 10.dp)) {
            // The name field uses the same string for placeholder and label, adds an asterisk to
            // the label, and is limited to one line of 100 characters.
            ThemeTextField(
                value = editVendor.value.name,
                placeholder = stringResource(MR.strings.diagnostic_vendor_form_name),
                label = stringResource(MR.strings.diagnostic_vendor_form_name) + "*",
                maxLength = 100,
                singleLine = true,
                onValueChange = {
                    editVendor.value = editVendor.value.copy(name = it)
                    onVendorChange(editVendor.value)
                }
            )
        }

        Row(modifier = Modifier.padding(bottom = 10.dp)) {
            // The contact name label has no asterisk, and the field is capped at 100 characters.
            ThemeTextField(
                value = editVendor.value.contactName,
                placeholder = stringResource(MR.strings.checkins_device_contact_name),
                label = stringResource(MR.strings.checkins_device_contact_name),
                maxLength = 100,
                onValueChange = { editVendor.value = editVendor.value.copy(contactName = it)
                    onVendorChange(editVendor.value)
                }
            )
        }

        Row(modifier = Modifier.padding(bottom = 10.dp)) {
            // Code and number are edited separately, and each callback copies only its own
            // property. The Boolean from onValidated maps true to ErrorStatus.NONE and false to
            // ErrorStatus.FAIL.
            ThemePhoneField(
                code = editVendor.value.mobilePhoneCode,
                phoneNumber = editVendor.value.mobilePhoneNumber,
                label = stringResource(MR.strings.base_user_phone) + "*",
                onCodeChange = {
                    editVendor.value = editVendor.value.copy(mobilePhoneCode = it)
                    onVendorChange(editVendor.value)
                },
                onPhoneChange = {
                    editVendor.value = editVendor.value.copy(mobilePhoneNumber = it)
                    onVendorChange(editVendor.value)
                },
                onValidated = {
                    onPhoneValidation(if (it) ErrorStatus.NONE else ErrorStatus.FAIL)
                },
            )
        }

        Row {
            // The email is checked against Regexs.EMAIL, and the ErrorStatus from onValidation
            // goes to onEmailValidation unchanged.
            ThemeTextField(
                value = editVendor.value.email,
                placeholder = stringResource(MR.strings.checkins_device_customer_email_address_placeholder),
                label = stringResource(MR.strings.base_user_email) + "*",
                onValueChange = {
                    editVendor.value = editVendor.value.copy(email = it)
                    onVendorChange(editVendor.value)
                },
                validationRegex = Regexs.EMAIL,
                errorMessage = "* "+stringResource(MR.strings.base_user_email_error),
                onValidation = {
                    onEmailValidation(it)
                }
            )
        }
    }

}
