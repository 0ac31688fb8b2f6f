package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DeviceTestTypes

/**
 * Main problem section
 */
@Composable
private fun mainProblemInputContent(
  checkInForm: CheckInForm,
  enabled: Boolean,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  // A non-null lambda is always passed down, so the child cannot tell a read-only form from an
  // editable one; with a null callback its edits are silently dropped.
  MainProblemComposable(checkInForm, enabled) { onFormChange?.invoke(it) }
}

/**
 * Password type section
 */
@Composable
private fun passwordAndLocationInputContent1(
  checkInForm: CheckInForm,
  testType: DeviceTestTypes,
  enabled: Boolean,
  passwordFocus: MutableState<Boolean>,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  // The passwordFocus state object itself is passed, so any change the child makes to it is seen
  // by the caller.
  PasswordTypeComposable(checkInForm, testType, enabled, passwordFocus) { onFormChange?.invoke(it) }
}

/**
 * Password and location section
 */
@Composable
private fun passwordAndLocationInputContent2(
  checkInForm: CheckInForm,
  testType: DeviceTestTypes,
  enabled: Boolean,
  passwordFocus: MutableState<Boolean>,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  PasswordAndLocationComposable(checkInForm, testType, enabled, passwordFocus) { onFormChange?.invoke(it) }
}

/**
 * Password type section
 */
@Composable
private fun passwordAndLocationInputContent3(
  checkInForm: CheckInForm,
  testType: DeviceTestTypes,
  enabled: Boolean,
  passwordFocus: MutableState<Boolean>,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  PasswordTypeComposable(checkInForm, testType, enabled, passwordFocus) { onFormChange?.invoke(it) }
}

/**
 * Password and location section
 */
@Composable
private fun passwordAndLocationInputContent4(
  checkInForm: CheckInForm,
  testType: DeviceTestTypes,
  enabled: Boolean,
  passwordFocus: MutableState<Boolean>,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  PasswordAndLocationComposable(checkInForm, testType, enabled, passwordFocus) { onFormChange?.invoke(it) }
}

/**
 * Password and location section
 */
@Composable
private fun passwordAndLocationInputContent5(
  checkInForm: CheckInForm,
  testType: DeviceTestTypes,
  enabled: Boolean,
  passwordFocus: MutableState<Boolean>,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  PasswordAndLocationComposable(checkInForm, testType, enabled, passwordFocus) { onFormChange?.invoke(it) }
}

/**
 * Liquids, repaired and cracked section
 */
@Composable
private fun liquidsAndRepairedAndCrackedInputContent(
  checkInForm: CheckInForm,
  enabled: Boolean,
  showBackGlassCracked: Boolean,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  LiquidsAndRepairedAndCrackedComposable(checkInForm, enabled, showBackGlassCracked) { onFormChange?.invoke(it) }
}

/**
 * Accessories left section
 */
@Composable
private fun accessoriesLeftInputContent(
  checkInForm: CheckInForm,
  enabled: Boolean,
  onFormChange: ((CheckInForm) -> Unit)?
): Unit {
  AccessoriesLeftComposable(checkInForm, enabled) { onFormChange?.invoke(it) }
}

/**
 * Stores the "can you test the device" answer and requests focus for the next field.
 */
private fun canYouTestDeviceAnswerSelected(
  onFormChange: ((CheckInForm) -> Unit)?,
  checkInForm: CheckInForm,
  requestFocus: MutableState<Boolean>,
  answer: String
): Unit {
  // With no callback the answer is dropped and focus is not requested, so a read-only form never
  // moves focus.
  if (onFormChange != null) {
    // Only the exact string "Yes" counts as true; "yes", an empty string or any other text stores
    // false but keeps that text as the answer.
    if (answer == "Yes") {
      onFormChange(checkInForm.copy(canYouTestDevice = true, canYouTestDeviceAnswer = "Yes"))
    } else {
      onFormChange(checkInForm.copy(canYouTestDevice = false, canYouTestDeviceAnswer = answer))
    }
    // Raised only after the answer has been handed to the callback.
    requestFocus.value = true
  }
}
