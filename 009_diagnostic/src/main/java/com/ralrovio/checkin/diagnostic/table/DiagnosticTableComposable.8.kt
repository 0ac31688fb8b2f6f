package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

/**
 * Stateless credit purchase card. The caller owns credit, creditValue, totalValue and validCredit,
 * and gets every edit back through onCreditChange. A null title or subtitle leaves that line out.
 */
@Composable
fun diagnosticCreditRequester(
    currentCredits: Int,
    credit: String,
    creditValue: String,
    totalValue: String,
    onCancel: () -> Unit,
    onRequest: (Int) -> Unit,
    validCredit: Boolean,
    currency: String,
    title: String? = stringResource(MR.strings.diagnostic_credit_purchase_amount),
    subtitle: String? = stringResource(MR.strings.diagnostic_credit_purchase_multiples),
    footerLegend: AnnotatedString? = null,
    onCreditChange: (String) -> Unit
) {
    // Held across recompositions so the legend strip can follow the focus of the credit field.
    val totalCostFocused = remember { mutableStateOf(false) }

    // Taller card when a footer legend is shown
    val height = if (footerLegend == null) 380.dp else 500.dp

    // Surface lays its children out as a Box, so each block below is placed by its own padding and
    // offsets rather than stacked one after another.
    Surface(
        modifier = Modifier
            .padding(start = 25.dp, top = 20.dp, end = 25.dp, bottom = 20.dp)
            .width(488.dp)
            .height(height),
        shape = RoundedCornerShape(20.dp),
        color = Color(0xFFF4F5F6),
        contentColor = Color(0xFFF4F5F6)
    ) {
        title?.let {
            Text(
                modifier = Modifier.padding(
                    top = 30.dp,
                    bottom = 5.dp,
                    start = 50.dp,
                    end = 40.dp
                ),
                text = it, fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 26.sp,
                color = Color.White,
                letterSpacing = 0.2.sp
            )
        }
        subtitle?.let {
            Text(
                modifier = Modifier.padding(
                    start = 50.dp,
                    end = 36.dp
                ),
                text = it, fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color.White,
                letterSpacing = 0.2.sp
            )
        }

        Row(
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Empty header cell that keeps the first column's width, so the labels beside it sit
            // over the value cells in the row below.
            Text(
                modifier = Modifier.size(100.dp, 10.dp),
                text = "",
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color.White,
                textAlign = TextAlign.Center,
                letterSpacing = 0.1.sp
            )
            Text(
                modifier = Modifier.size(150.dp, 10.dp),
                text = stringResource(MR.strings.diagnostic_credit_current),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color.White,
                textAlign = TextAlign.Center,
                letterSpacing = 0.1.sp
            )
            Text(
                modifier = Modifier.size(160.dp, 10.dp),
                text = stringResource(MR.strings.diagnostic_credit_purchased),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color.White,
                textAlign = TextAlign.Center,
                letterSpacing = 0.1.sp
            )
            Text(
                modifier = Modifier.size(200.dp, 10.dp),
                text = stringResource(MR.strings.diagnostic_credit_estimation),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color.White,
                textAlign = TextAlign.Center,
                letterSpacing = 0.1.sp
            )
        }

        // Value row. The fixed widths here (100, 150, 100, 200) roughly match the header cells
        // above, so changing one side without the other breaks the column alignment.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                modifier = Modifier
                    .padding(start = 60.dp)
                    .size(30.dp),
                painter = painterResource(MR.images.ic_diagnostic_credit),
                contentDescription = null,
            )
            Text(
                modifier = Modifier.width(100.dp),
                text = currency,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                textAlign = TextAlign.Center,
                letterSpacing = 0.1.sp
            )
            Spacer(modifier = Modifier.width(50.dp))
            Text(
                modifier = Modifier.width(150.dp),
                text = "$currentCredits",
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                textAlign = TextAlign.Center,
                letterSpacing = 0.1.sp
            )
            Spacer(modifier = Modifier.width(10.dp))
            // The field only reports text through onCreditChange. It shows whatever credit the
            // caller passes back, so edits the caller ignores never appear.
            BasicTextField(
                modifier = Modifier
                    .width(100.dp)
                    .padding(start = 20.dp, end = 20.dp)
                    .onFocusChanged {
                        // hasFocus rather than isFocused, so the flag stays true while any child
                        // of the field holds focus.
                        totalCostFocused.value = it.hasFocus
                    },
                value = credit,
                enabled = true,
                textStyle = TextStyle(
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    lineHeight = 20.sp
                ),
                singleLine = true,
                decorationBox = { innerTextField ->
                    Column {
                        Text(
                            text = credit,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White,
                            textAlign = TextAlign.Center,
                            lineHeight = 20.sp
                        )
                        innerTextField()
                    }
                },
                onValueChange = {
                    onCreditChange(it)
                }
            )
            // Turns black when validCredit is false, which is the only cue on the card that the
            // entered amount was rejected.
            Text(
                modifier = Modifier.width(200.dp),
                text = creditValue,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = if (validCredit) Color.White else Color.Black,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
        }

        // The legend strip exists only while the credit field has focus, and it goes away as soon
        // as focus leaves.
        if (totalCostFocused.value) {
            Surface(
                modifier = Modifier
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
                    .width(488.dp)
                    .height(60.dp),
                shape = RoundedCornerShape(
                    topStart = 0.dp,
                    topEnd = 0.dp,
                    bottomStart = 20.dp,
                    bottomEnd = 20.dp
                ),
                color = Color(0xFF81371A)
            ) {
                Text(
                    modifier = Modifier.padding(
                        top = 8.dp,
                        bottom = 8.dp,
                        start = 25.dp,
                        end = 25.dp
                    ),
                    text = stringResource(MR.strings.diagnostic_credit_legend),
                    color = Color.White,
                    style = TextStyle(
                        fontFamily = FontFamily.Default,
                        fontWeight = FontWeight.Medium,
                        fontSize = 12.sp
                    ),
                    textAlign = TextAlign.Justify
                )
            }
        }

        // The 100.dp top padding pushes the divider and total below the value row, because the Box
        // does not stack its children.
        Column(
            modifier = Modifier
                .padding(top = 100.dp)
                .height(50.dp),
            verticalArrangement = Arrangement.SpaceEvenly
        ) {
            Surface(
                modifier = Modifier
                    .padding(start = 40.dp, end = 30.dp, bottom = 16.dp)
                    .width(340.dp)
                    .height(1.dp),
                shape = RectangleShape,
                color = Color.White
            ) {}

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier
                        .width(50.dp)
                        .padding(start = 80.dp, top = 4.dp),
                    text = stringResource(MR.strings.diagnostic_credit_total),
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = Color.White
                )
                Text(
                    modifier = Modifier
                        .width(150.dp)
                        .padding(start = 85.dp, top = 4.dp),
                    text = totalValue,
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    color = Color.White
                )
            }
        }

        // Drawn only when footerLegend is non-null. This matches the 500.dp card height chosen
        // above; without the legend the card stays at 380.dp.
        footerLegend?.let {
            Column(
                modifier = Modifier
                    .padding(top = 0.dp)
                    .padding(vertical = 16.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // This divider is 368.dp wide, wider than the 340.dp one above the total.
                Surface(
                    modifier = Modifier
                        .padding(start = 40.dp, end = 30.dp, bottom = 16.dp)
                        .width(368.dp)
                        .height(1.dp),
                    shape = RectangleShape,
                    color = Color.White
                ) {}
                Text(
                    modifier = Modifier.padding(start = 50.dp, end = 50.dp),
                    text = footerLegend,
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight.Medium,
                    fontSize = 10.sp,
                    color = Color.White,
                    textAlign = TextAlign.Justify
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel is always enabled and only calls onCancel, leaving any entered amount for the
            // caller to keep or drop.
            ActionButton(
                label = stringResource(MR.strings.default_cancel),
                modifier = Modifier
                    .width(90.dp)
                    .height(45.dp),
                onClick = {
                    onCancel()
                },
                textStyle = TextStyle(
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    color = Color.White
                ),
                color = Color(0xFFEF794A),
                isEnabled = true,
                isOutlined = true,
                outlineColor = Color.White,
                outlineWitdh = 1.dp,
                shape = RoundedCornerShape(4.dp)
            )
            Spacer(modifier = Modifier.width(15.dp))
            // Enabled only while validCredit is true, so the parse below runs only for values the
            // caller has accepted.
            ActionButton(
                modifier = Modifier
                    .width(100.dp)
                    .height(45.dp),
                label = stringResource(MR.strings.default_request),
                onClick = {
                    onRequest(if (creditValue.isEmpty()) 0 else creditValue.toInt())
                },
                textStyle = TextStyle(
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    color = Color(0xFFEF794A)
                ),
                isEnabled = validCredit,
                color = Color.White,
                isOutlined = true,
                outlineColor = Color.White,
                outlineWitdh = 1.dp,
                shape = RoundedCornerShape(4.dp)
            )
        }
    }
}

/**
 * Confirmation card shown after a request. Accept is always enabled and just calls onClick.
 */
@Composable
fun diagnosticCreditSubmit(
    onClick: () -> Unit
) {
    Surface(
        modifier = Modifier
            .padding(start = 25.dp, top = 10.dp, end = 25.dp, bottom = 20.dp)
            .width(430.dp)
            .height(300.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFFF4F5F6),
        contentColor = Color(0xFFF4F5F6)
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Decorative icon, so it has no content description for accessibility services.
            Image(
                modifier = Modifier.size(80.dp),
                painter = painterResource(MR.images.ic_checked_white),
                contentDescription = null,
            )
            Spacer(modifier = Modifier.width(60.dp))
            Text(
                modifier = Modifier.padding(10.dp),
                text = stringResource(MR.strings.diagnostic_credit_request_ok),
                color = Color.White,
                style = TextStyle(
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight.Bold,
                    fontSize = 20.sp
                ),
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.width(60.dp))
            ActionButton(
                modifier = Modifier.width(160.dp).height(45.dp),
                label = stringResource(MR.strings.default_accept),
                onClick = {
                    onClick()
                },
                textStyle = TextStyle(
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    color = Color.White
                ),
                color = Color(0xFFEF794A),
                isEnabled = true,
                outlineWitdh = 1.dp,
                borderColor = Color.White,
                outlineColor = Color.White,
                shape = RoundedCornerShape(4.dp)
            )
        }
    }
}

/**
 * Reads the current component state from the State holder. Calling this inside a composable
 * subscribes it to later changes.
 */
private fun readComponentState(stateDelegate: State<DiagnosticTableComponent.State>): DiagnosticTableComponent.State {
    return stateDelegate.value
}

/**
 * The read and write helpers below only touch .value of the given holder, so every change goes
 * through Compose snapshot state and triggers recomposition.
 */
private fun readShowRocket(showRocketDelegate: MutableState<Boolean>): Boolean {
    return showRocketDelegate.value
}

private fun writeShowRocket(showRocketDelegate: MutableState<Boolean>, value: Boolean) {
    showRocketDelegate.value = value
}

private fun readShowEditGrade(showEditGradeDelegate: MutableState<Boolean>): Boolean {
    return showEditGradeDelegate.value
}

private fun writeShowEditGrade(showEditGradeDelegate: MutableState<Boolean>, value: Boolean) {
    showEditGradeDelegate.value = value
}

/**
 * Closing the grade editor hides it, clears the device grade being updated by passing 0 to the
 * component, then shows the date and status content again.
 */
private fun onEditGradeDismiss(
    component: DiagnosticTableComponent.Model,
    showDateContent: MutableState<Boolean>,
    showStatusContent: MutableState<Boolean>,
    showEditGradeDelegate: MutableState<Boolean>
) {
    writeShowEditGrade(showEditGradeDelegate, false)
    component.setUpdatingDeviceGrade(0)

    showDateContent.value = true
    showStatusContent.value = true
}

private fun onSearchBatchChanged(component: DiagnosticTableComponent.Model, it: String) {
    component.onSearchBatch(it)
}

/**
 * Only the batch id is forwarded. The index is not used.
 */
private fun onBatchClicked(component: DiagnosticTableComponent.Model, i: Int, it: DeviceBatch) {
    component.onOpenBatch(it.id)
}

private fun onPrintClicked(component: DiagnosticTableComponent.Model, it: List<DeviceBatch>) {
    // toList hands the component its own list instead of the caller's list instance.
    val toList = it.toList()
    component.onPrintDiagnosticInfo(toList)
}
