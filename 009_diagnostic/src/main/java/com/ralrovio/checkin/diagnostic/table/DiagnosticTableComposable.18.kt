package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.uiControls.CustomTextField
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade

// Grade cell of a row: a text field while editing, otherwise the grade label with an edit button on hover.
@Composable
private fun DiagnosticTableComponent.Model.GradeItem(
    item: DeviceGrade,
    isEditMode: Boolean,
    stateDelegate: State<DiagnosticTableComponent.State>,
    setEditMode: (DeviceGrade) -> Unit
) {
    val state by stateDelegate
    // The field starts empty each time this cell enters composition; it is not filled from
    // item.grade, and only typing changes it.
    val text = remember { mutableStateOf("") }
    val isHover = remember { mutableStateOf(false) }
    // Holds whichever FocusRequester the text field reports through onFocusRequester.
    val focusRequester = remember { mutableStateOf(FocusRequester()) }
    // The colour is chosen once from item.isError when first composed; later isError changes do
    // not recolour it. Once the field gains focus it turns transparent and stays that way.
    var color by remember { mutableStateOf(if(item.isError)Color(0xFF2A0504)else Color(0xFF36603C)) }
    val isFocused = remember { mutableStateOf(false) }
    val isUpdating = remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize().background(color)
    ){
        Row(
            modifier = Modifier.fillMaxSize().padding(start = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if(isEditMode){
                Row(modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween){
                    CustomTextField(
                        value = text.value,
                        modifier = Modifier.width(40.dp).onFocusChanged { focus ->
                            if (!isUpdating.value) {
                                // isFocused ensures a focus-loss event counts only after the field
                                // has actually held focus, so a first report without focus deletes
                                // nothing.
                                if (focus.hasFocus) {
                                    isFocused.value = true
                                    color = Color.Transparent
                                } else if (isFocused.value) {
                                    isFocused.value = false
                                    // Leaving a field with empty text removes this grade, but
                                    // never the last one, so the list keeps at least one grade.
                                    if (text.value.isEmpty() && state.deviceGrades.size > 1) {
                                        onDeleteDeviceGrade(item.id)
                                    }
                                }
                            }
                        },
                        textStyle = TextStyle(
                            textAlign = TextAlign.Center
                        ),
                        maxLines = 1,
                        padding = 10,
                        singleLine = true,
                        isEnabled = true,
                        onEnterClick = {
                            if (state.deviceGrades.size > 1) {
                                // Enter removes this grade rather than confirming it, again only
                                // when another grade remains. The text is cleared first so the
                                // field is not left holding stale input.
                                text.value = ""; onDeleteDeviceGrade(item.id)
                            }
                        },
                        onNextClick = {
                            if (state.deviceGrades.isNotEmpty()) {
                                // Next adds a new grade, keyed by this item's id, and clears the
                                // field for it.
                                text.value = ""; onNewDeviceGrade(item.id)
                            }
                        },
                        autoFocus = true,
                        onFocusRequester = { focusRequester.value = it },
                        onTextChange = {
                            text.value = it
                            onEditDeviceGradeTitle(item.id, it)
                        },
                    )
                    // The delete button is hidden when only one grade is left, matching the same
                    // rule in the focus and Enter handlers.
                    if (state.deviceGrades.size > 1)
                        IconButtonUI(
                            click = { onDeleteDeviceGrade(item.id); text.value = "" },
                            "icons/delete-grade.svg",
                            "",
                            "icons/delete-grade.svg",
                            true,
                            paddingLeft = 16.dp,
                            iconTint = Color(0xFFF8F8F8)
                        )

                }
            }else{
                // On hover the label is left-aligned beside an edit button; otherwise it is
                // centred across the full width.
                if (isHover.value) Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(item.grade, Modifier.width(40.dp), textAlign = TextAlign.Left, fontFamily = Roboto.regular, fontWeight = FontWeight(500), fontSize = 13.sp, overflow = TextOverflow.Ellipsis, color = Color(0xFF434343), maxLines = 1)
                    IconButtonUI(
                        click = { setEditMode(item) },
                        "icons/edit-grade-icon.svg",
                        "",
                        "icons/edit-grade-icon.svg",
                        true,
                        paddingLeft = 16.dp,
                        iconTint = Color(0xFFF8F8F8)
                    )
                } else Text(
                    item.grade,
                    Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    fontFamily = Roboto.regular,
                    fontWeight = FontWeight(500),
                    fontSize = 13.sp,
                    overflow = TextOverflow.Ellipsis,
                    color = Color(0xFF434343),
                    maxLines = 1
                )

            }
        }
    }
}
