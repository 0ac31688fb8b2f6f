/*
 * Renders an iOS device details card in Compose, built from the device's basic, status and
 * capabilities data plus an optional last-update time. DeviceInfo lays out a header with the
 * device name and timestamp, then splits the body into a fixed-width left column (phone image and
 * status block) and a right column handled by DeviceInfoRightSide. A TestStatus value flows down
 * to both sides; in DeviceStatus it chooses between a loading indicator, an error label and the
 * field rows. The key/value helpers share one pattern: a non-null click callback makes the key
 * underlined and clickable, and a per-instance remembered flag, set by pointer enter and exit
 * events, switches the key to a highlight colour while hovered.
 */
package com.ralrovio.checkin.checkIn.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Alignment.Companion.Top
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.FontWeight.Companion.W500
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.formatLong
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfo
import com.ralrovio.iosdevicetester.TestStatus
import com.ralrovio.iosdevicetester.TestStatus.SUCCESS
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.datetime.Instant
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.ui.layout.ContentScale
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.CardUIHeaderIcon
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.iosdevicetester.ActivationState
import java.util.Locale
import androidx.compose.foundation.clickable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.material.Surface
import androidx.compose.ui.ExperimentalComposeUiApi

/**
 * Whole device card, written as an expression body that returns what Column returns. A null date
 * shows as an empty string, and status defaults to SUCCESS. The same status is passed to both
 * sides, but onClick is forwarded only to the right side, so nothing on the left side can be
 * clicked.
 */
@Composable
fun DeviceInfo(
    date: Instant?,
    deviceInfo: DeviceBasicInfo.IOS,
    deviceStatus: DeviceStatusInfo.IOS,
    capabilitiesInfo: DeviceCapabilitiesInfo.IOS,
    status: TestStatus? = SUCCESS,
    onClick: ((String, String) -> Unit)? = null,
) = Column(
    modifier = Modifier.padding(
        top = 25.dp,
        end = 24.dp,
    ).fillMaxSize()
        .background(color = Color.White)
) {
    // Header row; Arrangement.Center centres the name block and the last-update block as a group,
    // after the 40dp start padding.
    Row (
        verticalAlignment = CenterVertically,
        horizontalArrangement = Arrangement.Center,
        modifier = Modifier.fillMaxWidth().padding(start = 40.dp)
    ) {
        Column {
            Row(
                verticalAlignment = Top,
            ) {
                // A null device name shows as "-". The fixed 336dp width together with single-line
                // ellipsis keeps a long name from pushing the last-update column sideways.
                Text(
                    text = deviceInfo.deviceName?:"-",
                    fontSize = 18.sp,
                    fontWeight = W500,
                    fontFamily = Roboto.regular,
                    color = Color(0xFF434343),
                    letterSpacing = 1.28.sp,
                    lineHeight = 16.sp,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.width(336.dp),
                )
            }
            Row(
                verticalAlignment = Top,
            ) {
                Text(
                    text = stringResource(MR.strings.checkins_device_info_title),
                    fontSize = 13.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.light,
                    color = Color(0xFF989898),
                    lineHeight = 12.sp,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Column (horizontalAlignment = Alignment.End){
            Row(
                verticalAlignment = Top,
            ) {
                // The colon is added here in code, so the translated label itself carries no
                // trailing punctuation.
                Text(
                    text = stringResource(MR.strings.checkins_device_last_update)+":",
                    fontSize = 13.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.light,
                    color = Color(0xFF979797),
                    lineHeight = 15.sp,
                    letterSpacing = (-0.16).sp,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                verticalAlignment = Top,
            ) {
                // Unlike the device name, a missing date falls back to an empty string rather than
                // "-", so the label above it then stands alone.
                Text(
                    text = date?.formatLong() ?: "",
                    fontSize = 13.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.light,
                    color = Color(0xFF979797),
                    lineHeight = 15.sp,
                    letterSpacing = (-0.16).sp,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
    // Body row: the left column is fixed at 160dp, and the right column gets whatever width is
    // left over.
    Row(
        modifier = Modifier.fillMaxSize()
    ) {
        Column (modifier = Modifier.width(160.dp)){
            DeviceInfoLeftSide(deviceStatus, status)
        }
        Column(modifier = Modifier.padding(start = 10.dp, top = 20.dp)) {
            DeviceInfoRightSide(deviceInfo,deviceStatus, capabilitiesInfo, status, onClick)
        }
    }
}

// Left side of the device info: the phone image above the device status.
@Composable
private fun DeviceInfoLeftSide(
    deviceStatus: DeviceStatusInfo.IOS,
    status: TestStatus? = TestStatus.SUCCESS
) {
    Column(
        modifier = Modifier
            .padding(top = 42.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .padding(start = 21.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The phone image has a fixed height; ContentScale.FillHeight scales it to that height
            // while keeping its aspect ratio, so the width follows from the image's proportions.
            val painter = svgResource("images/phoneMockBlue.png")
            Image(
                painter = painter,
                contentDescription = "",
                modifier = Modifier.height(230.63.dp),
                contentScale = ContentScale.FillHeight,
            )
        }
        Row(
            modifier = Modifier
                .padding(start = 43.dp, top = 30.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The status block is indented further than the image, at 43dp against 21dp, so it
            // sits under the body of the phone picture.
            DeviceStatus(deviceStatus, status)
        }
    }
}

/**
 * Status block: an icon with a two-line "device / status" header, then a body chosen by the test
 * status. Key/value rows appear only when the status is neither PROGRESS nor ERROR.
 */
@Composable
fun DeviceStatus(
    deviceStatus: DeviceStatusInfo.IOS,
    status: TestStatus? = TestStatus.SUCCESS
) {
    Column {
        Row {
            Column {
                CardUIHeaderIcon(
                    image = "icons/tachometer.svg"
                )
            }
            Column {
                Row (modifier = Modifier){
                    Text(
                        modifier = Modifier.padding(start = 10.dp),
                        text = stringResource(MR.strings.checkins_device_device).uppercase(Locale.ROOT),
                        color = Color(0xFF434343),
                        fontSize = 12.sp,
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight(500),
                        letterSpacing = 2.sp,
                        lineHeight = 3.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
                Row {
                    Text(
                        modifier = Modifier.padding(start = 10.dp),
                        text = stringResource(MR.strings.checkins_device_status),
                        color = Color(0xFF979797),
                        fontSize = 12.sp,
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight(500),
                        letterSpacing = (-0.442553).sp,
                        lineHeight = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }
        Row (modifier = Modifier.padding(top = 28.dp)){
            // PROGRESS shows a spinner and ERROR shows a red label. Every other value, including
            // SUCCESS and a null status, falls to the else branch and shows the three fields. For
            // example, a call with status = null still renders mode, activation and data wipe.
            when(status){
                TestStatus.PROGRESS -> {
                    LoadingComposableUI()
                }
                TestStatus.ERROR -> {
                    Row (
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ){
                        Text(text = stringResource(MR.strings.checkins_device_error).uppercase(Locale.ROOT),
                            color= Color.Red,
                            fontSize = 14.sp,
                            fontFamily = Roboto.regular,
                            fontWeight = FontWeight.W400,
                            letterSpacing = 0.4.sp,
                            lineHeight = 8.sp,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                }
                else -> {
                    Column {
                        Row(modifier = Modifier.padding(bottom = 10.dp)){
                            // The device mode is shown as its enum constant name in upper case; a
                            // null mode gives an empty value, not "-".
                            VerticalKey( stringResource(MR.strings.checkins_device_mode), deviceStatus.deviceMode?.name?.uppercase(Locale.ROOT) ?: "")
                        }
                        Row(modifier = Modifier.padding(bottom = 10.dp)){
                            // This local `status` shadows the status parameter only inside this
                            // row; the when above has already used the parameter. ACTIVATED maps
                            // to the localized "yes" and UNACTIVATED to "no". Any other state,
                            // including null, shows "-".
                            val status = when(deviceStatus.activationState){
                                ActivationState.ACTIVATED -> MR.strings.diagnostic_testing_yes.localized()
                                ActivationState.UNACTIVATED -> MR.strings.diagnostic_testing_no.localized()
                                else -> "-"
                            }
                            VerticalKey( stringResource(MR.strings.checkins_device_activated_state),status)
                        }
                        Row {
                            // Three-way mapping of the data-wipe flag: true gives "yes", false
                            // gives "no", and null reaches the else branch and shows "-".
                            val status = when(deviceStatus.dataWipe){
                                true -> MR.strings.diagnostic_testing_yes.localized()
                                false -> MR.strings.diagnostic_testing_no.localized()
                                else -> "-"
                            }
                            VerticalKey( stringResource(MR.strings.checkins_device_data_wipe),status)}
                    }
                }
            }
        }
    }
}

// Shows a value above its key label, and makes the key clickable with hover
// highlighting when a click handler is given.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ImeiKey(
    key: String,
    value: String,
    onClick: ((inputValue: String, value: String)->Unit)? = null,
) {
    // Hover flag kept per ImeiKey instance. Only the pointer handlers below write to it, so
    // without onClick it stays false and the key keeps its grey colour.
    val focused = remember {
        mutableStateOf(false)
    }

    Column {
        Row(
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                modifier = Modifier.width(140.dp),
                text = value,
                fontFamily = Roboto.regular,
                fontSize = 12.sp,
                lineHeight = 16.sp,
                fontWeight = FontWeight.W500,
                color = Color(0xFF2074F2),
                letterSpacing = 2.4.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                // The click, hand cursor and hover handlers are attached only when a callback
                // exists; inside this branch onClick is smart-cast to non-null.
                val pasteModifier = if(onClick != null) {
                    // Keyed on key, value and onClick, so the same lambda instance survives
                    // recompositions until one of those three changes. Each click then reports the
                    // current key and value.
                    val clickCallback = remember(key, value, onClick) {
                        {
                            onClick.invoke(key, value)
                        }
                    }

                    Modifier
                        .clickable(onClick = clickCallback)
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) {
                            focused.value = true
                        }
                        .onPointerEvent(PointerEventType.Exit) {
                            focused.value = false
                        }
                } else {
                    Modifier
                }

                // Colour follows the hover flag, and the underline appears exactly when a callback
                // is set. Only the key text reacts to clicks; the value row above it does not.
                Text(
                    modifier = pasteModifier,
                    text = key,
                    fontFamily = Roboto.light,
                    fontSize = 12.sp,
                    color = if(focused.value) Color(0xFF626FF5) else Color(0xFF979797),
                    letterSpacing = 0.4.sp,
                    textDecoration = if(onClick != null) TextDecoration.Underline else TextDecoration.None,
                    lineHeight = 12.sp,
                )
            }
        }
    }
}

// Shows a value with its key label underneath. When onClick is set, both rows are clickable
// and the key label changes colour while the pointer hovers over it.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun VerticalKey(
    key: String,
    value: String,
    isEditable: Boolean = false,
    onClick: ((key: String, value: String) -> Unit)? = null
) {
    // Hover flag for the key label only. The value row never writes to it, so hovering the value
    // leaves the key's colour unchanged.
    val focused = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        Row {
            // The value row becomes clickable whenever onClick is set, but shows the hand cursor
            // only when isEditable is true. A read-only value with a callback can therefore be
            // clicked while still showing the default pointer.
            val modifierSelector = if (onClick != null) {
                Modifier.clickable { onClick.invoke(key, value) }
                    .pointerHoverIcon(if (isEditable) PointerIcon.Hand else PointerIcon.Default)
            } else {
                Modifier
            }
            // The white Surface wraps the value as the clickable target. The value text sets its
            // own colour, so the white contentColor does not hide it.
            Surface(
                modifier = modifierSelector,
                color = Color.White,
                contentColor = Color.White
            ) {
                VerticalKeyValueText(value, onClick, isEditable)
            }
        }
        Row {
            // The key row always shows the hand cursor when clickable and tracks hover. Both rows
            // call onClick with the same key and value, so clicking either one gives the same
            // callback.
            val clickableHover = if (onClick != null) {
                Modifier.clickable { onClick.invoke(key, value) }
                    .pointerHoverIcon(PointerIcon.Hand)
                    .onPointerEvent(PointerEventType.Enter) { focused.value = true }
                    .onPointerEvent(PointerEventType.Exit) { focused.value = false }
            } else {
                Modifier
            }
            Text(
                text = key,
                modifier = clickableHover,
                color = if (focused.value) Color(0xFF626FF5) else Color(0xFF979797),
                fontSize = 12.sp,
                fontFamily = Roboto.regular,
                letterSpacing = 0.4.sp,
                textDecoration = if (onClick != null) TextDecoration.Underline else TextDecoration.None,
                lineHeight = 12.sp
            )
        }
    }
}

// A value above a key, beside an icon. When a click action is given, the key
// is underlined, clickable and highlighted while hovered.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun VerticalKeyWithIcon(
    key: String,
    value: String,
    iconPath: String,
    onClick: ((String, String) -> Unit)? = null
) {

    // Hover state for the key text only; the icon and the value never change colour.
    val isKeyFocused = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            CardUIHeaderIcon(iconPath)
            Column(
                modifier = Modifier.padding(start = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The value is drawn upper-case next to the icon, clipped to one line with
                // ellipsis.
                Text(
                    text = value.uppercase(), color = Color(0xFF434343), fontSize = 12.sp,
                    fontWeight = FontWeight.W500, fontFamily = Roboto.regular,
                    letterSpacing = 2.sp, lineHeight = 3.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1
                )
                Text(
                    text = key,
                    modifier = if (onClick != null) {
                        // The click lambda is remembered against onClick, key and value, as in
                        // ImeiKey, so it is rebuilt only when one of those changes.
                        Modifier.clickable(
                            onClick = remember(onClick, key, value) { { onClick(key, value) } }
                        ).pointerHoverIcon(PointerIcon.Hand)
                            .onPointerEvent(eventType = PointerEventType.Enter) {
                                isKeyFocused.value = true
                            }
                            .onPointerEvent(eventType = PointerEventType.Exit) {
                                isKeyFocused.value = false
                            }
                    } else {
                        Modifier
                    },
                    color = if (isKeyFocused.value) {
                        Color(0xFF626FF5)
                    } else {
                        Color(0xFF979797)
                    },
                    fontSize = 12.sp,
                    fontFamily = Roboto.regular,
                    letterSpacing = 0.4.sp,
                    textDecoration = if (onClick != null) {
                        TextDecoration.Underline
                    } else {
                        TextDecoration.None
                    },
                    lineHeight = 12.sp
                )
            }
        }
    }
}

// Value text of a VerticalKey; shown underlined and highlighted when it can be edited.
@Composable
private fun VerticalKeyValueText(value: String, onClick: ((String, String) -> Unit)?, isEditable: Boolean) {
    // The value is highlighted and underlined only when both a callback and isEditable are
    // present. For example, with onClick set but isEditable false, the value keeps the dark colour
    // and no underline, even though the Surface around it still responds to clicks.
    Text(
        text = value.uppercase(Locale.ROOT),
        color = if (onClick != null && isEditable) Color(0xFF2074F2) else Color(0xFF434343),
        fontSize = 12.sp,
        fontWeight = FontWeight.W500,
        fontFamily = Roboto.regular,
        letterSpacing = 2.sp,
        textDecoration = if (onClick != null && isEditable) TextDecoration.Underline else TextDecoration.None,
        lineHeight = 3.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
