/*
 * Wraps NavigationComposableWrong in a Card that adds only spacing, with 10 dp of padding on every
 * side, and stretches it to the full available height.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun TestWrongComposable(){

    // A transparent background and border with zero elevation leave the card's frame invisible, so
    // its 5 dp rounded shape only clips the navigation content.
    Card(
        modifier = Modifier
           .padding(start = 10.dp, top = 10.dp, bottom = 10.dp, end = 10.dp)
           .fillMaxHeight(),
        shape = RoundedCornerShape(5.dp),
        backgroundColor = Color.Transparent,
        border = BorderStroke(2.dp, Color.Transparent),
        elevation = 0.dp,

        ) {
        NavigationComposableWrong()
    }
}
