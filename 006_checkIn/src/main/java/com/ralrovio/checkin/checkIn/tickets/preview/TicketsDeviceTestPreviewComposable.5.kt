package com.ralrovio.checkin.checkIn.tickets.preview

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.device.DeviceTest
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.formatLongV2
import com.ralrovio.checkin.base.util.Roboto

// A single entry of the device test list. Hovering or being the selected test
// switches the label to the highlight colour.
@Composable
private fun DeviceTestItem(
    interactionSource: MutableInteractionSource,
    onSelectTest: (DeviceTest) -> Unit,
    test: DeviceTest,
    focused: MutableState<Boolean>,
    selectedTest: DeviceTest,
) {
    // With the click indication turned off, the label colour is the only visual feedback; the
    // focused flag is driven solely by pointer enter and exit.
    Column(
        modifier = Modifier
            .pointerHoverIcon(PointerIcon.Hand)
            .onPointerEvent(PointerEventType.Enter) { setFocused(focused, true) }
            .onPointerEvent(PointerEventType.Exit) { setFocused(focused, false) }
            .width(225.dp)
            .height(42.dp)
            .clickable(interactionSource = interactionSource, indication = null, onClick = { onSelectTest(test) }),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A test with no creation time shows "-"; long dates are cut to one line with an ellipsis
        // inside the fixed 225dp width.
        Text(
            text = test.createdOn?.let { createdOn -> formatLongV2(createdOn) }
                ?: "-",
            color = when {
                isFocused(focused) -> Color(0XFF626FF5)
                // Selection is matched by id rather than by instance, so a reloaded copy of the
                // selected test still shows as selected.
                test.id == selectedTest.id -> Color(0XFF626FF5)
                else -> Color(0XFF434343)
            },
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
            fontFamily = Roboto.regular,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
