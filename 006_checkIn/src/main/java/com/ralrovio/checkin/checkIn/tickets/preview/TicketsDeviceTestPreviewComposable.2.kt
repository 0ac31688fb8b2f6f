package com.ralrovio.checkin.checkIn.tickets.preview

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTestRating
import com.ralrovio.checkin.base.compose.svgResource

@Composable
fun DeviceTestListComposable(
    tests: List<DeviceTest>,
    selectedTest: DeviceTest,
    onSelectTest: (DeviceTest) -> Unit,
    onAddNewTest: () -> Unit,
) {
    // Remembered so the same source survives recomposition; every row in the list gets this one
    // instance.
    val interactionSource = remember { MutableInteractionSource() }

    val shape = RoundedCornerShape(12.dp)
    Surface(
        shape = shape,
        border = BorderStroke(1.dp, Color(0xFFC1C1C1)),
    ) {
        // The rows of the list are drawn inside the bordered surface
        DeviceTestListContent(selectedTest, onAddNewTest, tests, interactionSource, onSelectTest)
    }
}

private fun setFocusedOnPress(
    pressed: MutableState<Boolean>,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    pressed.value = true
}

private fun clearFocusedOnPress(
    pressed: MutableState<Boolean>,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    pressed.value = false
}

private fun copyTicketUuid(
    clipboard: ClipboardManager,
    model: TicketsDeviceTestPreviewScreenModel,
    state: State<TicketsDeviceTestPreviewScreenModel.State>,
) {
    // Reads the state once, so the copied uuid comes from a single snapshot even if the state
    // changes during this call.
    val snapshot = state.value
    clipboard.setText(AnnotatedString(snapshot.ticket.uuid))
    // Runs after the clipboard write, so the model is told of the copy only once the text is on
    // the clipboard.
    model.onCopyId()
}

@Composable
private fun ticketsTabIcon(selectedTab: MutableState<String>) {
    // Only the tab key "1" shows the hover icon; any other key, including unknown ones, shows the
    // plain icon.
    val iconPath = when (selectedTab.value) {
        "1" -> "icons/checkin-form-hover.svg"
        else -> "icons/checkin-form.svg"
    }
    Image(
        painter = svgResource(iconPath),
        contentDescription = "",
        modifier = Modifier.height(24.dp),
        contentScale = ContentScale.FillHeight,
    )
}

@Composable
private fun deviceTestsTabIcon(selectedTab: MutableState<String>) {
    // Only the tab key "2" shows the hover icon; every other key falls back to the plain one.
    val iconPath = when (selectedTab.value) {
        "2" -> "icons/device-tests-hover.svg"
        else -> "icons/device-tests.svg"
    }
    Image(
        painter = svgResource(iconPath),
        contentDescription = "",
        modifier = Modifier.height(24.dp),
        contentScale = ContentScale.FillHeight,
    )
}

private fun onRatingSelected(model: TicketsDeviceTestPreviewScreenModel, rating: DeviceTestRating) {
    model.onChangeRating(rating)
}

private fun onRatingSelectedAlt(
    model: TicketsDeviceTestPreviewScreenModel,
    rating: DeviceTestRating,
) {
    model.onChangeRating(rating)
}
