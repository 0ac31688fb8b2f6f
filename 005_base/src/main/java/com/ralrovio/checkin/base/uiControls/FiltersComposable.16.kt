package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatusFilterDropDown(
    selectedStatuses: List<String>, statusList: List<String>, onGoToStatus: (() -> Unit)?, onClick: (List<String>) -> Unit,
    f: Dp, debounceTime: Long, allStatusText: String
) {
    var expanded by remember { mutableStateOf(false) }

    // Summary text: the selected statuses, or every status when nothing is selected.
    val txt = StringBuilder()
    // An empty selection means every status counts as selected, so the summary lists them all, the
    // same way the checkbox group at the bottom is seeded.
    if (selectedStatuses.isEmpty()) {
        statusList.forEach { item ->
            if (txt.isEmpty()) {
                // Keeps each item up to and including its last ")", so "Open (3) extra" shows as
                // "Open (3)". An item with no ")" becomes empty, and the next item is then added
                // without a leading comma.
                txt.append(item.dropLastWhile { ")" != it.toString() })
            } else {
                txt.append(", ").append(item.dropLastWhile { ")" != it.toString() })
            }
        }
    } else {
        selectedStatuses.forEach { item ->
            if (txt.isEmpty()) {
                txt.append(item.dropLastWhile { ")" != it.toString() })
            } else {
                txt.append(", ").append(item.dropLastWhile { ")" != it.toString() })
            }
        }
    }

    val statusIcon = Icons.Filled.ChevronRight

    val statusText = txt.toString()

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = {
                expanded = !expanded
            }
        ) {
            Row(
                modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = statusText,
                    style = TextStyle(
                        color = Color(0xFF000000), fontSize = 16.sp,
                        fontWeight = FontWeight.W400, fontFamily = Roboto.light,
                        letterSpacing = (-0.32).sp, textAlign = TextAlign.Start,
                        lineHeight = 20.8.sp
                    ),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 8.dp)
                )
                Icon(
                    imageVector = statusIcon,
                    contentDescription = statusText,
                    modifier = Modifier.padding(start = 4.dp, end = 4.dp).size(18.dp),
                    tint = CheckInColors.IconSecondary()
                )
                Text(
                    text = "Select",
                    style = TextStyle(
                        color = CheckInColors.BrandPrimary(),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.light,
                        letterSpacing = 0.sp,
                        textAlign = TextAlign.End,
                        lineHeight = 16.sp
                    ),
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .wrapContentWidth(align = Alignment.End)
                )
            }
            DropdownMenu(
                containerColor = CheckInColors.Surface(),
                offset = DpOffset((-120).dp, 3.dp),
                expanded = expanded,
                modifier = Modifier.background(
                    CheckInColors.SurfaceDim(),
                    shape = RoundedCornerShape(12.dp)
                ),
                onDismissRequest = { expanded = false }
            ) {
                Column(
                    modifier = Modifier
                        .width(250.dp)
                        // Extra room for the divider and the status automation link.
                        .height(if (onGoToStatus != null) f + 60.dp else f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The list row takes exactly f, and the column adds 60dp only when the divider
                    // and link are shown.
                    Row(modifier = Modifier.height(f), verticalAlignment = Alignment.Top) {
                        // Passing statusList when nothing is selected makes every box start
                        // checked rather than none.
                        CheckboxGroupUi(
                            if (selectedStatuses.isEmpty()) statusList else selectedStatuses,
                            statusList, allStatusText, debounceTime, { onClick(it) }
                        )
                    }
                    if (onGoToStatus != null) {
                        Row(verticalAlignment = Alignment.Top) {
                            HorizontalDivider(PaddingValues(0.dp), 10.dp, 1.dp)
                        }
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                            LinkButtonComposable(
                                onClick = {
                                    onGoToStatus()
                                },
                                text = stringResource(MR.strings.checkins_statuses_go_status_automation),
                                customTextStyle = TextStyle(
                                    color = Color(0xFF434343), fontSize = 14.sp,
                                    fontWeight = FontWeight.W400, fontFamily = Roboto.light,
                                    letterSpacing = (-0.32).sp, textAlign = TextAlign.Center,
                                    lineHeight = 18.sp
                                ),
                                height = 40.dp
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * This builds a new chain from a bare Modifier. The caller owns both states and must combine this
 * with its own modifiers and read color for the border.
 */
@OptIn(ExperimentalComposeUiApi::class)
private fun borderColor(
    color: MutableState<Color>,
    isFocused: MutableState<Boolean>,
    borderColor: Color
): Modifier {
    return Modifier
        .onPointerEvent(PointerEventType.Enter) {
            color.value = Color(0xFF626FF5)
        }
        .onPointerEvent(PointerEventType.Exit) {
            // While the field has focus, the accent colour stays after the pointer leaves instead
            // of going back to the resting colour.
            color.value = if (isFocused.value) Color(0xFF626FF5) else borderColor
        }
        .onFocusChanged { focusState ->
            if (focusState.isFocused) {
                // The focus flag is kept so that a later pointer exit knows whether to keep the
                // accent colour.
                isFocused.value = true
                color.value = Color(0xFF626FF5)
            } else {
                isFocused.value = false
                // Losing focus always restores the resting colour, even if the pointer is still
                // over the field.
                color.value = borderColor
            }
        }
}
