package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DeviceTestTypes
import com.ralrovio.checkin.base.uiControls.CardUIWithScrollbar
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CardWithScrollbarItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun CheckInFormComposable(
    checkInForm: CheckInForm,
    testType: DeviceTestTypes,
    readOnly: Boolean,
    onFormChange: ((CheckInForm) -> Unit)?
) {
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .padding(start = 52.dp)
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .padding(5.dp)
        ) {
            Text(
                text = "Check-In form",
                color = Color(0xFF434343),
                fontSize = 20.sp,
                fontWeight = FontWeight.W700,
                fontFamily = Roboto.bold,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // Remembered so the same FocusRequester outlives recompositions. The first input gets only
        // its value, while the password input gets the whole state, so the first input can send
        // focus to the password field.
        val passwordFocus = remember { mutableStateOf(FocusRequester()) }
        // Rebuilt on every recomposition from the current form. The order of these calls is the
        // order of the cards on screen.
        val items = mutableListOf<CardWithScrollbarItem>().apply {
            addAll(CanYouTestDeviceInput(
                checkInForm = checkInForm,
                testType = testType,
                enabled = !readOnly,
                focusRequester = passwordFocus.value,
                onFormChange = { onFormChange?.invoke(it) }
            ))
            addAll(PasswordAndLocationInput(
                checkInForm = checkInForm,
                testType = testType,
                enabled = !readOnly,
                passwordFocus = passwordFocus,
                onFormChange = { onFormChange?.invoke(it) }
            ))
            addAll(MainProblemInput(
                checkInForm = checkInForm,
                enabled = !readOnly,
                onFormChange = { onFormChange?.invoke(it) },
            ))
            addAll(LiquidsAndRepairedAndCrackedInput(
                checkInForm = checkInForm,
                enabled = !readOnly,
                onFormChange = { onFormChange?.invoke(it) }
            ))
            addAll(AccessoriesLeftInput(
                checkInForm = checkInForm,
                enabled = !readOnly,
                onFormChange = { onFormChange?.invoke(it) }
            ))
        }
        // Always the last card. It is always disabled and its click does nothing.
        items.addAll(listOf(
            CardWithScrollbarItem(
                contentItem = {
                    ButtonFilled(onClick = {}, enabled = false, modifier = Modifier.fillMaxSize()) {
                        Text(text = "Finish check-in")
                    }
                }
            )
        ))
        // The Box and the card use the same 1085 by 721 dp size, so both must change together.
        Box(modifier = Modifier.width(1085.dp).height(721.dp)) {
            CardUIWithScrollbar(
                width = 1085.dp,
                height = 721.dp,
                elevation = 0.dp,
                cardItems = items,
                cornerRadius = 0.dp,
                cardPaddingBetweenItems = 20.dp,
                contentPadding = PaddingValues(start = 5.dp, top = 20.dp, end = 54.dp),
            ) { }
        }
    }
    // Keyed on Unit, so this is set up once per entry into composition, and focus is cleared only
    // when the form leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            coroutineScope.launch {
                delay(100)
                focusManager.clearFocus()
            }
        }
    }
}
