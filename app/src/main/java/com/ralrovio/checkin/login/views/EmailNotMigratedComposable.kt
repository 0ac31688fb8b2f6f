/*
 * Shows a full-screen white page with a centered column: a logo, a greeting built from a localized
 * prefix and the user's name, and a fixed-size bordered card. The composable is an extension on
 * EmailNotMigratedComponent.Model, so it reads the model's `state` directly. Subscribing to that
 * state makes the greeting recompose whenever the component publishes a new userName.
 */
package com.ralrovio.checkin.login.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

@Composable
fun EmailNotMigratedComponent.Model.EmailNotMigratedComposable() {
    // subscribeAsState turns the Decompose value into Compose state, and `by` delegation reads its
    // latest value on each recomposition.
    val currentState by state.subscribeAsState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The logo is drawn in a fixed fractional-dp box, and ContentScale.Fit scales the image to
        // fit inside that box while keeping its aspect ratio.
        Image(
            painter = svgResource("images/adcentral-logo.png"),
            contentDescription = "",
            modifier = Modifier.width(174.25951.dp).height(64.45215.dp),
            contentScale = ContentScale.Fit
        )
        Spacer(Modifier.height(55.dp))
        // The greeting joins the localized welcome_multi string, one space, and
        // currentState.userName. Because it reads currentState, this text updates whenever the
        // state changes.
        Text(
            text = stringResource(MR.strings.welcome_multi) + " " + currentState.userName,
            style = TextStyle(
                color = Color(0xFF434343),
                fontSize = 32.sp,
                fontWeight = FontWeight.W700,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center,
                lineHeight = 49.sp,
            )
        )
        Spacer(Modifier.height(50.dp))
        // The card has a fixed size of 813 by 655 dp, whatever the screen size. It is stroked with
        // a 1 dp light-grey border that uses 30 dp rounded corners.
        Surface(
            modifier = Modifier
                .border(1.dp, Color(0xFFE9E9E9), RoundedCornerShape(30.dp))
                .width(813.dp).height(655.dp),
            shape = RoundedCornerShape(12.dp),
            color = Color(0xFFFFFFFF),
            contentColor = Color(0xFFFFFFFF)
        ) {

        }

    }
}
