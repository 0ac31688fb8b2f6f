package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

@Composable
internal fun DiagnosticTableComponent.Model.DiagnosticTableComposable() {

    // Until the batch flow emits, the list is empty, so only the top menu shows.
    val state by batch.collectAsState(emptyList())
    val topMenuHeight = 58.dp
    // The remembered holder keeps one FocusRequester across recompositions, so the modifier and
    // the click handler share the same requester.
    val focusRequester = remember { mutableStateOf(FocusRequester()) }
    // With indication = null below, this remembered source carries clicks without any ripple.
    val interactionSource = remember { MutableInteractionSource() }

    Box {
        LazyColumn(
            verticalArrangement = Arrangement.Top,
        ) {
            // The top menu is the first lazy item, so it scrolls away with the rows.
            item {
                Column {
                    DiagnosticTopMenuComposable(
                        heightSize = topMenuHeight,
                        onStatusFilter = { onStatusFilter(it) },
                        onSearch = { onDateFilter(it) },
                    )
                }
            }

            // The index is unused; each row gets the model as its context.
            itemsIndexed(state) { _, row ->
                OnGetRow(row, this@DiagnosticTableComposable)
            }
        }

        // Grade edit panel: title row, then the grade grid below it
        Popup {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding( 20.dp)
            ) {
                Text(
                    stringResource(MR.strings.diagnostic_table_edit_grade), color = Color(0xFF434343),
                    fontSize = 18.sp,
                    fontWeight = FontWeight(600),
                    fontFamily = Roboto.regular,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // The Popup stacks both rows at its origin. The title takes 20dp padding plus a 20sp
            // line height, about 40dp at font scale 1, so 45dp top padding puts the grid below it.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(top = 45.dp, bottom = 10.dp)
            ) {
                // A tap anywhere on the grid takes focus first, then calls
                // setUpdatingDeviceGrade(0).
                LazyVerticalGrid(
                    columns = GridCells.Fixed(6),
                    modifier = Modifier
                        .focusRequester(focusRequester.value)
                        .padding(10.dp)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = {
                                focusRequester.value.requestFocus()
                                setUpdatingDeviceGrade(0)
                            },
                        ),
                    state = rememberLazyGridState(),
                ) {
                    // The grid is built from the same collected batch as the table rows.
                    buildGridContent(state, this@DiagnosticTableComposable)
                }
            }
        }
    }
}
