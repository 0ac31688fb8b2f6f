package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

@Composable
internal fun brandModelFormComposable(
    brand: String,
    deviceModel: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {

    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        val brandFilter = model?.brandFilter ?: ""
        val modelFilter = model?.modelFilter ?: ""

        val filteredBrandsFocusRequester = remember { FocusRequester() }
        val filteredModelsFocusRequester = remember { FocusRequester() }

        val brandIsFocused = remember { mutableStateOf(false) }
        val modelIsFocused = remember { mutableStateOf(false) }

        val selectedBrand = remember { mutableStateOf(model?.selectedBrand) }

        // Keeps the local selection in step when the model reports a different selected brand. A
        // click sets the local value first, so the model list appears before the model round-trip
        // finishes.
        LaunchedEffect(model?.selectedBrand) {
            selectedBrand.value = model?.selectedBrand
        }

        // Popular brands sort first because false orders before true in !it.popular, then by name.
        // For example, Zeta (popular), Acme and Beta give Zeta, Acme, Beta.
        val filteredBrands = model
            ?.brands
            ?.filter {
                // The current brand is left out, so the menu lists only brands the user can switch
                // to.
                it.name.contains(brandFilter, ignoreCase = true) && it != selectedBrand.value
            }
            ?.sortedWith(compareBy({ !it.popular }, { it.name }))

        // Models come from the locally selected brand. With no brand selected the list is null,
        // and the model dropdown never opens.
        val filteredModels = selectedBrand.value?.models
            ?.filter { modelItem ->
                modelItem.name.contains(
                    modelFilter,
                    ignoreCase = true
                ) && modelItem != model?.selectedDeviceModel
            }
            ?.sortedBy { modelItem -> modelItem.name }

        // This value is written into deviceColor whenever the brand or model changes, so a color
        // chosen for the previous device is dropped.
        val fakeColor = "Fake Color"

        Box {
            ManualFormCustomTextField(
                brand,
                stringResource(MR.strings.checkins_device_manual_device_brand)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                readOnly = !enabled,
                onFocusChanged = { brandIsFocused.value = it },
                onValueChange = {
                    model?.onTestChange(manualTest.copy(deviceBrand = it))
                }
            )
        }

        // Opens only while the brand field has focus and at least one brand matches. A null list
        // counts as empty.
        DropdownMenu(
            expanded = brandIsFocused.value && (filteredBrands?.isNotEmpty()
                ?: false),
            onDismissRequest = { brandIsFocused.value = false },
            properties = PopupProperties(focusable = false)
        ) {
            filteredBrands?.forEach { brandItem ->
                DropdownMenuItem(
                    onClick = {
                        selectedBrand.value = brandItem
                        // Picking another brand resets the model and the color
                        if (brand != brandItem.name) {
                            // The test is updated before the filter is cleared and the brand and
                            // its models are pushed to the model. Picking the brand already shown
                            // changes only the local selection.
                            model?.onTestChange(
                                manualTest.copy(
                                    deviceBrand = brandItem.name,
                                    deviceModel = "",
                                    deviceColor = fakeColor
                                )
                            )
                            model?.onClearFilter()
                            model?.setBrand(brandItem)
                            model?.setDeviceModels(brandItem)
                        }
                    },
                    text = { Text(brandItem.name) }
                )
            }
        }

        // Zero-size field that receives the typed brand filter
        BasicTextField(
            modifier = Modifier
                .size(0.dp)
                .focusRequester(filteredBrandsFocusRequester)
                .onFocusChanged {
                    // Focus on the hidden filter field also drives the brand menu, so typing into
                    // it keeps the menu open.
                    brandIsFocused.value = it.isFocused
                },
            value = brandFilter,
            onValueChange = {
                model?.onBrandFilter(it)
            },
            singleLine = true
        )

        Box {
            ManualFormCustomTextField(
                deviceModel,
                stringResource(MR.strings.checkins_device_manual_device_model)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                readOnly = !enabled,
                onFocusChanged = { modelIsFocused.value = it },
                onValueChange = {
                    model?.onTestChange(manualTest.copy(deviceModel = it, deviceColor = fakeColor))
                }
            )
        }

        DropdownMenu(
            expanded = modelIsFocused.value && (filteredModels?.isNotEmpty()
                ?: false),
            onDismissRequest = { modelIsFocused.value = false },
            properties = PopupProperties(focusable = false)
        ) {
            filteredModels?.forEach { modelItem ->
                DropdownMenuItem(
                    onClick = {
                        model?.onTestChange(
                            manualTest.copy(deviceModel = modelItem.name, deviceColor = fakeColor)
                        )
                        model?.setDeviceColors(modelItem.colors.map { color -> StringItem(color, color) })
                    },
                    text = { Text(modelItem.name) }
                )
            }
        }

        // Zero-size field that receives the typed model filter
        BasicTextField(
            modifier = Modifier
                .size(0.dp)
                .focusRequester(filteredModelsFocusRequester)
                .onFocusChanged {
                    modelIsFocused.value = it.isFocused
                },
            value = modelFilter,
            onValueChange = {
                model?.onModelFilter(it)
            },
            singleLine = true
        )
    }
}

@Composable
internal fun checkInManualTestFormColorComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    colors: List<StringItem>,
    nextFieldFocused: FocusRequester? = null
) {
    BasicTextField(
        value = value,
        onValueChange = {
            model?.onTestChange(manualTest.copy(deviceColor = it))
        },
        readOnly = !enabled,
        keyboardActions = KeyboardActions(onNext = { nextFieldFocused?.requestFocus() }),
        singleLine = true
    )
}

@Composable
internal fun checkInManualTestFormDeviceIssuesListComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    issuesFocus: MutableState<FocusRequester?>,
    model: CheckInManualTestFormComponent.Model?
) {
    Column {
        val isFocused = remember { mutableStateOf(false) }
        val focusRequester = remember { FocusRequester() }

        // Hands the field's focus requester to the caller
        LaunchedEffect(focusRequester) {
            // The requester is remembered, so this runs once while the field stays in the
            // composition.
            issuesFocus.value = focusRequester
        }

        BasicTextField(
            modifier = Modifier
                .focusRequester(focusRequester)
                .onFocusChanged {
                    isFocused.value = it.isFocused
                },
            value = value,
            onValueChange = {
                model?.onTestChange(manualTest.copy(deviceIssues = it))
            },
            readOnly = !enabled
        )
    }
}

@Composable
internal fun checkInManualTestFormCommentsComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    Column {
        val isFocused = remember { mutableStateOf(false) }

        BasicTextField(
            modifier = Modifier
                .onFocusChanged {
                    isFocused.value = it.isFocused
                },
            value = value,
            onValueChange = {
                model?.onTestChange(manualTest.copy(comments = it))
            },
            readOnly = !enabled
        )
    }
}
