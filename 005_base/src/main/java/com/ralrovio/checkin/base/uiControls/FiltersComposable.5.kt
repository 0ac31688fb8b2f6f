package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.DropdownMenu
import com.ralrovio.checkin.base.compose.onPointerEvent
import dev.icerock.moko.resources.compose.stringResource

// Status filter dropdown: shows the selected statuses in a bordered surface
// and opens a menu of statuses on click.
@Composable
fun StatusFilterDropDown(
    selectedStatuses: List<String>,
    statusList: List<String>,
    onGoToStatus: (()->Unit)? = null,
    onClick: (List<String>) -> Unit,
    dropDownWidth: Dp = 200.dp,
    debounceTime: Long = 0,
    allStatusText: String? = stringResource(MR.strings.checkins_statuses_any_status),
) {

    val expanded = remember { mutableStateOf(false) }
    // Set when the menu is dismissed, so the same click that lands on the surface closes the menu
    // instead of reopening it.
    val dropDownDismissed = remember { mutableStateOf(false) }
    // Kept in remembered state so the same requester stays attached to the modifier across
    // recompositions.
    val focusRequester = remember { mutableStateOf(FocusRequester()) }

    val color = remember { mutableStateOf(Color.Transparent) }
    val isFocused = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val borderColor = Color(0xFFE0E0E0)

    Box {
        val rowModifier = Modifier
            .focusRequester(focusRequester.value)//it makes possible to get focus
            .onPointerEvent(PointerEventType.Enter) {
                pointerEnter(color, this, it)
            }
            .onPointerEvent(PointerEventType.Exit) {
                pointerExit(color, isFocused, borderColor, this, it)
            }
            .onFocusChanged {
                focusChanged(color, isFocused, borderColor, it)
            }
            .clickable {
                // A click that just dismissed the menu must not reopen it
                if (dropDownDismissed.value) {
                    expanded.value = false
                    // Clear the flag so the next click opens the menu again.
                    dropDownDismissed.value = false
                } else {
                    expanded.value = true
                    dropDownDismissed.value = false
                }
                // Focus follows the click so the focused border colour shows even when opened by
                // pointer.
                focusRequester.value.requestFocus()
            }
            .pointerHoverIcon(if(expanded.value) PointerIcon.Default else PointerIcon.Hand)
            .onKeyEvent {
                // Reacting only to KeyDown makes one Tab press move focus once, not again on
                // release.
                if (it.key == Key.Tab && it.type == KeyEventType.KeyDown) {
                    focusManager.moveFocus(FocusDirection.Next)
                }
                // Returning true consumes every key event, so Tab moves focus by hand here and no
                // other key reaches a parent handler.
                true
            }

        Surface(
            modifier = rowModifier,
            shape = RoundedCornerShape(50),
            color = Color.White,
            border = BorderStroke(
                width = 1.dp,
                if (isFocused.value) {
                    Color(0xFF626FF5)
                } else {
                    borderColor
                },
            ),
            contentColor = Color.White,
            elevation = 0.dp
        ) {
            SurfaceContent(expanded, selectedStatuses, statusList, allStatusText)
        }
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = {
                expanded.value = false
                dropDownDismissed.value = true

            },
            modifier = Modifier.background(Color.White),
        ) {
            MenuContent(onGoToStatus, dropDownWidth, selectedStatuses, statusList, allStatusText, debounceTime, onClick)
        }
    }
}
