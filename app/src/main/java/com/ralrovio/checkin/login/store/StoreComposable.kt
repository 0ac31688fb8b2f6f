/*
 * Shows the store-creation step of login as a Compose extension on StoreComponent.Model. It reads
 * the model's state stream and sends each user action back to the model's callbacks. The screen
 * stacks a heading with a check icon, a subtitle, a short divider, the store form and a row of
 * actions. state.allowContinue feeds both the icon and the continue button, and state.saving swaps
 * that button for a loading indicator.
 */
package com.ralrovio.checkin.login.store

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.organization.StoreForm
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.IconState
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Manrope
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.checkin.model.ErrorStatus

import dev.icerock.moko.resources.compose.stringResource

@Composable
fun StoreComponent.Model.StoreComposable() {
    // subscribeAsState turns the Decompose Value into Compose State, so each new state the model
    // emits recomposes this screen; the by delegate always reads the latest snapshot.
    val state by this.state.subscribeAsState()
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .padding(start = 120.dp, top = 107.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.padding(end = 21.dp)) {
                // The same allowContinue flag is passed to the continue button below, so the icon
                // and the button change together; IconState decides which of the two colors goes
                // with which value.
                IconState(
                    state.allowContinue,
                    Icons.Rounded.Check,
                    Color(0xFF818CF7),
                    Color(0xFF777777),
                    34.dp
                )
            }
            Column() {
                Text(
                    text = stringResource(MR.strings.login_store_create),
                    color = Color(0xFF434343),
                    fontSize = 47.sp,
                    fontWeight = FontWeight(800),
                    fontFamily = Manrope.black,
                    lineHeight = 64.sp
                )
            }
        }
        Row(
            modifier = Modifier.padding(start = 112.dp, top = 26.dp),
        ) {
            Text(
                text = stringResource(MR.strings.login_store_manage),
                color = Color(0xFF434343),
                fontSize = 24.sp,
                fontFamily = Roboto.light,
                lineHeight = 34.sp
            )
        }
        Row(
            modifier = Modifier.padding(start = 112.dp, top = 20.dp),
        ) {
            // The fixed 100.dp width limits the Divider, which otherwise spans its parent, so only
            // a short rule shows under the subtitle.
            Column(modifier = Modifier.width(100.dp)) {
                Divider(
                    color = Color(0xFFC0BDCC)
                )
            }
        }
        Row(
            modifier = Modifier
                .padding(start = 112.dp, top = 28.dp)
                .width(678.dp),
            ) {
            // The arguments are positional, so their order must match StoreForm's parameter list.
            // Each error callback turns a null into ErrorStatus.NONE before calling the model, so
            // the model never gets null; for example, a null name result calls
            // onNameError(ErrorStatus.NONE).
            StoreForm(
                state.store,
                { onStoreChange(it) },
                { onLanguageChange(it) },
                { onNameError(it ?: ErrorStatus.NONE) },
                { onEmailError(it ?: ErrorStatus.NONE) },
                { onAddressValidation(it ?: ErrorStatus.NONE) },
                { onCityError(it ?: ErrorStatus.NONE) },
                { onStateError(it ?: ErrorStatus.NONE) },
            )
        }
        Row(
            modifier = Modifier.padding(start = 112.dp, top = 37.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column() {
                // While saving is true the continue button is not built at all, so onSave cannot
                // fire again until the model sets saving back to false.
                if (state.saving) {
                    LoadingComposableUI()
                } else {
                    ThemeButton(
                        { onSave() },
                        text = stringResource(MR.strings.login_sign_in_continue),
                        state.allowContinue
                    )
                }
            }
            Column() {
                // Cancel reads no state, so it stays visible and clickable even while a save is
                // running.
                NoBorderButton(
                    stringResource(MR.strings.settings_account_store_cancel),
                    { onCancel() },
                    modifier = Modifier.padding(start = 18.dp),
                    colorProperties = CustomColors(
                        textColor = Color(0xFF434343),
                        background = Color.White,
                        fontWeight = FontWeight.W500,
                        fontSize = 17.sp,
                        lineHeight = 26.sp
                    ),
                )
            }
        }
    }
}
