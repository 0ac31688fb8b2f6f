package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.logger.Logger
import dev.icerock.moko.resources.compose.stringResource

private val logger = Logger("CheckManualTestForm")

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
	val focusManager = LocalFocusManager.current
	// Kept in state so the Other buttons and the toggled content share one requester across
	// recompositions.
	val otherFocusRequester = remember { mutableStateOf(FocusRequester()) }

	var toggle = remember { mutableStateOf(false) }
	// Held in remember, so a later change to value only reaches the selection through the block
	// below, not through this initializer.
	var selectedValue = remember { mutableStateOf(if (value != fakeColor) value else "") }
	var otherValue = remember { mutableStateOf("") }
	// The sentinel is compared as "", so it matches only an item whose id is empty.
	val isFirst = firstRow.any { it.id == if (value != fakeColor) value else "" }
	val isSecond = secondRow.any { it.id == if (value != fakeColor) value else "" }
	val isFocused = remember { mutableStateOf(false) }

	val coroutineScope = rememberCoroutineScope()

	// if others and value not in first or second row enable toggle and set value to other
	if (!isFirst && !isSecond && value.isNotEmpty()) {
		if (value != fakeColor) {
			// Selecting the Other caption's id highlights that button, while otherValue keeps the
			// raw text for the toggled content.
			selectedValue.value = otherCaption.id
			otherValue.value = value
			toggle.value = true
		} else {
			selectedValue.value = ""
			otherValue.value = ""
			// While value stays the sentinel, this branch runs again on each recomposition and
			// calls onDeviceChange("") each time, until the caller passes a different value.
			toggle.value = false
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
						// The label is highlighted while any button here, or the more-details
						// field, has focus.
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
						// Only the exact strings "Left" and "Right" place the Other button. Any
						// other orientation hides it from the first row.
						if (showOtherInFirstRow && otherInFirstRowOrientation == "Left") {
							Column(modifier = Modifier.padding(end = 12.dp)) {
								ButtonSelection(
									item = otherCaption,
									value = selectedValue.value,
									enabled = enabled,
									onClick = {
										if (toggle.value) {
											// requestFocus throws if the requester is not attached
											// to a composed node yet. The catch logs it so the
											// click does not crash.
											try {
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
											// With Other not toggled there is no field to focus,
											// so focus moves to the next element instead.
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
					// The second row, including its Other button, is composed only when secondRow
					// has items. showOtherInSecondRow has no effect otherwise.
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
