package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.model.StringItem
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun AccessoriesLeftInput(
    checkInForm: CheckInForm,
    enabled: Boolean,
    onFormChange: ((CheckInForm) -> Unit)? = null,
): List<CardWithScrollbarItem> {
    return listOf(
        CardWithScrollbarItem {
            // Only the first character is capitalized, so "accessories left" shows as "Accessories
            // left". A null value shows as empty, and edits are dropped when onFormChange is null.
            CheckInFormMultipleInputField(
                label = stringResource(MR.strings.checkins_device_manual_form_accessories_left)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                value = checkInForm.accessoriesLeft ?: "",
                enabled = enabled,
                updateAccessories = {
                    onFormChange?.invoke(
                        checkInForm.copy(
                            accessoriesLeft = it,
                        )
                    )
                }
            )
        }
    )
}

@Composable
fun CanYouTestDeviceComposable(
    checkInForm: CheckInForm,
    enabled: Boolean,
    buttonMode: Boolean = false,
    optionsButtonMode: List<StringItem> = emptyList(),
    onFormChange: ((CheckInForm) -> Unit)? = null
) {
    // "Yes" is the key matched in onCurrentSelectionChange; only the second argument is
    // translated.
    val yesOptions =
        mutableListOf(
            StringItem(
                "Yes", stringResource(MR.strings.checkins_device_manual_form_yes)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
            )
        )
    // Starts true and is passed negated, so the selector gets requestFocus = false until the first
    // focus change sets this false, and true from then on.
    var requestFocus by remember { mutableStateOf(true) }

    // Selecting "Yes" clears any stored reason; any other key keeps the existing reason. Compare
    // against the fixed keys, not the localized text.
    CheckInFormButtonSelector(
        title = checkInForm.reasonYouCannotTestTheDevice ?: "",
        label = stringResource(MR.strings.checkins_device_manual_form_can_test)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
        labelMultipleOptions = stringResource(MR.strings.checkins_device_manual_form_why)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
        noneOption = StringItem(
            "No", stringResource(MR.strings.checkins_device_manual_form_no)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
        yesOptions = yesOptions,
        enabled = enabled,
        requestFocus = !requestFocus,
        onFocusChange = { requestFocus = false },
        expandedCard = true,
        buttonMode = buttonMode,
        onCurrentSelectionChange = { item ->
            onFormChange?.invoke(
                checkInForm.copy(
                    canYouTestTheDevice = item == "Yes",
                    reasonYouCannotTestTheDevice = if (item == "Yes") null else checkInForm.reasonYouCannotTestTheDevice
                )
            )
        },
        buttonOptions = optionsButtonMode,
    )
}
