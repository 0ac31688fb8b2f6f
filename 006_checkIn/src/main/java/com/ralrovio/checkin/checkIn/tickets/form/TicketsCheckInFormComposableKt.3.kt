package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.coroutines.withUIContext

import kotlinx.coroutines.CoroutineScope

// Helpers for the check-in form: the device banner, the manual test form's copy
// action, and the form's focus handling and change notifications.

@Composable
fun DeviceBannerComposable(
    deviceType: DeviceTypes,
    testType: DeviceTestTypes,
    width: Dp = 201.dp,
    height: Dp = 639.dp,
) {
	// Used as an expression, so this when must cover every enum value; a new DeviceTypes or
	// DeviceTestTypes constant fails to compile until it gets a banner. Only smartphone and tablet
	// vary by test type.
	val image = when (deviceType) {
		DeviceTypes.SMARTPHONE -> when (testType) {
			DeviceTestTypes.IOS -> "images/iphone_vertical_banner.png"
			DeviceTestTypes.ANDROID -> "images/android_vertical_banner.png"
			DeviceTestTypes.MANUAL -> "images/smartphone_vertical_banner.png"
		}
		DeviceTypes.SMARTWATCH -> "images/smartwatch_vertical_banner.png"
		DeviceTypes.TABLET -> when (testType) {
			DeviceTestTypes.IOS -> "images/ipad_vertical_banner.png"
			DeviceTestTypes.ANDROID -> "images/android_tablet_vertical_banner.png"
			DeviceTestTypes.MANUAL -> "images/tablet_vertical_banner.png"
		}
		DeviceTypes.COMPUTER -> "images/computer_vertical_banner.png"
		DeviceTypes.GAME_CONSOLE -> "images/console_vertical_banner.png"
		DeviceTypes.LAPTOP -> "images/laptop_vertical_banner.png"
		DeviceTypes.OTHER -> "images/other_vertical_banner.png"
	}
	// Fit keeps the banner's aspect ratio inside the width × height box, 201 × 639 dp by default.
	Image(
		painter = svgResource(image),
		contentDescription = "",
		modifier = Modifier.width(width = width).height(height = height),
		contentScale = ContentScale.Fit,
	)
}

// Marks the copy button as hovered while the pointer is over it.
private fun AwaitPointerEventScope.updateCopyFocus(copyFocused: MutableState<Boolean>, focused: Boolean) {
	copyFocused.value = focused
}

private fun copyTicketId(state: TicketsCheckInFormScreenModel.State, clipboardManager: ClipboardManager, screenModel: TicketsCheckInFormScreenModel) {
	// The clipboard gets the raw uuid text before the screen model is told the id was copied.
	clipboardManager.setText(AnnotatedString(state.ticket.uuid))
	screenModel.onCopyId()
}

private fun removeSearchFocus(coroutineScope: CoroutineScope, focusManager: FocusManager) {
	// focusManager is only touched inside the UI context, even though the coroutine starts on the
	// default one.
	coroutineScope.launchDefault {
		withUIContext { focusManager.clearFocus() }
	}
}

/**
 * A null callback makes this a no-op.
 */
private inline fun notifyFormChange(onFormChange: ((CheckInForm) -> Unit)?, it: CheckInForm) = onFormChange?.invoke(it)

// Clears the search focus when the effect starts; nothing is done on dispose.
private fun DisposableEffectScope.searchFocusEffect(coroutineScope: CoroutineScope, focusManager: FocusManager): DisposableEffectResult {
	removeSearchFocus(coroutineScope, focusManager)
	// Focus is not restored on dispose.
	return onDispose { }
}
