package com.ralrovio.checkin.checkIn.tickets.preview

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.device.DeviceTest

/**
 * Draws one test as a bordered rounded card, highlighted by local focus or by matching the
 * selected test.
 */
@Composable
private fun deviceTestItem(test: DeviceTest, selectedTest: DeviceTest, interactionSource: MutableInteractionSource, onSelectTest: (test: DeviceTest) -> Unit) {
    // Remembered per item so focus survives recomposition; the state object goes to the content
    // composable below.
    val focused = remember { mutableStateOf(false) }
    // Highlighted while focused or when this test is the selected one
    val itemBgColor = when(focused.value || test.id == selectedTest.id) {
        true -> Color(0xfff7f8fc)

        false -> Color(0xffffffff)
    }

    // Same condition as the background, so border and fill switch together; tests match by id, not
    // instance.
    val itemBorderColor = when(focused.value || test.id == selectedTest.id) {
        true -> Color(0xff626ff5)

        false -> Color(0xff777777)
    }

    val itemShape = RoundedCornerShape(8.dp)

    Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top, modifier = Modifier
        .fillMaxWidth()
        .padding(bottom = 8.dp)
    ) {
        Surface(
            shape = itemShape,
            contentColor = itemBgColor,
            color = itemBgColor,
            border = BorderStroke(1.dp, itemBorderColor)
        ) {
            deviceTestItemContent(interactionSource, onSelectTest, test, focused, selectedTest)
        }
    }

}
