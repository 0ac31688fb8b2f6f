package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.DropdownListComposable
import com.ralrovio.checkin.base.uiControls.LinkButtonComposable
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceBrand
import com.ralrovio.checkin.server.model.device.DeviceModel

import dev.icerock.moko.resources.compose.stringResource

/**
 * Brand and model inputs of the manual test form. Each input switches between a list of
 * known values and free text entry.
 */
@Composable
fun brandModelFormComposable(
    brand: String, deviceModel: String, manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean, model: CheckInManualTestFormComponent.Model?
) {
    // With a null model every list below is empty and every callback does nothing, so both columns
    // fall back to free-text fields.
    val selectedBrand = remember {
        mutableStateOf(model?.state?.value?.selectedBrand)
    }
    // Reassigned on every composition, so this follows the selected brand in the model state. A
    // value set locally lasts only until the next recomposition.
    selectedBrand.value = model?.state?.value?.selectedBrand
    // With no brand selected this is true, which keeps the model column on free text until a list
    // brand is chosen.
    val isOpenField = selectedBrand.value?.isOpenField ?: true
    val brandsEmptyList = model?.state?.value?.deviceBrands?.isEmpty() ?: true
    val modeItems = model?.state?.value?.deviceModels
    // This is rebuilt from the model state on every composition, not remembered. A null model list
    // becomes an empty one.
    val modelItems = mutableStateOf(modeItems ?: listOf<DeviceModel>())
    val modelsEmptyList = modelItems.value.isEmpty()

    // Read only on the first composition. A form that starts disabled shows the brand as free
    // text, and later changes to enabled do not reset this.
    val showBrandOpenField = remember { mutableStateOf(!enabled ) }
    val showModelOpenField = remember { mutableStateOf(false ) }

    // This fixed value is written into deviceColor each time the model is changed or cleared
    // below. Brand text edits leave deviceColor unchanged.
    val color = "isFakeColor"

    val brandIsFocused =   remember { mutableStateOf(false ) }
    val modalIsFocused =   remember { mutableStateOf(false ) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(
            Modifier.width(175.dp)
        ) {
            // Only the first character is capitalised ("device brand" becomes "Device brand"),
            // then "*" is appended. The label turns accent-coloured while a brand input has focus.
            Text(
                stringResource(MR.strings.checkins_device_manual_device_brand)
                    .replaceFirstChar {if (it.isLowerCase()) it.titlecase() else it.toString()}+"*",
                color = if(brandIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis

                )
        }
        Column(Modifier.width(262.dp).padding(start = 31.dp)) {
            // && binds tighter than ||. The brand text field shows when the brand list is empty
            // and no brand input is focused, or when the user asked for free text. While a brand
            // input holds focus, an empty list keeps the dropdown on screen.
            if (brandsEmptyList && !brandIsFocused.value  || showBrandOpenField.value) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFF4F5F6),
                        contentColor = Color(0xFFF4F5F6)
                    ) {
                        outlinedTextFieldComposable(
                            value = brand,
                            enabled = enabled,
                            onValueChange = {
                                if (model != null) {
                                    // Only brand changes here. The model and colour already in the
                                    // test stay as they are.
                                    model.onTestChange(
                                        manualTest.copy(

                                            brand = it,
                                        )
                                    )
                                }
                            },
                            modifier = Modifier.height(36.dp).onFocusChanged {
                                // This focus flag drives both the label colour and the branch
                                // condition above.
                                brandIsFocused.value = it.isFocused
                            },
                            titleText = "",
                            outlinedTextFieldColors = outlinedTextFieldColorsDefault(
                                focusedBorderColor = Color(0xFFF4F5F6),
                                unfocusedLabelColor = Color(0xFFF4F5F6),
                                focusedLabelColor = Color(0xFFF4F5F6),
                                unfocusedBorderColor = Color(0xFFF4F5F6),
                                textColor = (OnSurfacePrimary),
                                unfocusedTextColor = (OnSurfacePrimary),
                                cursorColor = Color(0xFFF4F5F6)
                            ),
                            outlinedTextStyle = TextStyle(
                                color = OnSurfacePrimary,
                                fontSize = 16.sp,
                                fontWeight = FontWeight(500),
                                fontStyle = FontStyle.Normal,
                                fontFamily = Roboto.medium
                            )
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The way back to the list exists only when the form is enabled. A disabled
                    // form stays on free text.
                    if (enabled) {
                        LinkButtonComposable(
                            onClick = remember(model, manualTest) {
                                {
                                    // Both inputs leave free-text mode and brand and model are
                                    // cleared. The model column shows its list only once a brand
                                    // with models is selected.
                                    showBrandOpenField.value = false
                                    showModelOpenField.value = false
                                    if (model != null) {
                                        model.onTestChange(
                                            manualTest.copy(
                                                brand = "",
                                                deviceModel = "",
                                                deviceColor = color
                                            )
                                        )
                                    }
                                }
                            },
                            content = stringResource(MR.strings.checkins_device_manual_brand_options)
                                .replaceFirstChar {
                                    if (it.isLowerCase()) it.titlecase() else it.toString()
                                },
                            textColor = Color.White,
                            textFontStyle = TextStyle(
                                color = Color(0xFF767676),
                                fontSize = 16.sp,
                                fontWeight = FontWeight(400),
                                fontStyle = FontStyle.Normal,
                                fontFamily = Roboto.regular
                            ),
                            focusable = true,
                            onFocusChanged = remember {
                                { it -> brandIsFocused.value = it }
                            }

                        )
                    }
                }
            } else {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        val selectBrandString =
                            (stringResource(MR.strings.checkins_device_manual_select_brand))
                                .replaceFirstChar {
                                    if (it.isLowerCase()) it.titlecase() else it.toString()
                                }

                        val brandsList =
                            model?.state?.value?.deviceBrands ?: listOf<DeviceBrand>()

                        DropdownListComposable(
                            item = brand,
                            placeholder = selectBrandString,
                            items = brandsList,
                            enable = enabled,
                            itemContent = { Text(it.toString()) },
                            onDropDownItemSelected = remember(brand, model, manualTest) {
                                { it: DeviceBrand ->
                                    selectedBrand.value = it
                                    // Choosing the current brand again is ignored, so the model
                                    // already entered is not wiped. Otherwise the test is updated
                                    // before the model state is told about the brand.
                                    if (model != null && it.name != brand) {
                                        // The remember keys include manualTest, so copy() starts
                                        // from the current test. Without that key the remembered
                                        // lambda would copy an older test and drop later edits.
                                        model.onTestChange(
                                            manualTest.copy(
                                                brand = it.name,
                                                deviceModel = "",
                                                deviceColor = color
                                            )
                                        )
                                        model.selectBrand(it)
                                    }
                                }
                            },
                            onFilterChange = remember(model) {
                                { it: String -> model?.onFilterBrands(it) }
                            },
                            resetResult = remember(model) {
                                {
                                    // Both dropdowns share this reset, so clearing a brand filter
                                    // calls the same onClearFilter as clearing a model filter.
                                    if (model != null) {
                                        model.onClearFilter()
                                    }
                                }
                            },
                            focusSubscriber = remember { { it -> brandIsFocused.value = it } }
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    LinkButtonComposable(
                        onClick = remember(model, manualTest) {
                            {
                                // Both inputs switch to free text together. Brand and model are
                                // cleared first, and then the model list is emptied.
                                showBrandOpenField.value = true
                                showModelOpenField.value = true
                                if (model != null) {
                                    model.onTestChange(
                                        manualTest.copy(
                                            brand = "",
                                            deviceModel = "",
                                            deviceColor = color
                                        )
                                    )
                                }
                                if (model != null) {
                                    // With the model list empty, modelsEmptyList stays true. The
                                    // model column therefore keeps the text field, and its "model
                                    // options" link stays hidden.
                                    model.onClearModels()
                                }
                            }
                        },
                        content = stringResource(MR.strings.checkins_device_manual_could_not_find_brand)
                            .replaceFirstChar {
                                if (it.isLowerCase()) it.titlecase() else it.toString()
                            },
                        textColor = Color.White,
                        textFontStyle = TextStyle(
                            color = Color(0xFF767676),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(400),
                            fontStyle = FontStyle.Normal,
                            fontFamily = Roboto.regular
                        ),
                        focusable = true,
                        onFocusChanged = remember { { it -> brandIsFocused.value = it } })
                }
            }
        }
        // The padding around the divider sets the gap between the brand and model columns.
        Column(Modifier.padding(start = 59.dp, end = 40.5.dp)) {
            VerticalDividerUI(70.dp)
        }

        Column(
            Modifier.padding(end = 45.dp)
        ) {
            Text(
                stringResource(MR.strings.checkins_device_manual_device_model)
                    .replaceFirstChar {if (it.isLowerCase()) it.titlecase() else it.toString()}+"*",
                color = if(modalIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(Modifier.width(242.dp)) {
            // The model dropdown needs all three conditions: a selected brand that is not an open
            // field, at least one model, and no request for free text. If any one fails, the text
            // field is shown.
            if (!isOpenField && !modelsEmptyList && !showModelOpenField.value) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        val selectModelString =
                            (stringResource(MR.strings.checkins_device_manual_select_model))
                                .replaceFirstChar {
                                    if (it.isLowerCase()) it.titlecase() else it.toString()
                                }

                        DropdownListComposable(
                            item = manualTest.deviceModel,
                            placeholder = selectModelString,
                            items = modelItems.value.sortedByDescending { it.deviceOrder },
                            enable = enabled,
                            itemContent = { Text(it.toString()) },
                            onDropDownItemSelected = remember(model, manualTest) {
                                { it: DeviceModel ->
                                    if (model != null) {
                                        // Unlike the brand dropdown, picking the same model again
                                        // still updates the test and calls selectModel.
                                        // deviceColor is reset to the fixed value each time.
                                        model.onTestChange(
                                            manualTest.copy(
                                                deviceModel = it.name,
                                                deviceColor = color
                                            )
                                        )
                                        model.selectModel(it)
                                    }
                                }
                            },
                            onFilterChange = remember(model) {
                                { it: String -> model?.onFilterModels(it) }
                            },
                            resetResult = remember(model) {
                                {
                                    if (model != null) {
                                        model.onClearFilter()
                                    }
                                }
                            },
                            focusSubscriber = remember { { it -> modalIsFocused.value = it } }
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    LinkButtonComposable(
                        onClick = remember(model, manualTest) {
                            {
                                // Only the model input switches to free text. The brand and its
                                // list selection are kept.
                                showModelOpenField.value = true
                                if (model != null) {
                                    model.onTestChange(
                                        manualTest.copy(
                                            deviceModel = "",
                                            deviceColor = color
                                        )
                                    )
                                }
                            }
                        },
                        content = stringResource(MR.strings.checkins_device_manual_could_not_find_model)
                            .replaceFirstChar {
                                if (it.isLowerCase()) it.titlecase() else it.toString()
                            },
                        textColor = Color.White,
                        textFontStyle = TextStyle(
                            color = Color(0xFF767676),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(400),
                            fontStyle = FontStyle.Normal,
                            fontFamily = Roboto.regular
                        ),
                        focusable = true,
                        onFocusChanged = remember { { it -> modalIsFocused.value = it } })
                }
            } else {
                // This runs during composition, so the colour list is set again on every
                // recomposition of this branch while a model is present.
                model?.let {
                    // The name is a fixed English key, and the paired text is localised with its
                    // first letter capitalised. The list order is black, white, blue, silver,
                    // gold.
                    val blackName = "Black"
                    val blackText = MR.strings.checkins_device_manual_color_black
                        .localized().replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }
                    val whiteName = "White"
                    val whiteText = MR.strings.checkins_device_manual_color_white.localized()
                        .replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }
                    val blueName = "Blue"
                    val blueText = MR.strings.checkins_device_manual_color_blue.localized()
                        .replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }
                    val silverName = "Silver"
                    val silverText = MR.strings.checkins_device_manual_color_silver.localized()
                        .replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }
                    val goldName = "Gold"
                    val goldText = MR.strings.checkins_device_manual_color_gold.localized()
                        .replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }

                    // Colours are only set on the free-text branch. While the model dropdown is
                    // shown, this call does not run.
                    model.setDeviceColors(
                        listOf(
                            StringItem(
                                blackName,
                                blackText
                            ),
                            StringItem(
                                whiteName,
                                whiteText
                            ),
                            StringItem(
                                blueName,
                                blueText
                            ),
                            StringItem(
                                silverName,
                                silverText
                            ),
                            StringItem(
                                goldName,
                                goldText
                            )
                        )
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFF4F5F6),
                        contentColor = Color(0xFFF4F5F6)
                    ) {
                        outlinedTextFieldComposable(
                            value = deviceModel,
                            enabled = enabled,
                            onValueChange = remember(model, manualTest) {
                                {
                                    // Each keystroke writes the model text and resets deviceColor
                                    // to the fixed value.
                                    if (model != null) {
                                        model.onTestChange(
                                            manualTest.copy(
                                                deviceModel = it,
                                                deviceColor = color
                                            )

                                        )

                                        // selectModel is called only when the test held a non-null
                                        // deviceModel.
                                        manualTest.deviceModel?.let {
                                            model.selectModel(it.toDeviceModel())
                                        }

                                    }
                                }
                            },
                            modifier = Modifier.height(36.dp).onFocusChanged {
                                // This focus flag colours the model label, like the flags set by
                                // the dropdown and the links.
                                modalIsFocused.value = it.isFocused
                            },
                            titleText = "",
                            outlinedTextFieldColors = outlinedTextFieldColorsDefault(
                                focusedBorderColor = Color(0xFFF4F5F6),
                                unfocusedLabelColor = Color(0xFFF4F5F6),
                                focusedLabelColor = Color(0xFFF4F5F6),
                                unfocusedBorderColor = Color(0xFFF4F5F6),
                                textColor = (OnSurfacePrimary),
                                unfocusedTextColor = (OnSurfacePrimary),
                                cursorColor = Color(0xFFF4F5F6)
                            ),
                            outlinedTextStyle = TextStyle(
                                color = OnSurfacePrimary,
                                fontSize = 16.sp,
                                fontWeight = FontWeight(500),
                                fontStyle = FontStyle.Normal,
                                fontFamily = Roboto.medium
                            )
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The link back to the model list appears only when the brand is not in
                    // free-text mode and models exist. After "could not find brand" cleared the
                    // models, it stays hidden.
                    if(!showBrandOpenField.value && !modelsEmptyList) {
                        LinkButtonComposable(
                            onClick = remember(model, manualTest) {
                                {
                                    // This only leaves free-text mode for the model. The dropdown
                                    // returns only if a list brand is selected and models are
                                    // loaded.
                                    showModelOpenField.value = false
                                    if (model != null) {
                                        model.onTestChange(
                                            manualTest.copy(
                                                deviceModel = "",
                                                deviceColor = color
                                            )
                                        )
                                    }
                                }
                            },
                            content = stringResource(MR.strings.checkins_device_manual_model_options)
                                .replaceFirstChar {
                                    if (it.isLowerCase()) it.titlecase() else it.toString()
                                },
                            textColor = Color.White,
                            textFontStyle = TextStyle(
                                color = Color(0xFF767676),
                                fontSize = 16.sp,
                                fontWeight = FontWeight(400),
                                fontStyle = FontStyle.Normal,
                                fontFamily = Roboto.regular
                            ),
                            focusable = true,
                            onFocusChanged = remember { { it -> modalIsFocused.value = it } })
                    }
                }
            }
        }
    }
}
