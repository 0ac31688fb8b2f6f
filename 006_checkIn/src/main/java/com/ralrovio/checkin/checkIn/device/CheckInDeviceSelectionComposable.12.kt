package com.ralrovio.checkin.checkIn.device

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

// Animated header of the device selection screen: the back button and, when no customer
// is selected, the total customer count.
@Composable
private fun AnimatedVisibilityScope.CheckInDeviceSelectionBody(
  state: State<CheckInDeviceSelectionComponent.State>,
  model: CheckInDeviceSelectionComponent.Model,
  backIsFocused: MutableState<Boolean>
) {
  Box(contentAlignment = Alignment.TopStart) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.SpaceBetween
    ) {
      Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
      ) {
        NoBorderButton(
          text = stringResource(MR.strings.checkins_device_selection_back),
          onClick = { onBackClick(model, backIsFocused, state) },
          customColors = CustomColors(
            contentColor = Color(0xFF434343),
            backgroundColor = Color.White,
            fontSize = 18.sp,
            lineHeight = 26.sp,
            fontWeight = FontWeight.W500,
          ),
          modifier = Modifier.onPointerEvent(
            PointerEventType.Enter,
            onEvent = { onBackPointerEnter(backIsFocused, this, it) }
          )
            .onPointerEvent(
              PointerEventType.Exit,
              onEvent = { onBackPointerExit(backIsFocused, this, it) }
            )
        )
      }

      // SpaceBetween puts this column at the right edge. When it is empty, the back button still
      // stays at the start.
      Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
      ) {
        // An id of 0 counts as no customer selected; only then is the total count shown.
        if (state.value.customer.id == 0) {
          Text(
            text = (stringResource(
              MR.plurals.customers_customers_number,
              state.value.totalCustomers,
              state.value.totalCustomers
            )),
            color = Color(0xFF8C8C8C),
            fontSize = 12.sp,
            fontFamily = Roboto.regular,
            fontWeight = FontWeight.W400,
            modifier = Modifier.padding(end = 40.dp),
            lineHeight = 14.sp
          )
        }
      }
    }
  }
}
