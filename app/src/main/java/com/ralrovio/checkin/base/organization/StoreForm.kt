/*
 * Renders an editable store profile form in Jetpack Compose, covering name, email, country, phone,
 * address, suite, city, state, zip and language, plus a place search in admin mode. The form keeps
 * no edits of its own. Each field change copies the incoming store with one field replaced and
 * hands it to onStoreChange, so the caller must pass the updated store back for the change to
 * show. Field validation results go out through separate per-field callbacks, and the readOnly and
 * isAdminMode flags decide which inputs are locked. The chosen country drives both the phone code
 * written into the store and the digit limit of the phone field.
 */
package com.ralrovio.checkin.base.organization

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.SelectLanguageDropDown
import com.ralrovio.checkin.base.uiControls.ThemeGooglePlacesField
import com.ralrovio.checkin.base.uiControls.ThemePhoneField
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.uiControls.ThemeZipCodeField
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.SelectableText
import com.ralrovio.checkin.base.views.CountryDropDown
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.organization.StoreEntity
import com.ralrovio.checkin.server.model.Country
import com.ralrovio.checkin.server.model.utils.Regexs
import com.ralrovio.google.places.model.GoogleAutocompleteModel
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import com.adcentral.localization.model.LocalizationLanguages
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.Locale

/**
 * Every callback is optional and defaults to null. When onStoreChange is null, field edits are not
 * sent anywhere, because every shown value is read from store.
 */
@Composable
fun StoreForm(

    store: StoreEntity,

    onStoreChange: ((StoreEntity) -> Unit)? = null,

    onLanguageChange: ((String) -> Unit)? = null,

    onNameValidation: ((ErrorStatus?) -> Unit)? = null,

    onEmailValidation: ((ErrorStatus?) -> Unit)? = null,

    onAddressValidation: ((ErrorStatus?) -> Unit)? = null,

    onCityValidation: ((ErrorStatus?) -> Unit)? = null,

    onStateValidation: ((ErrorStatus?) -> Unit)? = null,

    isAdminMode: Boolean = false,

    readOnly: Boolean = false,

    foundStoreLocations: List<GoogleAutocompleteModel>? = emptyList(),

    onGetGoogleAutocomplete: ((String) -> Unit)? = null,

    onGetStoreLocation: ((GoogleAutocompleteModel) -> Unit)? = null
) {
    // This state is not wrapped in remember, so a fresh one holding the current store is made on
    // every recomposition. storeState.value therefore always equals the latest store argument, and
    // every copy below starts from it, carrying all the fields it does not replace.
    val storeState = mutableStateOf(store)

    // The stored country is either a full country name or an ISO2 code
    val selectedCountry = mutableStateOf(
        if (store.countryName.isNotBlank())
            store.countryName.let { countryString ->
                val country = if (countryString.length > 2) Country.fromCountryName(countryString)
                else Country.fromIso2CountryCode(countryString)
                // Both branches give an item whose id is the ISO2 code and whose text is the
                // display name. A stored value longer than two characters is looked up as a name,
                // and one of two characters or fewer is looked up as a code. A blank value falls
                // back to the United States item.
                StringItem(country.iso2CountryCode, country.countryName)
            } else StringItem("US", "United States")
    )

    // This list is rebuilt on every composition, with one item per Country entry in declaration
    // order. Each id is an ISO2 code, so a picked item can be resolved again with
    // fromIso2CountryCode.
    val countryList = mutableListOf<StringItem>().let {
        Country.entries.forEach { country ->
            it.add(StringItem(country.iso2CountryCode, country.countryName))
        }
        it
    }

    // The digit limit follows the selected country's ISO2 code. selectedCountry is rebuilt from
    // store on each composition, so the limit changes only once the parent passes back a store
    // holding the new country.
    val phoneNumberLength = Country.getPhoneDigitsByCode(selectedCountry.value.id)

    Column {
        // Each row spaces two 329dp columns apart with SpaceBetween. Every row after the first
        // adds 19dp of top padding.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier.width(329.dp)
            ) {
                // The name is capped at 50 characters and checked against Regexs.STORE_NAME. The
                // outcome is forwarded unchanged to onNameValidation, and readOnly alone locks the
                // field.
                ThemeTextField(
                    value = storeState.value.name,

                    text = stringResource(MR.strings.base_store_name),

                    onTextChange = {
                        onStoreChange?.invoke(storeState.value.copy(name = it))
                    },

                    maxChar = 50,

                    label = "${stringResource(MR.strings.base_store_name)}*",

                    errorMessageInvalid = "* ${stringResource(MR.strings.base_store_name_error)}",


                    validationRegex = Regexs.STORE_NAME,

                    onValidation = { onNameValidation?.invoke(it) },

                    readOnly = readOnly,
                )
            }

            Column(
                modifier = Modifier.width(329.dp)
            ) {
                // The placeholder reuses the customer email string, while the label and error text
                // are store-specific. The Regexs.EMAIL result is forwarded to onEmailValidation.
                ThemeTextField(
                    value = storeState.value.email,

                    text = stringResource(MR.strings.checkins_device_customer_email_address_placeholder),

                    onTextChange = {
                        onStoreChange?.invoke(storeState.value.copy(email = it))
                    },

                    label = "${stringResource(MR.strings.base_store_email)}*",

                    errorMessageInvalid = "* ${stringResource(MR.strings.base_user_email_error)}",

                    validationRegex = Regexs.EMAIL,

                    onValidation = { onEmailValidation?.invoke(it) },

                    readOnly = readOnly,
                )
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 19.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // In admin mode or read-only mode the country is shown as plain read-only text with no
            // dropdown, so it cannot be changed from this form.
            if (isAdminMode || readOnly) {
                Column(
                    modifier = Modifier.width(329.dp)
                ) {
                    // onTextChange does nothing and the field is read-only, so the text shown
                    // comes only from selectedCountry's display name.
                    ThemeTextField(
                        value = selectedCountry.value.text,

                        text = stringResource(MR.strings.base_store_country),

                        onTextChange = {},

                        label = "${stringResource(MR.strings.base_store_country)}*",

                        readOnly = true
                    )
                }
            } else {
                Column(
                    modifier = Modifier.width(329.dp)
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        SelectableText(
                            text = "${stringResource(MR.strings.base_store_country)}*",
                            textColor = Color(0xFF434343),
                            textSize = 20.sp,
                            fontWeight = FontWeight.W500,
                            fontFamily = Roboto.regular,
                            lineHeight = 23.sp
                        )
                    }
                    Row(
                        modifier = Modifier
                            .width(329.dp)
                            .padding(top = 10.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // A selection writes two fields in one copy. countryName receives the ISO2
                        // code rather than the name, and phoneCode receives the country's calling
                        // code. Assigning selectedCountry here lasts only until the next
                        // recomposition, which rebuilds it from the store passed back.
                        CountryDropDown(
                            value = selectedCountry.value.text,
                            items = countryList,
                            onItemSelected = { countryItem ->
                                selectedCountry.value = countryItem
                                val newCountry =
                                    Country.fromIso2CountryCode(selectedCountry.value.id)
                                onStoreChange?.invoke(
                                    storeState.value.copy(
                                        countryName = selectedCountry.value.id,
                                        phoneCode = newCountry.phoneCountryCode
                                    )
                                )
                            }
                        )
                    }
                }
            }

            Column(
                modifier = Modifier.width(329.dp)
            ) {
                // The code comes from store.phoneCode, which is set by the country choice above,
                // and isCodeEditable is false. The number is limited to phoneNumberLength digits,
                // and only readOnly locks this field, not isAdminMode.
                ThemePhoneField(
                    code = storeState.value.phoneCode,

                    phoneNumber = storeState.value.phoneNumber,

                    label = "${stringResource(MR.strings.base_store_phone)}*",

                    onCodeChange = {
                        onStoreChange?.invoke(storeState.value.copy(phoneCode = it))
                    },

                    onPhoneChange = {
                        onStoreChange?.invoke(storeState.value.copy(phoneNumber = it))
                    },

                    isCodeEditable = false,

                    maxDigits = phoneNumberLength,

                    readOnly = readOnly
                )
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 19.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Address, suite, city, state and zip are locked by isAdminMode or readOnly, while
            // name, email and phone are locked by readOnly.
            Column(
                modifier = Modifier.width(329.dp)
            ) {
                // The address is checked against Regexs.ADDRESS, and the result is forwarded to
                // onAddressValidation.
                ThemeTextField(
                    value = storeState.value.address,

                    text = stringResource(MR.strings.base_store_address),

                    onTextChange = {
                        onStoreChange?.invoke(storeState.value.copy(address = it))
                    },

                    label = "${stringResource(MR.strings.base_store_address)}*",

                    errorMessageInvalid = "* ${stringResource(MR.strings.base_store_address_error)}",

                    validationRegex = Regexs.ADDRESS,

                    onValidation = { onAddressValidation?.invoke(it) },

                    readOnly = isAdminMode || readOnly,
                )
            }

            Column(
                modifier = Modifier.width(329.dp)
            ) {
                // The suite is optional: it has no asterisk in its label, no regex and no
                // validation callback, so the caller is never told about its contents.
                ThemeTextField(
                    value = storeState.value.suite,

                    text = stringResource(MR.strings.base_store_suite),

                    onTextChange = {
                        onStoreChange?.invoke(storeState.value.copy(suite = it))
                    },

                    label = stringResource(MR.strings.base_store_suite),

                    readOnly = isAdminMode || readOnly
                )
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 19.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier.width(329.dp)
            ) {
                // Edits here change cityName. The place search below reads city?.name instead, so
                // typing a city does not alter the search text.
                ThemeTextField(
                    value = storeState.value.cityName,

                    text = stringResource(MR.strings.base_store_city),

                    onTextChange = {
                        onStoreChange?.invoke(storeState.value.copy(cityName = it))
                    },

                    label = "${stringResource(MR.strings.base_store_city)}*",

                    errorMessageInvalid = "* ${stringResource(MR.strings.base_store_city_error)}",

                    validationRegex = Regexs.CITY,

                    onValidation = { onCityValidation?.invoke(it) },

                    readOnly = isAdminMode || readOnly
                )
            }
            Column(
                modifier = Modifier.width(329.dp)
            ) {
                // Edits here change stateName. The place search reads state?.code, so the two can
                // differ. Validation against Regexs.STATE goes to onStateValidation.
                ThemeTextField(
                    value = storeState.value.stateName,

                    text = stringResource(MR.strings.base_store_state),

                    onTextChange = {
                        onStoreChange?.invoke(storeState.value.copy(stateName = it))
                    },

                    label = "${stringResource(MR.strings.base_store_state)}*",

                    errorMessageInvalid = "* ${stringResource(MR.strings.base_store_state_error)}",

                    validationRegex = Regexs.STATE,

                    onValidation = { onStateValidation?.invoke(it) },

                    readOnly = isAdminMode || readOnly
                )
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 19.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier.width(329.dp)
            ) {
                // The zip code is capped at 14 characters and has no validation callback, so no
                // zip error reaches the caller.
                ThemeZipCodeField(
                    zipCode = storeState.value.zipCode,

                    label = "${stringResource(MR.strings.base_store_zipcode)}*",

                    onTextChange = {
                        onStoreChange?.invoke(storeState.value.copy(zipCode = it))
                    },

                    maxChar = 14,

                    readOnly = isAdminMode || readOnly
                )
            }

            Column(
                modifier = Modifier.width(329.dp),
            ) {

                // The language label is drawn as separate text with 5dp of start padding and 10dp
                // of bottom padding above the dropdown.
                Row(
                    modifier = Modifier.padding(start = 5.dp, bottom = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    SelectableText(
                        text = stringResource(MR.strings.language_input),
                        textColor = Color(0xFF434343),
                        textSize = 20.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                        lineHeight = 23.sp
                    )
                }

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The dropdown is disabled only by readOnly, so it stays usable in admin mode.
                    // On a change, onLanguageChange runs first and onStoreChange second, and both
                    // receive the same isoCode.
                    SelectLanguageDropDown(
                        language = storeState.value.language,

                        height = 60.dp,

                        width = 329.dp,

                        borderWidth = 1.5.dp,

                        borderColor = Color(0xFFC1C1C1),

                        shape = RoundedCornerShape(12.dp),

                        enabled = !readOnly,

                        onChangeLanguage = { restrictionLanguage ->
                            onLanguageChange?.invoke(restrictionLanguage.isoCode)
                            onStoreChange?.invoke(
                                storeState.value.copy(language = restrictionLanguage.isoCode)
                            )
                        }
                    )

                }
            }

        }

        // This row appears only in admin mode when the form is editable. In that mode the address,
        // suite, city, state and zip inputs above are read-only, so this search is the only
        // address input on screen. A picked result is passed to onGetStoreLocation.
        if (isAdminMode && !readOnly) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 19.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The 658dp width equals two of the 329dp columns, so the search field spans the
                // full row.
                Column(
                    modifier = Modifier.width(658.dp)
                ) {
                    // The search text is built from city?.name and state?.code, not from cityName
                    // and stateName. A null city or state is rendered as empty text. For example:
                    // "12 Main St, Springfield, IL, 62701".
                    ThemeGooglePlacesField(
                        value = "${storeState.value.address}, ${storeState.value.city?.name.orEmpty()}, ${storeState.value.state?.code.orEmpty()}, ${storeState.value.zipCode}",

                        foundStoreLocations = foundStoreLocations,

                        getGoogleAutocompleteModel = { value ->
                            onGetGoogleAutocomplete?.invoke(value)
                        },

                        onGetStoreLocation = { value ->
                            onGetStoreLocation?.invoke(value)
                        }
                    )
                }
            }
        }
    }
}
