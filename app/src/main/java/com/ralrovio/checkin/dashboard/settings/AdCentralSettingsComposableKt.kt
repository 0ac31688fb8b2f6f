/*
 * Draws the settings screen for a component model as a Compose extension function on that model.
 * It subscribes to the model's state, then lays out a fixed-size header, three settings buttons, a
 * back button and an illustration, and finally a user menu in the top end corner. All interaction
 * goes one way: every button and menu entry calls a bound method reference on the model, and the
 * subscribed state only supplies the user, store and organization shown in the menu. Composition
 * locals provide the store count, app version, bug-report callback and two feature flags. The
 * locals read with currentOrThrow must be supplied by an enclosing composition, or rendering
 * throws.
 */
package com.ralrovio.checkin.dashboard.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.LocalAppVersion
import com.ralrovio.checkin.base.LocalEnableTerminalSettings
import com.ralrovio.checkin.base.LocalReportBug
import com.ralrovio.checkin.base.LocalShowStatusAutomation
import com.ralrovio.checkin.base.LocalTotalStores
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.user.uiControls.UserMenu
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

/**
 * Settings screen: header, account / status automation / printing buttons, the back button and
 * the rocket illustration, with the user menu placed in the top end corner.
 */
@Composable
fun AdCentralSettingsComposableModel.AdCentralSettingsComposable() {
    // subscribeAsState turns the Decompose Value into Compose State, so a change to the model's
    // state triggers recomposition. In this function, combinedState is read only inside the
    // user-menu Box, so only the menu's data depends on it.
    val combinedState by state.subscribeAsState()
    // SpaceBetween pushes the header block to the top and the illustration row to the bottom. The
    // user-menu Box further down is emitted after this Column, not inside it, so the calling
    // layout decides where the menu ends up relative to this Column.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column {
                // The header's start padding is 83dp, while the divider and button rows use 66dp,
                // so the title sits 17dp further right than those rows.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 83.dp, top = 45.dp, end = 36.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column {
                        Row(
                            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
                            modifier = Modifier.padding(bottom = 5.dp)
                        ) {
                            // maxLines = 1 with Ellipsis cuts a long localized title short with an
                            // ellipsis instead of wrapping it, so the header keeps its height in
                            // every language.
                            Text(
                                text = stringResource(MR.strings.settings_application_title),
                                color = Color(0xFF434343),
                                fontWeight = FontWeight.Bold,
                                fontFamily = Roboto.bold,
                                fontSize = 32.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // This uses the same single-line truncation as the title. Its
                            // lineHeight of 25sp at a fontSize of 20sp gives the subtitle fixed
                            // vertical spacing regardless of the font's own metrics.
                            Text(
                                text = stringResource(MR.strings.settings_application_subtitle),
                                color = Color(0xFF777777),
                                fontWeight = FontWeight(400),
                                fontFamily = Roboto.light,
                                fontSize = 20.sp,
                                lineHeight = 25.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier.padding(start = 66.dp, top = 40.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The fixed 1447dp width together with the 66dp start padding makes the
                    // divider run from 66dp to 1513dp from the left edge, whatever the screen
                    // width.
                    Column(modifier = Modifier.width(1447.dp)) {
                        Divider(color = Color(0xFFC4C4C4))
                    }
                }
                // The three buttons sit side by side. Each button after the first is offset by
                // 37dp of start padding on its Column, and the first button gets no extra offset.
                Row(
                    modifier = Modifier.padding(start = 66.dp, top = 84.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Column {
                        // The onClick values are bound references to the model's methods. The same
                        // references are passed to UserMenu below, so a button and its matching
                        // menu entry call the same model method.
                        SettingsButtonComposable(
                            image = "images/account-info.png",
                            title = stringResource(MR.strings.settings_application_account_info),
                            subtitle = stringResource(MR.strings.settings_application_account_info_sub),
                            onClick = this@AdCentralSettingsComposable::onAccountInfo,
                        )
                    }
                    Column(
                        modifier = Modifier.padding(start = 37.dp),
                    ) {
                        SettingsButtonComposable(
                            image = "images/status-automation.png",
                            title = stringResource(MR.strings.settings_application_account_status),
                            subtitle = stringResource(MR.strings.settings_application_account_status_sub),
                            onClick = this@AdCentralSettingsComposable::onStatusAutomation,
                        )
                    }
                    Column(
                        modifier = Modifier.padding(start = 37.dp)
                    ) {
                        SettingsButtonComposable(
                            image = "images/printing-settings.png",
                            title = stringResource(MR.strings.settings_application_account_printing),
                            subtitle = stringResource(MR.strings.settings_application_account_printing_sub),
                            onClick = this@AdCentralSettingsComposable::onPrintingSettings,
                        )
                    }
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            // Both Columns inside this Box are placed at the Box's top start and overlap. The
            // illustration Column is emitted second, so it draws on top of the back button
            // wherever the two overlap.
            Box{
                // The height of 350dp matches the rocket image's height. With Bottom arrangement
                // and the same 25dp bottom padding as the illustration, the back button lines up
                // with the image's bottom edge.
                Column(
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                        .padding(start = 52.dp, end = 40.dp, bottom = 25.dp)
                        .height(350.dp)
                ) {
                    NoBorderButton(
                        text = stringResource(MR.strings.settings_application_back),
                        onClick = this@AdCentralSettingsComposable::onBack,
                        customColors = CustomColors(
                            background = Color.White,
                            textColor = Color(0xFF434343),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.W500,
                            lineHeight = 49.sp
                        ),
                    )
                }
                Column(
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.End,
                    modifier = Modifier
                        .padding(end = 30.dp, bottom = 25.dp)
                ) {
                    Box {
                        // fillMaxWidth with End alignment pushes the image to the right edge of
                        // the space this Box receives.
                        Column(
                            horizontalAlignment = Alignment.End,
                            verticalArrangement = Arrangement.Top,
                            modifier = Modifier
                                .fillMaxWidth(),
                        ) {
                            // ContentScale.Fit keeps the image's aspect ratio within the 350dp
                            // height, so the width follows from the bitmap's proportions.
                            Image(
                                bitmap = imageResource("images/rocket2.png"),
                                contentDescription = "trust",
                                contentScale = ContentScale.Fit,
                                modifier = Modifier
                                    .height(350.dp),
                            )
                        }
                        // This text column has the same 350dp height as the image and is stacked
                        // on it by the enclosing Box. The end padding of 154dp and bottom padding
                        // of 100dp place the two lines over the image's lower area, 154dp in from
                        // its right edge.
                        Column(
                            verticalArrangement = Arrangement.Bottom,
                            horizontalAlignment = Alignment.End,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(350.dp)
                                .padding(end = 154.dp, bottom = 100.dp)
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                // No maxLines is set here, unlike the header texts, so Ellipsis
                                // only applies once the text runs out of height. Otherwise a long
                                // translation wraps.
                                Text(
                                    text = stringResource(MR.strings.rocket_lets_get_started),
                                    color = Color(0xFF626FF5),
                                    fontWeight = FontWeight.W600,
                                    fontFamily = Roboto.regular,
                                    fontSize = 22.sp,
                                    lineHeight = 29.sp,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                // TextAlign.End right-aligns wrapped lines of this second
                                // sentence, matching the End alignment of its Column.
                                Text(
                                    text = stringResource(MR.strings.rocket_journey_thousand_miles),
                                    color = Color(0xFF999999),
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.regular,
                                    fontSize = 22.sp,
                                    lineHeight = 29.sp,
                                    textAlign = TextAlign.End,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 40.dp, end = 40.dp),
        contentAlignment = Alignment.TopEnd
    ) {
        // The delegated state is read once into a local, so user, store and organization all come
        // from the same State value. The name shadows the model's state only inside this Box.
        val state = combinedState
        // totalStores, appVersion and onReportBug use currentOrThrow, so this call fails at
        // composition time if any of them is unprovided. showStatusAutomation is read with
        // current, so it takes whatever value the local currently resolves to.
        UserMenu(
            user = state.user,
            store = state.store,
            organization = state.organization,
            totalStores = LocalTotalStores.currentOrThrow,
            appVersion = LocalAppVersion.currentOrThrow,
            onLogOut = this@AdCentralSettingsComposable::onLogOut,
            onChangeStore = this@AdCentralSettingsComposable::onChangeStore,
            onAccountInfo = this@AdCentralSettingsComposable::onAccountInfo,
            onStatusAutomation = this@AdCentralSettingsComposable::onStatusAutomation,
            onPrintingSettings = this@AdCentralSettingsComposable::onPrintingSettings,
            onTerminalSettings = if (LocalEnableTerminalSettings.current) this@AdCentralSettingsComposable::onTerminalSettings else null,
            onReportBug = LocalReportBug.currentOrThrow,
            showStatusAutomation = LocalShowStatusAutomation.current
        )
    }
}

/**
 * This returns the given state unchanged. Being Composable, it can only be called during
 * composition.
 */
@Composable
internal fun stateGeneratorAdCentralSettingsComponent(state: AdCentralSettingsComponent.State) = state

/**
 * The private alias keeps the model type's short name local to this file and serves as the
 * receiver type of the settings composable above.
 */
private typealias AdCentralSettingsComposableModel = AdCentralSettingsComponent.Model
