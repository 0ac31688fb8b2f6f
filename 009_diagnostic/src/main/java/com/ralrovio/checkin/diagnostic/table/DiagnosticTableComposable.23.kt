package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

// Content of the diagnostic credit purchase confirmation: an icon, the
// congratulation and invoice texts, and a button that invokes onClick.
@Composable
fun diagnosticCreditSubmit(
    onClick: () -> Unit
) {
    // No size modifier is set, so the white background covers only the wrapped content, and the
    // column's horizontal centering is what centers each row.
    Column(
        modifier = Modifier.background(Color.White),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each row wraps its single child, so Arrangement.Start has no visible effect. The bottom
        // paddings (20, 10, 35 and 20 dp) set the vertical spacing between items.
        Row(
            modifier = Modifier
                .padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Fit scales the SVG to lie inside the 50 dp box without cropping.
            Image(
                painter = svgResource("icons/adcoin-purple.svg"),
                modifier = Modifier.size(50.dp),
                contentScale = ContentScale.Fit,
                contentDescription = "trust",
            )
        }
        Row(
            modifier = Modifier
                .padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(MR.strings.diagnostic_credit_purchase_congrats),
                color = Color(0xFF434343),
                lineHeight = 21.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.SemiBold,
                fontSize = 20.sp,
            )
        }

        Row(
            modifier = Modifier
                .padding(bottom = 35.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // TextAlign.Center matters only when the invoice text wraps. It then centers each line
            // within the text's own width.
            Text(
                text = stringResource(MR.strings.diagnostic_credit_purchase_invoice),
                color = Color(0xFF777777),
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                fontSize = 15.sp,
            )
        }

        Row(
            modifier = Modifier
                .padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // This is the only action on the screen, and pressing it only forwards to onClick.
            ThemeButton(
                onClick = { onClick() },
                title = stringResource(MR.strings.diagnostic_credit_purchase_super),
                isPrimary = true
            )
        }
    }
}
