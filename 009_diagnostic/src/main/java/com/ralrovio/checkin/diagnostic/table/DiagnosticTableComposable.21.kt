package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.util.Roboto

// Credit requester content: a row with a credit text field, the credit price label
// and a total-cost surface.
// Members used here but declared elsewhere in this file:
// @Composable private fun diagnosticCreditRequesterTotalCost(totalCostFocused: MutableState<Boolean>, totalValue: String)
// private fun diagnosticCreditRequesterCreditChange(onCreditChange: (String) -> Unit, value: String)

@Composable
private fun diagnosticCreditRequesterContent(
    validCredit: Boolean,
    credit: String,
    onCreditChange: (String) -> Unit,
    creditValue: String,
    currency: String,
    totalCostFocused: MutableState<Boolean>,
    totalValue: String,
) {
    Row(
        modifier = Modifier
            .height(81.dp)
            .width(419.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Padding sits outside the width, so this column takes 150dp of the fixed 419dp row, with
        // 73dp left beside the 55dp field.
        Column(
            modifier = Modifier
                .padding(top = 16.dp, bottom = 16.dp, start = 22.dp)
                .width(128.dp)
        ) {
            Row {
                ThemeTextField(
                    keyboardType = KeyboardType.Number,
                    isError = !validCredit,
                    modifier = Modifier.width(55.dp),
                    value = credit,
                    placeholder = "0",
                    onValueChange = { diagnosticCreditRequesterCreditChange(onCreditChange, it) },
                    singleLine = true,
                    icon = "icons/adcoin-purple.svg"
                )
            }
        }
        Column(
            modifier = Modifier.padding(start = 10.dp, end = 35.dp)
        ) {
            // With creditValue "5" and currency "EUR" this reads "x 5 EUR".
            Text(
                text = "x $creditValue $currency",
                color = Color(0xFF777777),
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light
            )
        }
        Spacer(modifier = Modifier.width(30.dp))
        Surface(
            shape = RoundedCornerShape(12.dp)
        ) {
            // The focus state is the caller's own MutableState, so the total-cost view and the
            // caller share it.
            diagnosticCreditRequesterTotalCost(totalCostFocused, totalValue)
        }
    }
}
