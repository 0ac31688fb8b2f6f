/*
 * Draws the diagnostic FAQ screen as an extension on DiagnosticFaqComponent.Model, reading the
 * model's state through subscribeAsState so the layout recomposes whenever that state changes. A
 * full-size background image sits under a centered column. That column holds a title block and
 * then a row split between a toggle-card list of FAQ items and an illustration with a start
 * button. Two popups are shown or hidden only by state flags (showCreditsModal and
 * showSucceedSubmit). The composable never changes those flags itself; it only forwards user
 * actions to the model's callbacks, such as onShowCreditsModal, onRequestCredits, onCreditsChange
 * and onCloseSuccessModal.
 */
package com.ralrovio.checkin.diagnostic.faq

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.views.ToggleCard
import com.ralrovio.checkin.diagnostic.table.diagnosticCreditRequester
import com.ralrovio.checkin.diagnostic.table.diagnosticCreditSubmit
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticCreditsCurrency
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun DiagnosticFaqComponent.Model.DiagnosticFaqComposable() {
    // The by delegate reads the current value on each access, so every state field used below
    // subscribes this composable to recomposition.
    val state by this.state.subscribeAsState()
    // Box stacks its children in declaration order: the background first, then the content column
    // over it, then the two popups last.
    Box {
        Column(modifier = Modifier.fillMaxSize()) {
            // FillBounds stretches the bitmap to whatever size the Image gets, ignoring its aspect
            // ratio.
            Image(
                bitmap = imageResource("images/faq-background.png"),
                contentDescription = "",
                contentScale = ContentScale.FillBounds
            )
        }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row {
                // The 100dp end padding is inside a horizontally centered Row, so the title
                // block's visible center sits 50dp left of the screen center (half of 100dp).
                Column(
                    modifier = Modifier.padding(
                        bottom = 68.dp, end = 100.dp
                    ), horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    Row {
                        Text(
                            text = stringResource(MR.strings.diagnostic_faq),
                            fontSize = 50.sp,
                            lineHeight = 66.sp,
                            fontWeight = FontWeight.W700,
                            color = Color(0xFF434343),
                            fontFamily = Roboto.medium
                        )
                    }

                    Row(modifier = Modifier.padding(top = 15.dp, bottom = 20.dp)) {
                        Text(
                            text = stringResource(MR.strings.diagnostic_faq_what_is_it),
                            fontSize = 33.8217.sp,
                            lineHeight = 40.sp,
                            fontWeight = FontWeight.W700,
                            color = Color(0xFF626FF5),
                            fontFamily = Roboto.bold
                        )
                    }

                    Row {
                        Text(
                            text = stringResource(MR.strings.diagnostic_faq_subtitle),
                            fontSize = 28.sp,
                            lineHeight = 30.sp,
                            fontWeight = FontWeight.W700,
                            color = Color(0xFF777777),
                            fontFamily = Roboto.light,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
            // The weights 1.2f and 0.8f split the row's available width 60/40, because 1.2 / (1.2
            // + 0.8) = 0.6.
            Row(modifier = Modifier.padding(start = 43.dp)) {
                Column(modifier = Modifier.weight(1.2f)) {
                    // The fixed 600dp height bounds the FAQ list, and the end padding keeps 50dp
                    // between it and the illustration column.
                    Row(
                        modifier = Modifier
                            .height(600.dp)
                            .padding(end = 50.dp)
                    ) {
                        Column(modifier = Modifier.fillMaxSize()) {
                            // The FAQ items are passed straight from state, so a new faqItems list
                            // redraws the cards on the next recomposition.
                            ToggleCard(
                                items = state.faqItems,
                            )
                        }
                    }
                }
                Column(modifier = Modifier.weight(0.8f)) {
                    Row(
                        modifier = Modifier
                            .height(516.dp)
                            .width(650.dp)
                    ) {
                        // FillWidth scales the bitmap to the 650dp row width while keeping its
                        // aspect ratio, so the 516dp height can crop the image or leave space.
                        Image(
                            bitmap = imageResource("images/diagnostic-faq.png"),
                            contentDescription = "faq image",
                            contentScale = ContentScale.FillWidth,
                            modifier = Modifier.fillMaxSize()
                        )
                    }

                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // The offset moves the arrow 14dp up after layout without changing the
                        // space it occupies, so the button beside it does not shift.
                        Box(
                            modifier = Modifier.offset(y = (-14).dp)
                        ) {
                            Column(modifier = Modifier.padding(end = 5.dp)) {
                                Image(
                                    bitmap = imageResource("images/curve-arrow.png"),
                                    contentDescription = "",
                                    modifier = Modifier.height(59.dp),
                                    contentScale = ContentScale.FillHeight
                                )
                            }
                        }
                        Column(modifier = Modifier.padding(top = 20.dp)) {
                            // The click only asks the model to show the modal; the popup appears
                            // once state.showCreditsModal reports true.
                            ThemeButton(
                                onClick = { onShowCreditsModal(true) },
                                text = stringResource(MR.strings.diagnostic_faq_start),
                                true,
                                textStyle = TextStyle(fontSize = 28.sp, lineHeight = 33.sp),
                                height = 63.dp
                            )
                        }
                    }
                }
            }

        }

        // An empty onDismissRequest means a dismiss request runs no model callback here; the
        // requester's onCancel is the path that calls onShowCreditsModal(false).
        PopupUI(state.showCreditsModal, onDismissRequest = {}, width = 538.dp, height = 488.dp) {
            diagnosticCreditRequester(
                currentCredits = state.actualDiagnosticCredits,
                credit = state.diagnosticCredits,
                creditValue = state.creditValue.toString(),
                totalValue = state.totalCreditsValue,
                onCancel = { onShowCreditsModal(false) },
                onRequest = { onRequestCredits() },
                validCredit = state.validCredits,
                currency = DiagnosticCreditsCurrency.getCurrencyName(state.diagnosticCreditsCurrency),
                onCreditChange = {
                    onCreditsChange(it)
                }
            )
        }
        // The success popup depends only on showSucceedSubmit and is independent of
        // showCreditsModal.
        PopupUI(state.showSucceedSubmit, onDismissRequest = {}, width = 300.dp, height = 438.dp) {
            // The trailing lambda is the close action of the success view, and it hands control
            // back to the model through onCloseSuccessModal.
            diagnosticCreditSubmit {
                onCloseSuccessModal()
            }
        }
    }
}
