/*
 * Renders a password block: a password field, a three-point legend, a confirmation field and a
 * mismatch message. Both fields edit one remembered copy of the entity. Each change replaces that
 * copy with copy() and passes the whole updated entity to onPasswordChange, so the caller gets
 * both values together. Validation results leave through each field's onIsErrorChange callback,
 * separately from the entity updates. The mismatch message is recomputed from local state on every
 * recomposition.
 */
package com.ralrovio.checkin.base.user.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ThemePasswordField
import com.ralrovio.checkin.base.util.Poppins
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.user.UserEntity
import dev.icerock.moko.resources.compose.stringResource

/**
 * Password and confirmation inputs with a three-point legend. Each field reports its validation
 * result through its own callback.
 */
@Composable
fun PasswordForm(
    userEntity: UserEntity,
    onPasswordValidation: (ErrorStatus) -> Unit,
    onConfirmPasswordValidation: (ErrorStatus) -> Unit,
    onPasswordChange: (UserEntity) -> Unit
) {
    // Local copy of the entity, so edits to both fields persist across recompositions. Keyed on
    // userEntity: when the caller passes a different entity, any local edits are discarded and the
    // new one is used.
    val user= remember(userEntity){ mutableStateOf(userEntity) }

    // The 340dp width bounds the password field, and the confirmation row repeats the same start
    // padding and width so the two fields line up.
    Row(
        modifier = Modifier.padding(start = 120.dp, top = 40.dp).width(340.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ){
        // A null password is shown as an empty field. The lambda updates local state before
        // calling onPasswordChange, so the callback receives the entity that already includes this
        // edit. Other fields of the entity carry over unchanged through copy().
        ThemePasswordField(
            value = user.value.password?: "",
            hint = stringResource(MR.strings.base_user_password),
            label = stringResource(MR.strings.base_user_password),
            error = "* ".plus(stringResource(MR.strings.base_user_password_error)),
            onIsErrorChange = onPasswordValidation,
            onValueChange = {
                user.value= user.value.copy(password = it)
                onPasswordChange(user.value)
            }
        )
    }
    // Legend points one and two share this row, centered vertically. The third point gets its own
    // row below.
    Row(
        modifier = Modifier.padding(start = 120.dp, top = 15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ){
        // The end padding keeps the first two legend points from touching on their shared row.
        Column(
            modifier = Modifier.padding(end= 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // All three legend texts use the same color, size, font and 26sp line height, so a
            // style change has to be repeated in each one to keep the legend uniform.
            Text(
                text = "•" + " " + stringResource(MR.strings.base_user_password_legend_1),
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontFamily = Poppins.normal,
                lineHeight = 26.sp
            )
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "•" + " " + stringResource(MR.strings.base_user_password_legend_2),
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontFamily = Poppins.normal,
                lineHeight = 26.sp
            )
        }
    }
    // This row has no top padding, so the third point sits directly under the first row.
    Row(
        modifier = Modifier.padding(start = 120.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ){
        Text(
            text = "•" + " " + stringResource(MR.strings.base_user_password_legend_3),
            color = Color(0xFF434343),
            fontSize = 12.sp,
            fontFamily = Poppins.normal,
            lineHeight = 26.sp
        )
    }

    // The 40dp top padding separates the confirmation field from the legend above it.
    Row(
        modifier = Modifier.padding(start = 120.dp, top = 40.dp).width(340.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ){
        // confirmBy reads the password from local state, so the confirmation is checked against
        // whatever the first field currently holds, not the value passed in.
        ThemePasswordField(
            value = user.value.confirmPassword?: "",
            label = stringResource(MR.strings.base_user_password_confirm),
            hint = stringResource(MR.strings.base_user_password_confirm),
            error = "* ".plus(stringResource(MR.strings.base_user_password_confirm_error)),
            isConfirm = true,
            confirmBy = user.value.password,
            onIsErrorChange = onConfirmPasswordValidation,
            onValueChange = {
                user.value= user.value.copy(confirmPassword = it)
                onPasswordChange(user.value)
            }
        )
    }
    // The message appears only when the confirmation is non-empty and differs from the password.
    // For example, password "abc" with confirmation "ab" shows it, while an empty or null
    // confirmation hides it. Because != compares nullable strings, a null password with
    // confirmation "x" also counts as a mismatch.
    if (!user.value.confirmPassword.isNullOrEmpty() && user.value.confirmPassword != user.value.password) {
    Row(
        modifier = Modifier.padding(start = 120.dp, top = 15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ){
        // This reuses the confirmation field's error string, but without the "* " prefix the field
        // adds.
        Text(
            text = stringResource(MR.strings.base_user_password_confirm_error),
            color = Color(0xFF434343),
            fontSize = 12.sp,
            fontFamily = Poppins.normal,
            lineHeight = 26.sp
        )
    }
    }
}
