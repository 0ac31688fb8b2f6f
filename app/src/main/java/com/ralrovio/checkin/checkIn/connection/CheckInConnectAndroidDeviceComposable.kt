/*
 * Shows a three-step instruction screen for connecting an Android device, in which each step is
 * drawn at full opacity once the current step number reaches it and dimmed before that. The
 * top-level composable subscribes to the model's state and componentState. It calls
 * onReviewDeviceAndroid when state is DeviceOK, gets a step State<Int> from loop(), and picks a
 * layout from viewMode: the full-screen one adds a title, a subtitle, a back button and an image
 * around the instructions, and the half-screen one shows only the instructions. Both layouts share
 * ConnectAndroidDeviceInstructions, which builds styled text for each step and passes the same
 * step State to all three ConnectAndroidDeviceStep calls. The isDiagnostics flag swaps the title,
 * subtitle, back and description strings for their diagnostic versions.
 */
package com.ralrovio.checkin.checkIn.connection

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.util.Poppins
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceViewMode.FULL_SCREEN
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceViewMode.HALF_SCREEN
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun CheckInConnectAndroidDeviceComponent.Model.CheckInConnectAndroidDeviceComposable() {

    // The right-hand side still refers to the model's state property because the local is not yet
    // defined; after this line, state inside this function means the current subscribed value, so
    // each new value recomposes this function.
    val state by state.subscribeAsState()

    // Only viewMode is read from this subscription; the layout functions subscribe again
    // themselves to read isDiagnostics.
    val componentState by componentState.subscribeAsState()

    // This call runs in a side effect keyed on the state. It fires once each time the state
    // becomes DeviceOK, and once more on re-entering composition.
    LaunchedEffect(state) {
        // Only DeviceOK triggers the callback; every other state falls into the empty else branch
        // and does nothing.
        when (state) {
            is CheckInConnectAndroidDeviceComponent.State.DeviceOK -> onReviewDeviceAndroid()
            else -> {}
        }
    }

    // The step is passed on as a State rather than unwrapped, so its value is read only inside
    // ConnectAndroidDeviceStep, and a step change invalidates those readers instead of this whole
    // function.
    val step = loop()

    // Adding a new view mode needs a branch here and in both when expressions in
    // ConnectAndroidDeviceInstructions, which must be exhaustive to compile.
    when(componentState.viewMode) {
        FULL_SCREEN -> { ConnectAndroidDeviceLoop(step) }
        HALF_SCREEN -> { ConnectAndroidDeviceLoopAnimation(step) }
    }

}

@Composable
private fun CheckInConnectAndroidDeviceComponent.Model.ConnectAndroidDeviceLoop(step: State<Int>) {
    // This separate subscription makes a change of isDiagnostics recompose this layout and swap
    // every string that depends on it.
    val componentState by componentState.subscribeAsState()
    // SpaceBetween pins the header to the top and the back-button row to the bottom, with the
    // instructions in between.
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The fixed start and top padding place the header 112dp in and 72dp down, independent
            // of screen width.
            Column(
                modifier = Modifier
                    .padding(start = 112.dp, top = 72.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Row(
                    modifier = Modifier
                        .padding(bottom = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // When isDiagnostics is false the check-in title is shown, otherwise the
                    // diagnostic title; the subtitle and back button follow the same rule.
                    Text(
                        text = if (!componentState.isDiagnostics) stringResource(res = MR.strings.android_checkin_title) else stringResource(res = MR.strings.diagnostic_android_connect_title),
                        color = Color(0xFF434343),
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = Roboto.bold,
                        lineHeight = 49.sp,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = if (!componentState.isDiagnostics) stringResource(res = MR.strings.android_checkin_subtitle) else stringResource(res = MR.strings.diagnostic_android_connect_subtitle),
                        color = Color(0xFF434343),
                        fontSize = 24.sp,
                        fontWeight = FontWeight(500),
                        fontFamily = Roboto.light,
                        lineHeight = 30.sp,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }

        // The same step State and isDiagnostics flag go to the half-screen layout, so both modes
        // show identical step progress.
        ConnectAndroidDeviceInstructions(step, componentState.isDiagnostics)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 66.dp, end = 78.dp, bottom = 36.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tapping the button calls onBack on the model; no other navigation happens here.
            NoBorderButton(
                text = if (!componentState.isDiagnostics) stringResource(res = MR.strings.checkins_connect_back) else stringResource(res = MR.strings.diagnostic_android_connect_back),
                onClick = { onBack() },
                customColors = CustomColors(background = Color.White, textColor = Color(0xFF434343), fontSize = 18.sp, fontWeight = FontWeight.W500, lineHeight = 49.sp)
            )
            // FillHeight scales the image to the fixed 60dp height and lets its width follow the
            // aspect ratio.
            Image(
                painter = svgResource("images/plug.png"),
                contentDescription = "",
                modifier = Modifier.height(60.dp),
                contentScale = ContentScale.FillHeight
            )
        }
    }
}

@Composable
private fun CheckInConnectAndroidDeviceComponent.Model.ConnectAndroidDeviceLoopAnimation(step: State<Int>) {
    // The half-screen layout subscribes only to read isDiagnostics, since it has no header or back
    // button.
    val componentState by componentState.subscribeAsState()

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        ConnectAndroidDeviceInstructions(step, componentState.isDiagnostics)
    }
}

@Composable
private fun CheckInConnectAndroidDeviceComponent.Model.ConnectAndroidDeviceInstructions(
    step: State<Int>,
    isDiagnostics: Boolean
) {
    val poppins = Poppins
    // Each AnnotatedString concatenates spans with no separator, so the trailing spaces inside the
    // interpolated strings are what keep adjacent words apart; grey 16sp regular spans carry the
    // connecting words and purple 18sp bold spans carry the action names.
    val firstStepTitle: AnnotatedString = buildAnnotatedString {
        withStyle(SpanStyle(
            color = Color(0xFF434343),
            fontSize = 16.sp, fontWeight = FontWeight.W400, fontFamily = poppins.normal)) {
            append("${stringResource(res = MR.strings.navigate_to)} ")
        }
        withStyle(
            SpanStyle(
                color = Color(0xFF626FF5),
                fontSize = 18.sp, fontWeight = FontWeight.W600, fontFamily = poppins.bold)) {
            append("${stringResource(res = MR.strings.base_settings)} ")
        }
        withStyle(SpanStyle(
            color = Color(0xFF434343),
            fontSize = 16.sp, fontWeight = FontWeight.W400, fontFamily = poppins.normal)) {
            append(stringResource(res = MR.strings.and_))
        }
    }

    // The subtitle is a single bold span, so it renders as one uniformly styled phrase.
    val firstStepSubTitle: AnnotatedString = buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = Color(0xFF626FF5),
                fontSize = 18.sp, fontWeight = FontWeight.W600, fontFamily = poppins.bold)) {
            append(stringResource(res = MR.strings.enable_developer_options))
        }
    }

    val secondStepTitle: AnnotatedString = buildAnnotatedString {
        withStyle(SpanStyle(
            color = Color(0xFF434343),
            fontSize = 16.sp, fontWeight = FontWeight.W400, fontFamily = poppins.normal)) {
            append(stringResource(res = MR.strings.on_developer_options))
        }
    }

    val secondStepSubTitle: AnnotatedString = buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = Color(0xFF626FF5),
                fontSize = 18.sp, fontWeight = FontWeight.W600, fontFamily = poppins.bold)) {
            append(stringResource(res = MR.strings.enable_usb_debugging))
        }
    }

    // The third step reverses the order, putting the bold action first and the regular connecting
    // words after it.
    val thirdStepTitle: AnnotatedString = buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = Color(0xFF626FF5),
                fontSize = 18.sp, fontWeight = FontWeight.W600, fontFamily = poppins.bold)) {
            append("${stringResource(res = MR.strings.allow_for_usb_debugging)} ")
        }
        withStyle(SpanStyle(
            color = Color(0xFF434343),
            fontSize = 16.sp, fontWeight = FontWeight.W400, fontFamily = poppins.normal)) {
            append(stringResource(res = MR.strings.when_))
        }
    }

    val thirdStepSubTitle: AnnotatedString = buildAnnotatedString {
        withStyle(SpanStyle(
            color = Color(0xFF434343),
            fontSize = 16.sp, fontWeight = FontWeight.W400, fontFamily = poppins.normal)) {
            append(stringResource(res = MR.strings.connecting_the_device))
        }
    }

    // In full screen the column only fills the width so the header and back row keep their space;
    // in half screen it fills the whole area.
    val modifier = when(componentState.value.viewMode) {
        FULL_SCREEN -> Modifier.fillMaxWidth()
        HALF_SCREEN -> Modifier.fillMaxSize()
    }

    // This is the horizontal inset on each side of the step row; for example, a 1280dp-wide
    // full-screen row leaves 1280 − 2 × 200 = 880dp in which SpaceBetween spreads the three step
    // columns, while half screen loses only 10dp.
    val padding = when(componentState.value.viewMode) {
        FULL_SCREEN -> 200.dp
        HALF_SCREEN -> 5.dp
    }

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = padding, end = padding),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Steps are numbered 1, 2 and 3 in this order, and each number is compared with
                // the shared step State to decide its highlight.
                ConnectAndroidDeviceStep(
                    step,
                    1,
                    "images/developer-options.png",
                    firstStepTitle,
                    firstStepSubTitle
                )

                ConnectAndroidDeviceStep(
                    step,
                    2,
                    "images/usb-debug.png",
                    secondStepTitle,
                    secondStepSubTitle
                )

                ConnectAndroidDeviceStep(
                    step,
                    3,
                    "images/allow-debug.png",
                    thirdStepTitle,
                    thirdStepSubTitle
                )
            }

            // The transparent 100dp divider acts only as vertical space between the steps and the
            // closing text.
            Divider(thickness = 100.dp, color = Color.Transparent)

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The closing line switches between the check-in and diagnostic wording on the
                    // flag passed in by the caller.
                    val androidReady: String =  if (!isDiagnostics) stringResource(res = MR.strings.android_checkin_test_begin_once_steps_are_completed) else stringResource(res = MR.strings.diagnostic_android_connect_description)
                    Text(
                        text = androidReady,
                        modifier = Modifier.padding(bottom = 7.dp),
                        color = Color(0xFF626FF5),
                        fontSize = 22.sp,
                        fontWeight = FontWeight(600),
                        fontFamily = Poppins.bold,
                        overflow = TextOverflow.Ellipsis

                    )

                    // This note uses the same string in both modes, and it is the only text here
                    // centred with TextAlign.
                    Text(
                        text = stringResource(res = MR.strings.android_checkin_process_depending_on_brands),
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = Poppins.normal,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

        }
    }
}

@Composable
private fun ConnectAndroidDeviceStep(
    actualStep: State<Int>,
    step: Int,
    image: String,
    title: AnnotatedString,
    subTitle: AnnotatedString
) {
    // A step counts as done when its number is at or below the current step; with actualStep 2,
    // steps 1 and 2 are checked and step 3 is dimmed, a value of 0 or below dims all three, and 3
    // or more checks all of them.
    val check = step <= actualStep.value
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The illustration is always drawn at full opacity at a fixed 150×254dp, so every step
            // column is at least 150dp wide.
            Image(
                painter = svgResource(image),
                contentDescription = "",
                modifier = Modifier
                    .padding(bottom = 20.dp)
                    .width(150.dp)
                    .height(254.dp)
            )
        }

        Row(
            modifier = Modifier.padding(bottom = 7.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Two cues mark an unchecked step: a different icon and 0.3 alpha.
            Image(
                painter = if (check) svgResource("icons/android-step.svg") else svgResource("icons/android-step-unchecked.svg"),
                contentDescription = "",
                modifier = Modifier
                    .padding(end = 15.dp)
                    .alpha(if (check) 1f else 0.3f),
                contentScale = ContentScale.Fit
            )
            // The step number is passed as the format argument of the localized step string, and
            // the label uses the same 0.3 alpha as the icon.
            Text(
                text = stringResource(MR.strings.step, step),
                modifier = Modifier
                    .alpha(if (check) 1f else 0.3f),
                color = Color(0xFF434343),
                fontSize = 29.sp,
                fontWeight = FontWeight(600),
                fontFamily = Poppins.bold,
                overflow = TextOverflow.Ellipsis
            )
        }

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // The title and subtitle are dimmed further to 0.2 alpha, so unchecked instruction
                // text fades more than the step label above it.
                Text(
                    text = title,
                    modifier = Modifier.alpha(if (check) 1f else 0.2f),
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = subTitle,
                    modifier = Modifier.alpha(if (check) 1f else 0.2f),
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

    }
}
