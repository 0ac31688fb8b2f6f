package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

/**
 * Stateless dialog body: every value and callback comes from the caller. totalCostFocused is
 * shared state that is handed on to the card and read or written there.
 */
@Composable()
private fun diagnosticCreditRequesterContent(
    title: String,
    subtitle: String,
    credit: String,
    totalValue: String,
    creditValue: String,
    currency: String,
    currentCredits: Int,
    validCredit: Boolean,
    footerLegend: AnnotatedString?,
    totalCostFocused: MutableState<Boolean>,
    onCreditChange: (String) -> Unit,
    onCancel: () -> Unit,
    onRequest: (Int) -> Unit,
) {
    Column(
        modifier = Modifier
            .background(Color.White),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .padding(
                    start = 0.dp,
                    top = 20.dp,
                    end = 0.dp,
                    bottom = 25.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The click handler is empty, so tapping the credit header here does nothing.
            diagnosticCreditComposable(
                true,
                currentCredits,
                f1 = 240.dp,
            ) { }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = title,
                color = Color(0xff434343),
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center,
                lineHeight = 21 .sp
            )
        }

        Row(
            modifier = Modifier
                .padding(
                    // Subtitulo
                    top = 20.dp,
                    bottom = 30.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = subtitle,
                color = Color(0xff777777),
                fontSize = 15.sp,
                fontFamily = Roboto.light,
                fontWeight = FontWeight(400),
            )
        }


        // With no footer legend the card rounds all four corners. With a legend only the top
        // corners are rounded, so the legend row below sits flush against the card's square bottom
        // edge.
        Card(
            shape = if (footerLegend == null) RoundedCornerShape(20.dp)
            else RoundedCornerShape (
                topStart = 20.dp,
                topEnd = 20.dp
            ),
            backgroundColor = Color(0xfff8f8ff),
            contentColor = Color.White,
            elevation = 0.dp
        ) {
            // The card content receives credit, totalValue and creditValue unchanged. Formatting
            // of these strings is left to the caller.
            diagnosticCreditRequesterCard(
                validCredit = validCredit,
                credit = credit,
                onCreditChange = onCreditChange,
                creditValue = creditValue,
                currency = currency,
                totalCostFocused = totalCostFocused,
                totalValue = totalValue
            )
        }


        // Both branches keep room for the validation notice even when the credit is valid. Here
        // the 30dp row is always laid out. In the footer branch a 32dp Spacer stands in for the
        // 32dp error row. This keeps the buttons from shifting when validity changes.
        if (footerLegend == null) {
            Row(
                modifier = Modifier
                    .height( 30.dp)
                    .width( 440.dp)
                    .padding(
                        start = 50.dp,
                        top = 5.dp
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                if (!validCredit) {
                    // The "*" prefix marks the notice as referring to the credit field above. The
                    // same text is repeated in the footer branch.
                    Text(
                        text = "*" + stringResource(MR.strings.diagnostic_credit_purchase_multiples),
                        color = Color.Red,
                        fontSize = 12.sp,
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight(400),
                    )
                }
            }
        } else {
            // The two backgrounds are drawn in order. The translucent tint (alpha 0x1a) is painted
            // over the opaque 0xf8f8ff fill, so it blends with the card's colour rather than the
            // white column behind it.
            Row(
                modifier = Modifier
                    .width(418.dp)
                    .height(25.dp)
                    .background(
                        Color(0xfff8f8ff),
                        RoundedCornerShape (0.dp)
                    )
                    .background(
                        color = Color(0x1a626ff5),
                        shape = RoundedCornerShape(0.dp)
                    )
                    .padding(all=4.dp),
                horizontalArrangement = Arrangement.spacedBy(
                    space=10.dp,
                    alignment = Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = footerLegend,
                    style = TextStyle(
                        color = Color(0xff626ff5),
                        fontSize = 15.sp,
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight(400),
                        textAlign = TextAlign.Center,
                        lineHeight = 17 .sp
                    ),
                )
            }
            if (!validCredit) {
                Row(
                    modifier = Modifier
                        .height(32.dp)
                        .fillMaxWidth()
                        .padding(
                            top = 10.dp,
                        ),
                    horizontalArrangement = Arrangement.spacedBy(
                        space=10.dp,
                        alignment = Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = "*" + stringResource(MR.strings.diagnostic_credit_purchase_multiples),
                        color = Color.Red,
                        fontSize = 12.sp,
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight(400),
                    )
                }
            } else Spacer(modifier = Modifier.height(32.dp))
        }
        Row(
            modifier = Modifier
                .padding(
                    start = 0.dp,
                    top = 5.dp,
                    end = 0.dp,
                    bottom = 20.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                ThemeButton(
                    text = stringResource(MR.strings.diagnostic_credit_purchase_later),
                    isEnabled = true,
                    width = 149.dp,
                    height = 44.dp,
                    isSecondary = true
                ) {
                    // Cancelling only forwards to onCancel and does not reset the entered credit.
                    onCancel()
                }
            }
            // Two 149dp buttons with a 22dp gap give a 149 + 22 + 149 = 320dp button row.
            Spacer(modifier = Modifier.width(22 .dp))

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The request button depends only on the credit text being non-blank. validCredit
                // controls only the red notice, not this flag.
                val enabled: Boolean = (credit.isNotBlank())
                // onRequest always receives the constant 1. The typed amount reaches the caller
                // only through onCreditChange.
                ThemeButton(
                    text = stringResource(MR.strings.dashboard_report_bug_submit),
                    isEnabled = enabled,

                    width=149.dp, height= 44.dp
                ) { onRequest(1) }
            }
        }

    }
}
