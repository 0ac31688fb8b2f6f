package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.gsm.client.PrologMobileContentResponse

// Tracfone status row of the prolog alert: a label column beside a value column.
@Composable
fun PrologAlertComposable(prolog: PrologMobileContentResponse, modifier: Modifier) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
                    // The row fills the bounds set by the caller's modifier and centers both
                    // columns vertically.
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The fixed 100dp label width keeps the value column starting at the same
                        // offset, whatever the status length.
                        Column(
                            modifier = Modifier.width(100.dp)) {
                            Text(
                                text = "Tracfone Status",
                                textAlign = TextAlign.Center,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W400,
                                color = Color(0xFF434343),
                                fontFamily = Roboto.bold
                            )

                        }
                        // The padding comes after the width, so the 10dp gap is taken from inside
                        // the 130dp, leaving 120dp for the status text.
                        Column(
                            modifier = Modifier.width(130.dp).padding(start = 10.dp)) {

                            // A null status is shown as the literal text "Null", so the value cell
                            // is never empty and a missing status is still visible to the user.
                            val prologStatus = prolog.tracfoneStatus ?: "Null"
                            Text(
                                text = prologStatus,
                                textAlign = TextAlign.Center,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W400,
                                color = Color(0xFF434343),
                                fontFamily = Roboto.regular
                            )

                        }
                    }
        }
    }
