/*
 * Renders the login screen as a Compose extension on LoginComponent.Model, reading the model's
 * state through subscribeAsState so each state change recomposes the layout. The screen is a row
 * of two equal-weight halves split by a thin vertical line. The left half shows a heading, or a
 * loading indicator in its place, above an illustration and a logo. The right half hosts whichever
 * child is active in the model's child stack. Notifications from the state pass through
 * NotificationHandler into a remembered host state, and NotificationUI, drawn last in the outer
 * Box, shows them at the top-right.
 */
package com.ralrovio.checkin.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.Children
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.animation.fade
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.animation.plus
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.animation.scale
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.animation.stackAnimation
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.NotificationHandler
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.base.uiControls.NotificationUI
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

@Composable
fun LoginComponent.Model.LoginComposable(){
    // Because loginState is a delegated property, reading loading or notification below ties
    // recomposition to changes in those values.
    val loginState by state.subscribeAsState()

    // remember keeps one host state across recompositions, so a notification on screen is not
    // dropped when the state changes.
    val notificationHostState = remember { NotificationHostState() }
    val notification = loginState.notification
    // The model's initializeNotification is passed as a bound member reference, so the handler's
    // callback always targets this model instance.
    NotificationHandler(notificationHostState, notification, ::initializeNotification)

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        // A Box is used so that NotificationUI, declared after the Row, is drawn on top of it
        // rather than laid out beside it.
        Box(modifier = Modifier , contentAlignment = Alignment.TopStart) {
            Row(modifier = Modifier
                .background(Color.White)
            ){
                // Row measures unweighted children first and splits the remaining width by weight
                // ratio, so the two 0.49 weights give equal halves. For example, on a 1280dp row
                // with the 1dp divider, each half gets (1280 - 1) / 2 = 639.5dp.
                Column(
                    modifier = Modifier
                        .weight(0.49f)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row() {
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.SpaceBetween,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row() {
                                Column(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // While loading, the spinner replaces only the heading row.
                                    // The illustration below is still drawn, since it sits outside
                                    // the if/else.
                                    if (loginState.loading) LoadingComposableUI()
                                    else Row(modifier = Modifier.fillMaxWidth().padding(start = 180.dp, top=171.dp,bottom=46.dp)){
                                        Text(
                                            text = stringResource(MR.strings.login_home),
                                            color = Color(0xFF000000),
                                            fontSize = 30.sp,
                                            fontWeight = FontWeight(400),
                                            fontFamily = Roboto.regular,
                                            lineHeight = 34.sp,
                                        )
                                    }

                                    Row(){
                                        // FillHeight scales the image to the fixed 485dp height
                                        // and lets its width follow the aspect ratio.
                                        Image(
                                            modifier = Modifier.height(485.dp),
                                            painter = svgResource("images/main-login.png"),
                                            contentDescription = "",
                                            contentScale = ContentScale.FillHeight
                                        )
                                    }

                                }
                            }

                            // The parent column's SpaceBetween pushes this logo row to the bottom
                            // of the left half, and the padding then lifts it 91dp from the bottom
                            // edge.
                            Row(modifier = Modifier.fillMaxWidth().padding(start = 117.dp, bottom = 91.dp)) {
                                Image(
                                    modifier = Modifier.height(47.54f.dp) ,
                                    painter = svgResource("images/gradient-logo.png"),
                                    contentDescription = "",
                                    contentScale = ContentScale.FillHeight)
                            }
                        }
                    }
                }
                Column(
                    modifier = Modifier.padding(top=92.dp, bottom =92.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ){
                    // fillMaxHeight applies inside the padded column, so the line stops 92dp short
                    // of both the top and bottom of the row.
                    Box(
                        modifier = Modifier
                            .width(1.dp)
                            .fillMaxHeight().background(color = Color(0xFF626FF5))
                    )
                }

                Column(
                    modifier = Modifier
                        .weight(0.49f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ){
                    // Children draws the active entry of the child stack, and switching entries
                    // plays a fade combined with a scale animation.
                    Children(
                        stack = child,
                        animation = stackAnimation(fade() + scale())
                    ) {
                        // Each stack entry's instance is invoked directly as a function, so every
                        // entry must be callable with no arguments from this composable scope.
                        val layoutModel = it.instance
                        layoutModel()
                    }
                }
            }
            // align(TopEnd) comes from the enclosing Box scope, and the top padding places the
            // notification 100dp below the top edge.
            NotificationUI(
                hostState = notificationHostState,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top=100.dp, end= 26.dp)
            )
        }
    }
}
