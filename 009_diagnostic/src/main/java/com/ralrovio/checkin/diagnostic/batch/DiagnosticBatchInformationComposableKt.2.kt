package com.ralrovio.checkin.diagnostic.batch

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

// Animated back button: a top-left box with a fixed-width column that shows the
// uppercase back label as a borderless button, which reacts to pointer enter and
// exit and to clicks.
@Composable
private fun AnimatedVisibilityScope.BatchBackButton(
    backIsFocused: MutableState<Boolean>,
    model: DiagnosticBatchInformationComponent.Model,
    state: State<DiagnosticBatchState>
) {
    Box(contentAlignment = Alignment.TopStart) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The column width is fixed at 132 dp whatever the label length, so translated labels
            // do not change the column's width.
            Column(
                modifier = Modifier
                    .width(132.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ){
                // The label is uppercased here with Kotlin's locale-invariant uppercase(), so the
                // localized resource can keep its normal casing and the result does not depend on
                // the device locale.
                NoBorderButton(
                    modifier = Modifier
                        .onPointerEvent(PointerEventType.Enter) {
                            // Enter, exit and click all receive the same backIsFocused state, so
                            // hover and click handling share one focus flag.
                            onBackPointerEnter(backIsFocused, this, it)
                        }
                        .onPointerEvent(PointerEventType.Exit) {
                            onBackPointerExit(backIsFocused, this, it)
                        },
                    text = stringResource(MR.strings.checkins_back).uppercase(),
                    colors = CustomColors(
                        textColorNormal = Color.White,
                        bgColorNormal = Color(0xFF434343),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W500,
                        lineHeight = 26.sp,
                    ),
                    onClick = { backButtonClicked(model, backIsFocused, state) }
                )
            }
        }
    }
}
