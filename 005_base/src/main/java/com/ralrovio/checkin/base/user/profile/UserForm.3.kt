package com.ralrovio.checkin.base.user.profile

import androidx.compose.runtime.MutableState
import com.adcentral.client.model.core.User
import com.ralrovio.checkin.model.ErrorStatus

// Field callbacks for UserForm and UserFormSettings: each edit copies the user into the state and reports it.

private fun userFormFirstNameChanged(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(firstName = value); onUserChange(user.value) }

private fun userFormFirstNameValidated(onFirstNameValidation: (ErrorStatus) -> Unit, status: ErrorStatus) { onFirstNameValidation(status) }

/**
 * The state is written before onUserChange runs, so the callback receives the copy holding the new
 * value. Swapping the two steps would report the previous user.
 */
private fun userFormLastNameChanged(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(lastName = value); onUserChange(user.value) }

/**
 * Validation callbacks only forward the status and leave the user state as it is.
 */
private fun userFormLastNameValidated(onLastNameValidation: (ErrorStatus) -> Unit, status: ErrorStatus) { onLastNameValidation(status) }

private fun userFormField4Changed(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(field4 = value); onUserChange(user.value) }

private fun userFormField5Changed(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(field5 = value); onUserChange(user.value) }

/**
 * Each copy replaces one field and keeps the rest, so edits to different fields build on each
 * other.
 */
private fun userFormFlag6Changed(user: MutableState<User>, onUserChange: (User) -> Unit, flag: Boolean) { user.value = user.value.copy(flag6 = flag); onUserChange(user.value) }

private fun userFormFlag7Changed(user: MutableState<User>, onUserChange: (User) -> Unit, flag: Boolean) { user.value = user.value.copy(flag7 = flag); onUserChange(user.value) }

/**
 * The Settings handlers act the same as the UserForm ones above.
 */
private fun userFormSettingsFirstNameChanged(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(firstName = value); onUserChange(user.value) }

private fun userFormSettingsFirstNameValidated(onFirstNameValidation: (ErrorStatus) -> Unit, status: ErrorStatus) { onFirstNameValidation(status) }

private fun userFormSettingsLastNameChanged(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(lastName = value); onUserChange(user.value) }

private fun userFormSettingsLastNameValidated(onLastNameValidation: (ErrorStatus) -> Unit, status: ErrorStatus) { onLastNameValidation(status) }

private fun userFormSettingsField4Changed(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(field4 = value); onUserChange(user.value) }

private fun userFormSettingsField5Changed(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(field5 = value); onUserChange(user.value) }

/**
 * The phone value is dropped. The state does not change and no callback runs.
 */
private fun userFormSettingsPhoneIgnored(value: String) = Unit
