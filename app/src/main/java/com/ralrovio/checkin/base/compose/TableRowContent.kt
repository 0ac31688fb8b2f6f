/*
 * Draws one table row: an optional checkbox cell, the caller's cells from onGetRow, and, when the
 * row has expand properties and is open, a divider and a tinted panel with the expand content.
 * Ticking the box writes into the shared checkboxState map, keyed by row index, then recomputes
 * the print, download and export flags from the whole map. Clicking the checkbox cell takes the
 * same path with the flipped value, so both inputs keep those flags and checkAllState in step.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.uiControls.CheckboxUI
import com.ralrovio.checkin.base.uiControls.TableExpandRowProperties

/**
 * The row holds no state of its own: ticks, toolbar flags and expansion all live in the map and
 * MutableState objects the caller passes in, and the flags are computed over every entry in
 * checkboxState.
 */
@Composable
internal fun TableRowContent(
    expandRow: TableExpandRowProperties?,
    isExpandedRow: MutableState<Boolean>,
    showCheckbox: Boolean,
    rowCheckBoxStartPadding: Dp,
    rowCheckBoxEndPadding: Dp,
    ignoreFirstRow: Boolean,
    index: Int,
    onGetRow: @Composable (index: Int, row: Any?) -> Unit,
    row: Any?,
    checkboxState: SnapshotStateMap<Int, Boolean>,
    print: MutableState<Boolean>,
    download: MutableState<Boolean>,
    export: MutableState<Boolean>,
    checkAllState: MutableState<Boolean>
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 5.dp, bottom = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            if (showCheckbox) {
                
                // remember is keyed only on ignoreFirstRow and index, so this lambda is rebuilt
                // when either changes and otherwise keeps the state objects captured on first
                // composition.
                val clickAction = remember(ignoreFirstRow, index) {
                    RowClickAction(
                        index = index,
                        checkboxState = checkboxState,
                        print = print,
                        download = download,
                        export = export,
                        ignoreFirstRow = ignoreFirstRow,
                        checkAllState = checkAllState
                    )
                }

                // Padding comes before width and clickable, so the click target is the 40 dp box
                // and the start and end padding lie outside it.
                Column(
                    modifier = Modifier
                        .padding(
                            start = rowCheckBoxStartPadding,
                            end = rowCheckBoxEndPadding
                        )
                        .width(40.dp)
                        .clickable(onClick = clickAction),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A row with no entry in checkboxState reads as unchecked, since null == true
                    // is false; RowClickAction's != true test likewise turns such a row on at the
                    // first click.
                    CheckboxUI(
                        checked = checkboxState[index] == true,
                        onCheckedChange = remember(ignoreFirstRow, index) {
                            // With ignoreFirstRow true, ticking only row 0 leaves print, download
                            // and export off; ticking row 3 as well turns all three on. Unticking
                            // any row also sets checkAllState to false.
                            CheckboxChangeAction(
                                index = index,
                                checkboxState = checkboxState,
                                print = print,
                                download = download,
                                export = export,
                                ignoreFirstRow = ignoreFirstRow,
                                checkAllState = checkAllState
                            )
                        }
                    )
                }
            }

            // The caller's cells come after the checkbox column, so they sit to its right, or at
            // the row's start when showCheckbox is false.
            onGetRow.invoke(index, row)

        }

        // isExpandedRow.value is read during composition, so flipping it recomposes the row and
        // shows or hides the panel; a null expandRow never shows it.
        if (expandRow != null && isExpandedRow.value) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 5.dp, end = 5.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                
                Divider(
                    color = Color(0xFFC4C4C4)
                )
            }
            // Padding precedes background, so the tint fills only the area inside the 10 dp
            // margin.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp)
                    .background(Color(0xFFEAEBFE)),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // expandRow is smart-cast to non-null by the check above.
                expandRow.content()
            }
        }
    }
}

// Ticks or clears row [index]; the print, download and export buttons are on while any row counts
// as selected (row 0 does not when ignoreFirstRow), and clearing a row clears "check all".
private fun CheckboxChangeAction(
    index: Int,
    checkboxState: SnapshotStateMap<Int, Boolean>,
    print: MutableState<Boolean>,
    download: MutableState<Boolean>,
    export: MutableState<Boolean>,
    ignoreFirstRow: Boolean,
    checkAllState: MutableState<Boolean>
): (Boolean) -> Unit = { checked ->
    checkboxState[index] = checked
    val anySelected = checkboxState.any { (row, on) -> on && !(ignoreFirstRow && row == 0) }
    print.value = anySelected
    download.value = anySelected
    export.value = anySelected
    if (!checked) checkAllState.value = false
}

// A click on the row flips its checkbox.
private fun RowClickAction(
    index: Int,
    checkboxState: SnapshotStateMap<Int, Boolean>,
    print: MutableState<Boolean>,
    download: MutableState<Boolean>,
    export: MutableState<Boolean>,
    ignoreFirstRow: Boolean,
    checkAllState: MutableState<Boolean>
): () -> Unit = {
    CheckboxChangeAction(index, checkboxState, print, download, export, ignoreFirstRow, checkAllState)(checkboxState[index] != true)
}
