package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch

import dev.icerock.moko.resources.compose.stringResource

// Footer of the diagnostic table showing the total number of batches.
@Composable
fun DiagnosticTableComponent.Model.DiagnosticTableFooter(
    verticalAlignment: Alignment.Vertical,
    modifier: Modifier,
) {
    // Recomposes the footer whenever models emits a new state.
    val state by models.subscribeAsState()

    Row(
        modifier = modifier,
        verticalAlignment = verticalAlignment,
    ) {
        Surface {
            Row(
                modifier = Modifier.height(35.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.padding(start = 13.dp, end = 15.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // With totalRows = 12 this shows "<localized label> | 12". Text that overflows
                    // is cut with an ellipsis.
                    Text(
                        text = "${stringResource(MR.strings.diagnostic_table_batches)} | ${state.totalRows}",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                        lineHeight = 20.sp,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * Renders the status cell for one batch row and routes its callbacks to the model.
 */
@Composable
fun OnGetRow(
    row: DeviceBatch,
    model: DiagnosticTableComponent.Model,
) {
    // Each row subscribes to the shared model state on its own, so every new emission recomposes
    // every visible row.
    val state by model.models.subscribeAsState()

    Surface {
        // The status lambdas are remembered so BatchStatusCell gets the same instances across
        // recompositions and can skip work. The change callback captures row, so it is keyed on
        // row as well as model. The update and delete callbacks receive everything they need as
        // arguments, so they depend only on model.
        BatchStatusCell(
            row = row,
            state = state,
            onChangeStatus = remember(model, row) {
                { status: BatchStatus -> model.onChangeStatus(row, status) }
            },
            onUpdateStatus = remember(model) {
                { it: BatchStatus -> model.onUpdateStatus(it) }
            },
            onDeleteStatus = remember(model) {
                { it: Int -> model.onDeleteStatus(it) }
            },
        )
    }
}
