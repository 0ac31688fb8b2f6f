package com.ralrovio.checkin.base.organization

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import com.adcentral.localization.model.LocalizationLanguages
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.organization.StoreEntity
import com.ralrovio.google.places.model.GoogleAutocompleteModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.Locale

@Composable
fun StoreForm(
    store: StoreEntity,
    onStoreChange: ((StoreEntity) -> Unit)? = null,
    onLanguageChange: ((isoLanguage: String) -> Unit)? = null,
    onNameValidation: ((ErrorStatus) -> Unit)? = null,
    onEmailValidation: ((ErrorStatus) -> Unit)? = null,
    onAddressValidation: ((ErrorStatus) -> Unit)? = null,
    onCityValidation: ((ErrorStatus) -> Unit)? = null,
    onStateValidation: ((ErrorStatus) -> Unit)? = null,
    isAdminMode: Boolean = false,
    readOnly: Boolean = false,
    foundStoreLocations: List<GoogleAutocompleteModel>,
    onGetGoogleAutocomplete: ((String) -> Unit)? = null,
    onGetStoreLocation: ((GoogleAutocompleteModel) -> Unit)? = null
) {
    // Keyed on nothing, so this copy is built once from the first store passed in; a later store
    // parameter does not reset it, while edits made here persist across recompositions.
    val state = remember { mutableStateOf(
        StoreEntity(
            id = store.id,
            name = store.name,
            email = store.email,
            language = store.language,
            address = store.address,
            line2 = store.line2,
            line3 = store.line3,
            city = store.city,
            state = store.state,
            zipCode = store.zipCode,
            country = store.country
        )
    ) }
    // Re-keyed on store, so the picker follows the store parameter. The title is the country's
    // name in the default locale, e.g. "DE" gives "Germany" under an English default.
    val country = remember(store) { mutableStateOf(
        StringItem(
            id = store.country,
            title = Locale.getDefault().getDisplayCountry(Locale(LocalizationLanguages.EN.isoCode, store.country))
        )
    )}


    LaunchedEffect(state) {
        snapshotFlow { state.value }
            .onEach {

            }
            .launchIn(this)
    }

    // Live validation runs only for a store without an id, meaning one not yet saved.
    if(store.id.isEmpty()) {
        // Keyed on the name, so the check reruns on each name change.
        LaunchedEffect(state.value.name) {
            state.value.run {
                // An empty field is skipped, so an untouched form shows no errors.
                if(name.isEmpty()) return@run
                // Fewer than 3 characters is an error: "AB" fails, "ABC" passes.
                onNameValidation?.invoke((if (name.length < 3) ErrorStatus.ERROR else ErrorStatus.NO_ERROR))
            }
        }
    }
    if(store.id.isEmpty()) {
        LaunchedEffect(state.value.email) {
            state.value.run {
                if(email.isEmpty()) return@run
                onEmailValidation?.invoke(isEmailCorrect(email).asErrorStatus())
            }
        }
    }
    if(store.id.isEmpty()) {
        LaunchedEffect(state.value.address) {
            state.value.run {
                if(address.isEmpty()) return@run
                onAddressValidation?.invoke((if (address.length < 3) ErrorStatus.ERROR else ErrorStatus.NO_ERROR))
            }
        }
    }
    if(store.id.isEmpty()) {
        LaunchedEffect(state.value.city) {
            state.value.run {
                if(city.isEmpty()) return@run
                onCityValidation?.invoke((if (city.length < 3) ErrorStatus.ERROR else ErrorStatus.NO_ERROR))
            }
        }
    }
    if(store.id.isEmpty()) {
        LaunchedEffect(state.value.state) {
            state.value.run {
                if(state.isEmpty()) return@run
                // State needs only 2 characters, so a code like "NY" passes.
                onStateValidation?.invoke((if (state.length < 2) ErrorStatus.ERROR else ErrorStatus.NO_ERROR))
            }
        }
    }


    // Each change replaces the entity with a copy and reports the whole updated entity, not just
    // the changed field.
    fun onNameChanged(it: String) {
        state.value = state.value.copy(name = it)
        onStoreChange?.invoke(state.value)
    }

    fun onNameValidated(it: ErrorStatus) {
        onNameValidation?.invoke(it)
    }

    fun onEmailChanged(it: String) {
        state.value = state.value.copy(
            email = it.lowercase()
        )
        onStoreChange?.invoke(state.value)
    }

    fun onEmailValidated(it: ErrorStatus) {
        onEmailValidation?.invoke(it)
    }

    // Typed text of the country picker is not stored; only a selected item is.
    fun ignoreStringChange(it: String) {}

    // Both the picker item and the entity's country id are updated, so display and data stay in
    // step.
    fun onCountryChanged(it: StringItem) {
        country.value = it
        state.value = state.value.copy(
            country = it.id
        )
        onStoreChange?.invoke(state.value)
    }

    fun onAddressLine2Changed(it: String) {
        state.value = state.value.copy(line2 = it)
        onStoreChange?.invoke(state.value)
    }

    fun onAddressLine3Changed(it: String) {
        state.value = state.value.copy(line3 = it)
        onStoreChange?.invoke(state.value)
    }

    fun onAddressChanged(it: String) {
        state.value = state.value.copy(address = it)
        onStoreChange?.invoke(state.value)
    }

    fun onAddressValidated(it: ErrorStatus) {
        onAddressValidation?.invoke(it)
    }

    fun onPostalCodeChanged(it: String) {
        state.value = state.value.copy(zipCode = it)
        onStoreChange?.invoke(state.value)
    }

    fun onCityChanged(it: String) {
        state.value = state.value.copy(city = it)
        onStoreChange?.invoke(state.value)
    }

    fun onCityValidated(it: ErrorStatus) {
        onCityValidation?.invoke(it)
    }

    fun onStateChanged(it: String) {
        state.value = state.value.copy(state = it)
        onStoreChange?.invoke(state.value)
    }

    fun onStateValidated(it: ErrorStatus) {
        onStateValidation?.invoke(it)
    }

    fun onPhoneChanged(it: String) {
        state.value = state.value.copy(phone = it)
        onStoreChange?.invoke(state.value)
    }

    // The entity stores only the ISO code; the code is also sent separately through
    // onLanguageChange.
    fun onLanguageChanged(it: LocalizationLanguages) {
        state.value = state.value.copy(language = it.isoCode)
        onStoreChange?.invoke(state.value)
        onLanguageChange?.invoke(it.isoCode)
    }

    fun onGoogleAutocompleteRequested(it: String) {
        onGetGoogleAutocomplete?.invoke(it)
    }

    fun onStoreLocationSelected(store: GoogleAutocompleteModel) {
        onGetStoreLocation?.invoke(store)
    }
}
