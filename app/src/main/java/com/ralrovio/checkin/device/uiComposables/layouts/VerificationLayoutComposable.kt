/*
 * Chooses between two views from a nullable pairing flag: a fixed-size spinner when pairing is
 * confirmed, otherwise the same empty, padded, near-white card that StartLayoutComposable draws.
 */
package com.ralrovio.checkin.device.uiComposables.layouts

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun VerificationLayoutComposable(isPaired: Boolean?) {
    // Only an explicit true shows the spinner; both false and null fall through to the card
    // branch.
    if(isPaired == true){
        // Width and height are both 100 dp, so the indeterminate spinner stays a fixed square
        // instead of stretching.
        CircularProgressIndicator(
            modifier = Modifier
                .width(100.dp)
                .height(100.dp)
        )
    }else{
        Card(
            modifier = Modifier
                .padding(
                    start = 30.dp,
                    top = 20.dp,
                    end = 30.dp,
                    bottom = 10.dp
                )
                .fillMaxSize()
            , shape = RoundedCornerShape(10.dp),
            backgroundColor = Color(0xFFFAFAFA),
            border = BorderStroke(5.dp, Color.Transparent),
            elevation = 0.dp) {

        }
    }
}
