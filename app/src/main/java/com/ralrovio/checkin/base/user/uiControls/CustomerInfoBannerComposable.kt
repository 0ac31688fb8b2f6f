/*
 * Renders a customer summary card and a small options menu for a customer using Compose. The card
 * puts a rounded light-grey surface around three weighted columns: an icon tile, the customer's
 * name, email and formatted phone, and an edit button. The options menu keeps its own open flag in
 * remembered state and toggles it from a "more" icon. Each menu entry runs its callback and then
 * closes the menu. Neither composable changes the customer; editing or switching is left to the
 * passed lambdas.
 */
package com.ralrovio.checkin.base.user.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.core.Customer
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.DdlButton
import com.ralrovio.checkin.base.compose.DropdownMenuUI
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.formatPhoneNumber

import dev.icerock.moko.resources.compose.stringResource

/**
 * Shows one customer's contact details by reading only the customer value, so passing a new
 * Customer recomposes the text; tapping the edit icon calls onUpdateCustomer with no arguments.
 */
@Composable
fun customerInfoBannerComposable(
    customer: Customer,
    onUpdateCustomer: () -> Unit) {

    Row (horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top){
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = Color(0xFFF9F9F9),
            elevation = 0.dp
        ) {
            // Start and bottom padding inset the content, while the zero end padding lets the edit
            // column sit against the card's right edge.
            Row (Modifier.fillMaxSize().padding(start = 19.dp, top = 5.dp, end = 0.dp, bottom = 10.dp)) {
                // The three outer columns have weights 0.10, 0.80 and 0.10, which sum to 1. A
                // 419dp card leaves 400dp after the 19dp start padding, so they get 40dp, 320dp
                // and 40dp.
                Column(Modifier.fillMaxHeight().weight(0.10f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start) {
                    // A fixed 60 by 43dp white tile with 7dp rounded corners, independent of the
                    // column's weighted width.
                    Surface(modifier = Modifier.height(60.dp).width(43.dp),
                        shape = RoundedCornerShape(7.dp),
                        color = Color.White,
                        elevation = 0.dp)
                    {
                        ComposableSingletonsCustomerInfoBannerComposableKt.lambda()
                    }

                }
                // Holds a heading, a divider and a two-column detail row; the 5dp end padding
                // keeps the phone text off the edit button.
                Column(modifier = Modifier.fillMaxHeight().weight(0.80f).padding(start = 15.dp, top = 0.dp, end = 5.dp, bottom = 0.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start) {
                    Row {
                        Text(text = stringResource(MR.strings.base_customer),
                            color = Color(0xFF606060),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.W400,
                            fontFamily = Roboto.regular,
                            letterSpacing = (-0.2).sp,
                            overflow = TextOverflow.Ellipsis)
                    }
                    Row(modifier = Modifier.padding(start = 0.dp, top = 5.dp, end = 0.dp, bottom = 10.dp)) {
                        HorizontalDivider(PaddingValues(), thickness = 1.dp, color = Color(0xFFD7D7D7))
                    }
                    // Name and email share 60% of this row and the phone 40%. With maxLines 1 and
                    // ellipsis, a long value is cut to one line instead of wrapping.
                    Row(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.weight(0.60f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start) {
                            Row {
                                Text(
                                    text = customer.name,
                                    color = Color(0xFF434343),
                                    fontSize = 15.sp,
                                    fontFamily = Roboto.regular,
                                    lineHeight = 18.sp,
                                    fontWeight = FontWeight.W500,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                            Row {
                                Text(
                                    text = if((customer.email ?: "").isEmpty()) { "-" } else { customer.email ?: ""},
                                    color = Color(0xFF777777),
                                    fontSize = 12.sp,
                                    fontFamily = Roboto.regular,
                                    lineHeight = 14.sp,
                                    fontWeight = FontWeight.W400,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                        }
                        Column(modifier = Modifier.weight(0.40f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start) {
                            Row {
                                Text(
                                    text = customer.phoneCode.formatPhoneNumber(customer.phoneNumber, false),
                                    color = Color(0xFF434343),
                                    fontSize = 15.sp,
                                    fontFamily = Roboto.regular,
                                    lineHeight = 18.sp,
                                    fontWeight = FontWeight.W500,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                )
                            }
                            Row {
                                Text(text = stringResource(MR.strings.base_user_phone),
                                    color = Color(0xFF777777),
                                    fontSize = 12.sp,
                                    fontFamily = Roboto.regular,
                                    lineHeight = 14.sp,
                                    fontWeight = FontWeight.W400,
                                    overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                }
                // With Arrangement.Center, the 25dp top padding moves the centred edit icon 12.5dp
                // down, closer to the detail rows.
                Column(modifier = Modifier.fillMaxHeight().weight(0.10f).padding(start = 0.dp, top = 25.dp, end = 0.dp, bottom = 0.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start) {
                    // The click only forwards to onUpdateCustomer; the card keeps no state of its
                    // own.
                    IconButtonUI(
                        onClickAction = { onUpdateCustomer() },
                        iconDefault = "icons/edit-icon.svg",
                        description = "",
                        iconPressed = "icons/edit-icon-hover.svg",
                        enabled = true,
                        backgroundColor = Color(0xFFF9F9F9))
                }
            }
        }
    }
}

/**
 * Action menu for a customer. Edit is always present, and the change entry appears only when
 * onChangeCustomer is non-null, so callers without that action can omit it.
 */
@Composable
fun customerOptionsDdl(onUpdateCustomer: () -> Unit,
                         onChangeCustomer: (() -> Unit)? = null) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // ddlState is the menu's open flag. It starts false and remember keeps it across
        // recompositions, but it resets if this composable leaves the composition.
        var ddlState by remember() {
            mutableStateOf(false)
        }

        // Each tap inverts the flag, so tapping the icon again closes an open menu.
        IconButtonUI(
            onClickAction = { ddlState = !ddlState },
            iconDefault = "icons/more.svg",
            description = "",
            iconPressed = "icons/more_hover.svg",
            enabled = true,
            backgroundColor = Color(0xFFF9F9F9))

        // Whenever DropdownMenuUI calls onDismissRequest, the flag is set to false rather than
        // toggled, so a dismiss can only close the menu.
        DropdownMenuUI(
            expanded = ddlState,
            onDismissRequest = { ddlState = false }
        ) {
            // The 150dp minimum width stops short labels from producing a narrow menu.
            Column(modifier = Modifier.defaultMinSize(minWidth = 150.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(modifier = Modifier.fillMaxWidth()) {
                    // The caller's callback runs first and the flag is cleared right after, so one
                    // click both acts and closes the menu.
                    DdlButton(
                        onClick = { onUpdateCustomer(); ddlState = false },
                        label = "Edit")
                }

                // When onChangeCustomer is null, both the divider and the second entry are left
                // out, and Edit is the only item.
                if(onChangeCustomer != null) {
                    Divider(modifier = Modifier.padding(start = 20.dp, end = 20.dp), color = Color(0xFFC4C4C4))

                    Row(modifier = Modifier.fillMaxWidth()) {
                        DdlButton(
                            onClick = { onChangeCustomer(); ddlState = false },
                            label = stringResource(MR.strings.base_customer_change))
                    }
                }
            }
        }
    }
}
