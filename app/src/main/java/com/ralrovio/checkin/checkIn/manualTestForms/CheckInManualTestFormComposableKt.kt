/*
 * Builds Compose rows for a manual check-in test form: a password row, a device colour row, and a
 * button selector that picks one value from one or two rows of buttons or an "Other" free-text
 * entry. Each composable keeps its own focus flags in remembered state and reads them to choose
 * label colours. The enabled flag decides whether the divider and location parts are composed at
 * all. Location edits in the colour row go to model?.setLocation, and the selector reports choices
 * through onDeviceChange. The selector re-derives its selection from the value parameter on every
 * composition and keeps the typed "Other" text in local state.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.ui.draw.paint
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import dev.icerock.moko.resources.compose.painterResource
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Dp
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.logger.Logger

/**
 * Lays out the password label and field, and, only when enabled is true, a divider plus the
 * location label and field. The password part is composed whatever enabled is. The actual field
 * content is built by passwordSurfaceContent and locationSurfaceContent, which receive the focus
 * flags declared below.
 */
@Composable
fun checkInManualTestFormPasswordAndLocationComposable(
    password: String,
    location: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
) {
    // Remembered so the flag survives recomposition. It is passed into passwordSurfaceContent, and
    // the label colour reads it, so the label can follow focus without this function writing the
    // flag itself.
    val passwordIsFocused =
        remember { mutableStateOf(false) }
    // Same pattern as the password flag, but for the location label. It is only read when enabled
    // is true, because that label is not composed otherwise.
    val locationIsFocused =
        remember { mutableStateOf(false) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        //Password Title
        Column(modifier = Modifier.width(175.dp)) {
            // The "*" is appended to the localized text, not stored in the resource, so every
            // translation gets the same required-field marker.
            Text(
                text = stringResource(MR.strings.checkins_device_manual_device_password) + "*",
                color = if (passwordIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
        //Password Value
        Column(
            modifier = Modifier
                .width(262.dp)
                .padding(start = 31.dp),
        ) {
            // The 262dp width includes the 31dp start padding on its column, so the field itself
            // gets 231dp.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
            ) {
                // The model may be null; what happens on input in that case is left to
                // passwordSurfaceContent.
                passwordSurfaceContent(password, enabled, passwordFocus, model, manualTest, passwordIsFocused)
            }
        }
        // With enabled false, the row ends after the password field and no location input exists
        // on screen.
        if (enabled) {
            //Divider
            Column(modifier = Modifier.padding(start = 59.dp, end = 40.5.dp)) {
                VerticalDividerUI(height = 70.dp)
            }
            //Location Title
            Column(
                modifier = Modifier
                    .width(114.dp),
            ) {
                // replaceFirstChar title-cases only a lowercase first character. For example,
                // "asset location" becomes "Asset location", while text that already starts with a
                // capital is left as it is.
                Text(
                    text = stringResource(MR.strings.checkins_device_manual_asset_location)
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                    color = if (locationIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = Roboto.regular,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            //Location Value
            Column(
                modifier = Modifier
                    .width(280.5.dp)
                    .padding(start = 49.5.dp),
            ) {
                // The width of 280.5dp minus the 49.5dp start padding leaves 231dp, which matches
                // the password field's width.
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6),
                ) {
                    // The location label and locationSurfaceContent share locationIsFocused, so
                    // focus inside the field can recolour the label.
                    locationSurfaceContent(location, model, manualTest, locationIsFocused)
                }
            }
        }
    }
}

// Draws the device colour and location section: a row holding the colour field, and,
// when the section is enabled, a divider, the location label and its surface.
@Composable
fun checkInManualTestFormDeviceColorAndLocationComposable(location: String, manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?, colors: List<String>? = emptyList(), issuesFocus: FocusRequester? = null) {
    // This is written by the onFocusChanged modifier in the decoration box below. It drives both
    // the label colour and which underline image is painted.
    val locationIsFocused = remember{ mutableStateOf(false) }

    Row(
        modifier = Modifier.padding(bottom = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically

    ){
        Column(
            modifier = Modifier.width(580.dp),
        ){
            // The colour field's value comes from manualTest.deviceColor rather than from a
            // separate parameter. colors.orEmpty() turns a null list into an empty one, so the
            // callee always gets a non-null list.
            checkInManualTestFormColorComposable(manualTest.deviceColor, manualTest, enabled, model, colors.orEmpty(), issuesFocus)
        }
        // As in the password row, a disabled section shows only the colour field, with no divider
        // and no location input.
        if(enabled){
            Column(
                modifier = Modifier.padding(start = 15.dp, end = 15.dp)
            ){
                VerticalDividerUI(70.dp)
            }
            Column(
                modifier = Modifier.width(114.dp),
            ){
                // This uses the same first-letter title-casing as the password row's location
                // label.
                Text(stringResource(MR.strings.checkins_device_manual_asset_location).replaceFirstChar { if(it.isLowerCase()) it.titlecase() else it.toString() },
                    color = when(locationIsFocused.value){
                        true -> Color(0xFF626FF5)
                        else -> Color(0xFF434343)
                        },
                    fontSize = 15.sp,
                    fontFamily  = Roboto.regular,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // 280.5dp minus the 15dp start padding leaves 265.5dp for this field, wider than the
            // 231dp of the password row's location field.
            Column(
                modifier = Modifier
                    .width(280.5.dp)
                    .padding(start = 15.dp)
            ){
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6)
                ) {
                    // run only groups the call here; the surface content is the BasicTextField
                    // alone.
                    run {
                        // This is a controlled field: it always shows the location parameter.
                        // Typed text only appears once the caller passes the updated location
                        // back. If model is null, setLocation is never called and keystrokes are
                        // dropped.
                        BasicTextField(
                            location,
                            { loc ->
                                model?.setLocation(loc)
                            },
                            textStyle = TextStyle(
                                fontSize = 15.sp,
                                lineHeight = 18.sp,
                                color = Color(0xFF3EAD45),
                                fontFamily = Roboto.regular,
                                fontStyle = FontStyle.Normal,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Center
                            ),
                            onTextLayout = {},
                            decorationBox = { innerTextField ->
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ){
                                    // onFocusChanged sits on the box that wraps innerTextField.
                                    // hasFocus is therefore true while the text field inside it is
                                    // focused, and false once focus leaves.
                                    Box(
                                        modifier = Modifier.fillMaxWidth()
                                            .background(
                                                color = Color(0xFFD1FDF9),
                                                shape = RoundedCornerShape( topStart = 12.dp, topEnd = 12.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
                                            )
                                            .height(64.dp)
                                            .onFocusChanged { locationIsFocused.value = it.hasFocus }
                                            .padding(PaddingValues(start = 20.dp, top = 23.dp, end = 20.dp, bottom = 20.dp))
                                    ){
                                        // The inner field sits inside the 64dp tinted header. Its
                                        // 23dp top and 20dp bottom padding leave 21dp for the 18sp
                                        // line.
                                        innerTextField()
                                    }
                                    // This is a 113dp by 1dp underline. Its image switches with
                                    // focus, and FillBounds stretches whichever image is chosen to
                                    // that size.
                                    Box(
                                        modifier = Modifier
                                            .width(113.dp)
                                            .paint(
                                                painter = when(locationIsFocused.value){
                                                    // The base2 image is used while focused and the base
                                                    // image otherwise. Recomposition triggered by
                                                    // locationIsFocused swaps the two.
                                                    true -> painterResource(MR.images.img_rectangle_3_base2)
                                                    else -> painterResource(MR.images.img_rectangle_3_base)
                                                    },
                                                sizeToIntrinsics = true,
                                                alignment = Alignment.Center,
                                                contentScale = ContentScale.FillBounds,
                                                alpha = 1f,
                                                colorFilter = null
                                            )
                                            .height(1.dp)
                                    )
                                }
                            },
                        )
                    }
                }

            }
        }

    }
}

/**
 * File-level logger. Its only calls here log exceptions thrown by requestFocus in the "Other"
 * button handlers.
 */
private val logger = Logger("CheckManualTestForm")

/**
 * Shows a title plus one or two rows of ButtonSelection items, with an optional "Other" button.
 * When "Other" is active, toggle.value is handed to ToggleComposable together with
 * buttonSelectorContent. Focus and selection events go to helper functions that receive the shared
 * state holders.
 */
@Composable
fun CheckInManualTestFormButtonSelector(
	value: String,
	title: String,
	otherText: String? = "",
	otherCaption: StringItem = StringItem(
		"Other",
		stringResource(MR.strings.checkins_select_device_other).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
	),
	firstRow: List<StringItem>,
	secondRow: List<StringItem> = emptyList(),
	showOtherInFirstRow: Boolean = false,
	showOtherInSecondRow: Boolean = false,
	enabled: Boolean,
	otherInFirstRowOrientation: String? = "Right",
	setFocus: Boolean = false,
	buttonMode: Boolean = false,
	optionsButtonMode: List<StringItem>? = emptyList(),
	datePickerWidth: Dp = 175.dp,
	spaceBetweenLabelAndButtons: Dp = 31.dp,
	onFocus: ((Boolean) -> Unit)? = null,
	nextFieldFocused: FocusRequester? = null,
	moreDetailsIsFocused: Boolean = false,
	onDeviceChange: (String) -> Unit
) {
	// Sentinel value that clears the current selection
	val fakeColor = "isFakeColor"
	// This is captured for the "Other" buttons that move focus onward when no free-text entry is
	// open, and it is passed to buttonSelectorContent.
	val focusManager = LocalFocusManager.current
	// One requester, remembered across recompositions, is shared by every "Other" button's click
	// handler and by buttonSelectorContent.
	val otherFocusRequester = remember { mutableStateOf(FocusRequester()) }

	var toggle = remember { mutableStateOf(false) }
	// The initial value is taken from value only on first composition, with the sentinel mapped to
	// an empty string. Later matches against a row do not reset it here; only the block below and
	// the selection handlers change it.
	var selectedValue = remember { mutableStateOf(if (value != fakeColor) value else "") }
	var otherValue = remember { mutableStateOf("") }
	// These are recomputed on every composition. The sentinel is compared as an empty string, so
	// it never matches an item id.
	val isFirst = firstRow.any { it.id == if (value != fakeColor) value else "" }
	val isSecond = secondRow.any { it.id == if (value != fakeColor) value else "" }
	val isFocused = remember { mutableStateOf(false) }

	val coroutineScope = rememberCoroutineScope()

	// if others and value not in first or second row enable toggle and set value to other
	if (!isFirst && !isSecond && value.isNotEmpty()) {
		if (value != fakeColor) {
			selectedValue.value = otherCaption.id
			otherValue.value = value
			toggle.value = true
		} else {
			selectedValue.value = ""
			otherValue.value = ""
			toggle.value = false
			// This reports an empty selection while composing. If the caller stores it and passes
			// "" back as value, the next composition skips this block.
			onDeviceChange("")
		}
	}

	Row(
		modifier = Modifier,
		horizontalArrangement = Arrangement.Start,
		verticalAlignment = Alignment.Top
	) {
		Column {
			Row(verticalAlignment = Alignment.CenterVertically) {
				Column {
					Row(modifier = Modifier.width(datePickerWidth)) {
						Text(
							text = title,
							color = if (isFocused.value || moreDetailsIsFocused) Color(0xFF626FF5) else Color(0xFF434343),
							fontSize = 15.sp,
							fontWeight = FontWeight.Normal,
							fontFamily = Roboto.regular,
							letterSpacing = (-0.048).sp,
							lineHeight = 17.sp,
							overflow = TextOverflow.Ellipsis,
						)
					}
				}
				Column(modifier = Modifier.padding(start = spaceBetweenLabelAndButtons)) {
					Row() {
						// A left-placed "Other" needs orientation exactly "Left". Any string other
						// than "Left" or "Right" shows no first-row "Other" button at all.
						if (showOtherInFirstRow && otherInFirstRowOrientation == "Left") {
							Column(modifier = Modifier.padding(end = 12.dp)) {
								ButtonSelection(
									item = otherCaption,
									value = selectedValue.value,
									enabled = enabled,
									onClick = {
										if (toggle.value) {
											try {
												// requestFocus throws when the requester is not
												// attached to a composed node, for example before
												// the free-text entry exists. The exception is only
												// logged. Unlike the other two "Other" buttons, this
												// one does not move focus when toggle is off.
												otherFocusRequester.value.requestFocus()
											} catch (e: Exception) {
												logger.i(e)
											}
										}
									},
									setFocus = setFocus,
									onFocusChanged = { focused ->
										onOtherFocusChanged(isFocused, onFocus, focused)
									},
									onSelected = { value ->
										onOtherSelected(toggle, selectedValue, value)
									},
								)
							}
						}
						// Only the first item receives setFocus. If a left "Other" button is also
						// shown, both get setFocus true.
						firstRow.forEachIndexed { index, item ->
							val focusRequester = remember { FocusRequester() }
							Column(modifier = Modifier.padding(end = 12.dp)) {
								ButtonSelection(
									item = item,
									value = selectedValue.value,
									enabled = enabled,
									setFocus = index == 0 && setFocus,
									focusRequester = focusRequester,
									onFocusChanged = { focused ->
										onFirstRowFocusChanged(isFocused, onFocus, focused)
									},
									onSelected = { value ->
										onFirstRowSelected(toggle, selectedValue, onDeviceChange, coroutineScope, focusRequester, value)
									},
								)
							}
						}
						if (showOtherInFirstRow && otherInFirstRowOrientation == "Right") {
							Column(modifier = Modifier.padding(end = 12.dp)) {
								ButtonSelection(
									item = otherCaption,
									value = selectedValue.value,
									enabled = enabled,
									onClick = {
										if (toggle.value) {
											try {
												otherFocusRequester.value.requestFocus()
											} catch (e: Exception) {
												logger.i(e)
											}
										} else {
											// With no free-text entry open, clicking "Other"
											// pushes focus to the next focusable element instead.
											focusManager.moveFocus(FocusDirection.Next)
										}
									},
									onFocusChanged = { focused ->
										onRightOtherFocusChanged(isFocused, onFocus, focused)
									},
									onSelected = { value ->
										onRightOtherSelected(toggle, selectedValue, onDeviceChange, value)
									},
								)
							}
						}
					}
					// The second-row "Other" button lives inside this check, so
					// showOtherInSecondRow has no effect when secondRow is empty.
					if (secondRow.isNotEmpty()) {
						Row(modifier = Modifier.padding(top = 10.dp)) {
							secondRow.forEach { item ->
								Column(modifier = Modifier.padding(end = 12.dp)) {
									ButtonSelection(
										item = item,
										value = selectedValue.value,
										enabled = enabled,
										onFocusChanged = { focused ->
											onSecondRowFocusChanged(isFocused, onFocus, focused)
										},
										onSelected = { value ->
											onSecondRowSelected(toggle, selectedValue, onDeviceChange, value)
										},
									)
								}
							}
							if (showOtherInSecondRow) {
								Column(modifier = Modifier.padding(end = 12.dp)) {
									ButtonSelection(
										item = otherCaption,
										value = selectedValue.value,
										enabled = enabled,
										onClick = {
											if (toggle.value) {
												try {
													otherFocusRequester.value.requestFocus()
												} catch (e: Exception) {
													logger.i(e)
												}
											} else {
												focusManager.moveFocus(FocusDirection.Next)
											}
										},
										onFocusChanged = { focused ->
											onShownOtherFocusChanged(isFocused, onFocus, focused)
										},
										onSelected = { value ->
											onShownOtherSelected(toggle, selectedValue, value)
										},
									)
								}
							}
						}
					}
				}
			}

			// All local state holders are passed through to buttonSelectorContent, so the
			// free-text entry can read and update the toggle, otherValue and focus flags.
			ToggleComposable(toggle.value) {
				buttonSelectorContent(
					buttonMode,
					optionsButtonMode,
					isFocused,
					moreDetailsIsFocused,
					otherText,
					otherValue,
					enabled,
					onFocus,
					onDeviceChange,
					toggle,
					nextFieldFocused,
					focusManager,
					otherFocusRequester
				)
			}
		}
	}
}
