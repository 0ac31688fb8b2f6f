package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.model.checkIn.CheckInTest

@Composable
private fun checkInManualTestFormImeiField(
  imei: String,
  placeholderText: String,
  enabled: Boolean,
  imeiFocus: MutableState<FocusRequester?>,
  model: CheckInManualTestFormComponent.Model?,
  manualTest: CheckInTest.CheckInManualTest,
  isFocused: MutableState<Boolean>
) {
  // Unkeyed, so it keeps writing to the isFocused state from the first composition.
  val onFocusChanged = remember {
    fun(it: Boolean) {
      isFocused.value = it
    }
  }

  val onFocusRequest = remember(
    imeiFocus
  ) {
    fun(it: FocusRequester) {
      imeiFocus.value = it
    }
  }

  // Keyed on model and manualTest so each edit copies the current test, not one captured earlier.
  val onValueChange = remember(
    model,
    manualTest
  ) {
    fun(it: String) {
      // With a null model, typed text is dropped.
      model?.onTestChange(manualTest.copy(imei = it))
    }
  }

  ManualFormCustomTextField(
    value = imei,
    hint = placeholderText,
    readOnly = !enabled,
    onFocusEditText = onFocusChanged,
    onFocusRequested = onFocusRequest,
    onValueChange = onValueChange
  )
}
