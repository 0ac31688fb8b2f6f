package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade

@Composable
private fun DiagnosticTableComponent.Model.GradeItem(
	isEditMode: Boolean,
	item: DeviceGrade,
	setEditMode: (isEdit: Boolean) -> Unit
) {
	val isUpdating = remember { mutableStateOf(false) }
	val color = remember { mutableStateOf<Color>(Color.Transparent) }
	val state by this.state.collectAsState(initial = this.state.value)
	val text = remember { mutableStateOf(item.grade) }
	// The requester is remembered so focus requests go to the same field across recompositions.
	val focusRequester = remember { mutableStateOf(FocusRequester()) }
	val focused = remember { mutableStateOf(false) }
	val colorWhite = Color.White
	// Ids of zero or below mark a grade not yet saved; only such rows take focus on their own in
	// edit mode.
	val isEditable: Boolean = item.id <= 0

	// SideEffect runs after every recomposition, so focus is requested again each time while a new
	// row is in edit mode.
	SideEffect {
		if (isEditMode && isEditable) {
			focusRequester.value.requestFocus()
		}
	}

	BasicTextField(
		modifier = Modifier
			.padding(Dimen.MEDIUM)
			.fillMaxWidth()
			.focusRequester(focusRequester.value)
			// Leaving the field saves the trimmed grade; a blank grade deletes it.
			.onFocusChanged {
				// onFocusChanged also reports the first unfocused state, so the flag makes only a
				// real focus-then-blur save or delete.
				if (it.isFocused) isUpdating.value = true
				if (!it.isFocused && isUpdating.value) {
					isUpdating.value = false
					if (text.value.trim().isNotBlank()) {
						// A blur during an ongoing save drops this edit and does not retry it.
						if (!state.isSavingGrade) {
							onSaveDeviceGrade(item.id, text.value.trim())
							// A new row is emptied after saving so it can take the next grade.
							if (item.id <= 0) {
								text.value = ""
							}
						}
					} else {
						// A blank value on blur deletes the grade, new rows included.
						onDeleteDeviceGrade(item.id)
					}
				}
				if (it.isFocused) {
					color.value = Color(0xFF626FF5)
					focused.value = true
				} else {
					focused.value = false
					color.value = Color(0xFFC1C1C1)
				}
			},
		keyboardOptions = KeyboardOptions(
			capitalization = KeyboardCapitalization.Sentences,
			autoCorrect = true,
			keyboardType = KeyboardType.Text,
			imeAction = ImeAction.Next
		),
		keyboardActions = KeyboardActions(onNext = {
			if (text.value.trim().isNotEmpty()) {
				// Same save rule as on blur, but an empty value restores the stored grade instead
				// of deleting.
				if (!state.isSavingGrade) {
					onSaveDeviceGrade(item.id, text.value.trim())
					if (item.id <= 0) {
						text.value = ""
					}
				}
			} else {
				text.value = item.grade
			}
		}),
		onValueChange = {
			text.value = it
			updateContentDeviceGrade(item.id, it)
		},
		textStyle = TextStyle(
			color = Palette.BlackSuperDimmed,
			fontSize = Dimen.TEXT_12,
			fontFamily = DiagnosticDeckFonts.RobotoMedium
		),
		value = text.value,
		enabled = isEditMode,
		decorationBox = { innerTextField ->
			Row(
				modifier = Modifier
					.fillMaxWidth()
					.background(if (!isEditMode) Color.Transparent else color.value, RoundedCornerShape(3))
					.border(
						shape = RoundedCornerShape(3), border = BorderStroke(
							width = Dimen.LINE,
							color = if (!isEditMode) Color.LightGray else color.value
						)
					)
			) {
				Row(modifier = Modifier.padding(vertical = Dimen.XSMALL, horizontal = Dimen.MEDIUM)) {
					innerTextField()
				}
				if (isEditMode) {
					// Delete applies only to a saved, deletable grade with text. Otherwise the
					// press leaves edit mode and reverts the unsaved text.
					IconButton(onClick = {
						if (text.value.isNotEmpty() && item.id > 0 && item.isCanDelete) {
							onDeleteDeviceGrade(item.id)
						} else {
							setEditMode(false)
							text.value = item.grade
						}
					},
						modifier = Modifier.focusable(false)
							.alpha(if (item.isDeleting) 0f else 1f)
					) {
                        DiagnosticDeckIcon(
							name = if (item.isDeleting) Assets.Icon.BROWSER else Assets.Icon.REMOVE,
							tint = if (text.value.isNotEmpty() && item.isCanDelete) colorWhite else LocalContentColor.current
						)
					}
				} else {
					// Entering edit mode reloads the stored grade, dropping any text left from
					// earlier typing.
					IconButton(onClick = {
						setEditMode(true)
						text.value = item.grade
					},
						modifier = Modifier.focusable(false)
							.alpha(if (!text.value.isNotBlank() && !focused.value) 0f else 1f)
					) {
                        DiagnosticDeckIcon(name = Assets.Icon.EDIT)
					}
				}
			}
		},
	)

}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ButtonAddGrade(onAddDeviceGrade: () -> Unit) {
	val colorZinc500 = Color(0xFFA1A1AA)
	val color = remember { mutableStateOf<Color>(colorZinc500) }
	val focused = remember { mutableStateOf(false) }

	Row(
		modifier = Modifier
			.homeCardShape()
			.background(if (!focused.value) Color.Transparent else color.value.copy(alpha = 0.8f))
			.onPointerEvent(PointerEventType.Enter) {
				color.value = Color(0xFF626FF5)
			}
			.onPointerEvent(PointerEventType.Exit) {
				// Leaving with the pointer keeps the highlight if the row still has focus.
				color.value = if (focused.value) Color(0xFF626FF5) else Color.Transparent
			}
			.onFocusChanged {
				color.value = if (it.isFocused) Color(0xFF626FF5) else Color.Transparent
			}
			.clickable(onClick = onAddDeviceGrade)
			.fillMaxWidth()
			.padding(vertical = Dimen.MEDIUM),
		horizontalArrangement = Arrangement.Center
	) {
		Text(
			text = "Menambahkan hasil grading >>",
			fontSize = Dimen.TEXT_12,
			textAlign = TextAlign.Center
		)
	}
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun diagnosticCreditComposable(
	modifier: Modifier = Modifier,
	onlyRead: Boolean = false,
	partnerId: Int,
	callCenterNumber: String,
	callCenterName: String,
	onClickCallCenter: (String) -> Unit
) {
	val focused = remember { mutableStateOf(false) }

	Box(
		modifier = modifier
			.onPointerEvent(PointerEventType.Enter) {
				// Read-only mode ignores hover, so the focus flag stays false.
				if (!onlyRead) {
					focused.value = true
				}
			}
			.onPointerEvent(PointerEventType.Exit) {
				if (!onlyRead) {
					focused.value = false
				}
			}
	)
}
