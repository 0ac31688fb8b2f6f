package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.DdlItem

/**
 * onPointerEvent is an experimental Compose UI API, so this opt-in is needed to use it.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun GenericCheckboxGroupRow(
    item: DdlItem,
    isChecked: Boolean,
    showOnly: Boolean = true,
    onClick: (DdlItem, Boolean) -> Unit
) {
    // Remembered per row so the press highlight survives recomposition; Press sets it and Release
    // clears it.
    val onlyFocused = remember {
        mutableStateOf(false)
    }

    var modifierRatio = 1f

    // The label is matched against these two ItemLabels values; for them the ONLY slot is widened,
    // e.g. 44dp * 1.4 = 61.6dp instead of 44dp.
    if(item.label in arrayOf(ItemLabels.GENDER, ItemLabels.PEOPLE)){
        modifierRatio = 1.4f
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(Color.White),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier
                .wrapContentSize(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(
                checked = isChecked,
                colors = CheckboxDefaults.colors(BlueMain),
                onCheckedChange = { onClick.invoke(item, false) },
                modifier = Modifier
                    .width(44.dp)
            )

            Text(
                text = item.label,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.W400,
                fontSize = 14.sp,
                letterSpacing = 0.25.sp,
                color = Color(0xff18191F),
                modifier = Modifier
                    .wrapContentWidth()
                    .padding(start = 16.dp),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }

        // showOnly defaults to true, so the ONLY slot shows unless a caller turns it off.
        if (showOnly) {
            Row(
                modifier = Modifier
                    .width((44.dp * modifierRatio))
                    .fillMaxHeight()
                    .background(Color.White)
                    // Highlights the ONLY label while the pointer is pressed
                    .onPointerEvent(PointerEventType.Press) {
                        onlyFocused.value = true
                    }
                    .onPointerEvent(PointerEventType.Release) {
                        onlyFocused.value = false
                    }
            ) {
                // Fixed at 44dp, so in a widened slot the ONLY text stays centred in the first
                // 44dp, not across the whole slot.
                Row(
                    modifier = Modifier
                        .width(44.dp)
                        .height(24.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "ONLY",
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight.W500,
                        fontSize = 10.sp,
                        color = if(onlyFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                        maxLines = 1
                    )
                }
            }
        }
    }
}
