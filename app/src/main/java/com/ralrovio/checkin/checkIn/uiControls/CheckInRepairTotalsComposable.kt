/*
 * Draws the subtotal, tax and total rows of a repair check-in, with the tax percentage editable in
 * place. repairTotalsComposable turns the tax rate into a string, empty when zero, and passes it
 * to taxControlComposable. That control switches between an underlined clickable label and a text
 * field. A draft the control accepts goes back up, still as text, through onValidateTaxChange, and
 * new amounts appear only when the caller recomposes with new parameters. Hover and edit flags
 * live only inside taxControlComposable, and repairTextTotalsComposable gives every label and
 * amount the same text style.
 */
package com.ralrovio.checkin.checkIn.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.core.Store
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

/**
 * The remembered editTaxes flag decides whether this shows a read-only label or a text field, and
 * onValidateTaxChange fires only when the user leaves edit mode with an accepted value.
 */
@Composable
fun taxControlComposable(taxes: String, onValidateTaxChange: (String) -> Unit) {
    // Turns the label colour to the highlight blue; pointer enter and exit set it, and so do focus
    // changes in the field.
    val taxIsHover = remember { mutableStateOf(false) }
    // Besides swapping in the text field, this flag draws the grey card border.
    val editTaxes = remember { mutableStateOf(false) }

    val taxColor = if (taxIsHover.value) Color(0xFF626FF5) else Color(0xFF777777)
    // Holds the draft text. It is remembered without a key, so a later change to taxes does not
    // update it by itself; the label's click handler copies taxes into it before each edit starts.
    val taxValue = remember { mutableStateOf(taxes) }
    // An empty rate shows the localized add-value prompt; otherwise the rate gets a percent sign,
    // for example "8.25" becomes "8.25%".
    val taxValueString = if (taxes.isEmpty()) {
        stringResource(MR.strings.taxes_control_add_value)
    } else {
        "$taxes%"
    }
    // Passed to clickable with indication null, so a click on the label shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    Card(
        modifier = Modifier.height(20.dp).width(80.dp),
        shape = RoundedCornerShape(8.dp),
        backgroundColor = Color.White,
        border = if (editTaxes.value) BorderStroke(1.dp, Color(0xFFC4C4C4)) else null,
        elevation = 0.dp
    ) {
        Row {
            Column(
                modifier = Modifier.height(20.dp),
                verticalArrangement = Arrangement.Center
            ) {
                if (editTaxes.value) {
                    ThemeTextField(
                        value = taxValue.value,
                        modifier = Modifier.offset(x = (-10).dp).onFocusChanged {
                            if (it.isFocused) {
                                taxIsHover.value = true
                                editTaxes.value = true
                            }

                            // Losing focus while editing closes the field without reporting the
                            // draft, so a value that was never accepted by the key handler is
                            // dropped.
                            if (it.isFocused == false && editTaxes.value == true) {
                                taxIsHover.value = false
                                editTaxes.value = false
                            }
                        },
                        onValueChange = {
                            taxValue.value = it
                        },
                        maxLines = 5,
                        singleLine = true,
                        textStyle = TextStyle(
                            color = Color(0xFF777777),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600,
                            fontFamily = Roboto.regular,
                            textAlign = TextAlign.Start,
                            lineHeight = 10.sp,
                        ),
                        onKeyEvent = {
                            // Accept only a percentage strictly between 0 and 100
                            val taxDouble = taxValue.value.toDoubleOrNull()
                            if (taxDouble != null) {
                                // Zero, 100, values outside that range and text that does not
                                // parse (e.g. "abc") keep the field open; "7.5" passes and closes
                                // it.
                                if (taxDouble > 0 && taxDouble < 100) {
                                    taxIsHover.value = false
                                    editTaxes.value = false

                                    // Compares text, not numbers: with taxes "8.00" and draft "8"
                                    // the callback still fires, but an unchanged string does not
                                    // trigger it.
                                    if (taxes != taxValue.value) {
                                        onValidateTaxChange(taxValue.value)
                                    }
                                }
                            }
                        },
                        shape = RectangleShape
                    )
                } else {
                    Text(
                        text = taxValueString,
                        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = {
                                editTaxes.value = true
                                taxValue.value = if (taxes.isEmpty()) "" else taxes
                            }
                        ).onPointerEvent(
                            eventType = PointerEventType.Enter
                        ) {
                            // Pointer hover only affects colour here; it does not enter edit mode.
                            taxIsHover.value = true
                        }.onPointerEvent(
                            eventType = PointerEventType.Exit
                        ) {
                            taxIsHover.value = false
                        },
                        color = taxColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600,
                        fontFamily = Roboto.regular,
                        textDecoration = TextDecoration.Underline,
                        lineHeight = 10.sp,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/**
 * The amounts arrive as numbers and are formatted here, while taxes is a percentage rate handed to
 * the editable control.
 */
@Composable
fun repairTotalsComposable(
    subtotal: Double,
    taxes: Double,
    total: Double,
    taxesTotal: Double,
    store: Store,
    onValidateTaxChange: (String) -> Unit
) {
    // A zero rate becomes an empty string so the control shows its add prompt; a null from
    // format2Decimals also ends up empty through orEmpty.
    val taxString = if (taxes == 0.0) {
        ""
    } else {
        taxes.format2Decimals().orEmpty()
    }

    Column(
        modifier = Modifier.width(260.dp)
    ) {
        Row(
            modifier = Modifier.height(20.dp)
        ) {
            Column {
                repairTextTotalsComposable("Subtotal", Color(0xFF434343))
            }
            // Each row uses a different spacer width (100, 48, 121 dp) so the amounts line up
            // inside the fixed 260 dp column.
            Spacer(modifier = Modifier.width(100.dp))
            Column {
                // Falls back to "$" when the store has no country or that country has no
                // currencyPrefix; the other two rows repeat the same lookup.
                val currencyPrefix = store.country?.currencyPrefix ?: "$"
                repairTextTotalsComposable("$currencyPrefix ${subtotal.format2Decimals()}", Color(0xFF434343))
            }
        }
        Row(
            modifier = Modifier.height(20.dp)
        ) {
            Column(modifier = Modifier.padding(top = 2.dp)) {
                repairTextTotalsComposable("Tax", Color(0xFF434343))
            }
            Column(modifier = Modifier.padding(start = 3.dp)) {
                // Passes the edited text through unchanged, so turning it back into a number is
                // left to the callback's owner.
                taxControlComposable(taxString) {
                    onValidateTaxChange(it)
                }
            }
            Spacer(modifier = Modifier.width(48.dp))
            Column {
                val currencyPrefix = store.country?.currencyPrefix ?: "$"
                repairTextTotalsComposable("$currencyPrefix ${taxesTotal.format2Decimals()}", Color(0xFF434343))
            }
        }
        Row(
            modifier = Modifier.height(20.dp)
        ) {
            Column {
                repairTextTotalsComposable("Total", Color.Black)
            }
            Spacer(modifier = Modifier.width(121.dp))
            Column {
                val currencyPrefix = store.country?.currencyPrefix ?: "$"
                repairTextTotalsComposable("$currencyPrefix ${total.format2Decimals()}", Color.Black)
            }
        }
    }
}

/**
 * Shared by the labels and the amounts, so size, weight and font stay the same across all three
 * rows.
 */
@Composable
fun repairTextTotalsComposable(textValue: String, color: Color) {
    Text(
        text = textValue,
        color = color,
        fontSize = 14.sp,
        fontWeight = FontWeight.W600,
        fontFamily = Roboto.regular,
        lineHeight = 10.sp
    )
}
