package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.checkIn.tickets.dashboard.ColorItemPalette
import com.ralrovio.checkin.checkIn.tickets.dashboard.ColorItemPaletteDisabled
import com.ralrovio.checkin.checkIn.tickets.dashboard.SelectedStatus
import com.ralrovio.checkin.checkIn.tickets.dashboard.UnselectedStatus
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.checkin.model.StatusColors
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import dev.icerock.moko.resources.compose.stringResource

/**
 * Editing panel for batch statuses. It shows at most ten of them in two columns of five, a colour
 * palette for the selected status, and a Done button. Statuses at index 10 and above are never
 * drawn.
 */
@Composable
private fun BatchCustomizeStatusContent(
    statusList: List<BatchStatus>,
    selectedItem: MutableState<BatchStatus>,
    onDeleteStatus: (Int) -> Unit,
    onUpdateStatus: (BatchStatus) -> Unit,
    onCreateStatus: () -> Unit,
    colorList: List<Color>,
    expanded: MutableState<Boolean>,
    onClose: () -> Unit
){
    // The size is fixed at 357 x 448 dp. The status area (265.93) and the palette band (136.35)
    // take 402.28 dp, which leaves about 45.72 dp for the Done row.
    Column(modifier = Modifier
        .width(357.dp)
        .height(448.dp)
        .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier.height(265.93.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment  = Alignment.CenterVertically
        ){
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(top = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                // The left column shows indices 0..4 and the right column shows 5..9. Changing one
                // range without the other would show a status twice or skip it.
                statusList.forEachIndexed { index, item ->
                    if(index in 0..4) {
                        Row(
                            modifier = Modifier.padding(start = 15.dp, top = 4.dp, end = 0.dp, bottom = 4.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The selected row is matched by id, not by position, so it stays
                            // highlighted when the list is reordered.
                            if (item.id == selectedItem.value.id) {
                                // Only the selected row offers delete and rename. The other rows
                                // can only be selected.
                                SelectedStatus(
                                    id = item.id,
                                    color = item.color,
                                    status = item.name,
                                    onDeleteStatusClicked = remember(onDeleteStatus) {
                                        { id ->
                                            deleteStatusFirst(
                                                onDeleteStatus,
                                                id
                                            )
                                        }
                                    })
                                { id, value ->
                                    updateStatusFirst(statusList, onUpdateStatus, selectedItem, id, value)
                                }
                            } else {
                                // This lambda is remembered without keys, so the same instance is
                                // kept across recompositions at this call site.
                                UnselectedStatus(
                                    id = item.id,
                                    color = item.color,
                                    status = item.name,
                                    onSelectClicked = remember { { id, color, status -> selectStatusFirst(selectedItem, id, color, status) } }) }
                        }
                    }
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(top = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                // Counted anew on every composition: the rows shown in this column
                var numItems by mutableStateOf(0)
                // The rows must be counted inside this loop, before the check below, because that
                // check reads the count.
                statusList.forEachIndexed { index, item ->
                    if(index in 5..9) {
                        numItems++
                        Row(
                            modifier = Modifier.padding(start = 10.dp, top = 4.dp, end = 0.dp, bottom = 4.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            if (item.id == selectedItem.value.id) {
                                SelectedStatus(
                                    id = item.id,
                                    color = item.color,
                                    status = item.name,
                                    onDeleteStatusClicked = remember(onDeleteStatus) {
                                        { id ->
                                            deleteStatusSecond(
                                                onDeleteStatus,
                                                id
                                            )
                                        }
                                    })
                                { id, value ->
                                    updateStatusSecond(statusList, onUpdateStatus, selectedItem, id, value)
                                }
                            } else {
                                UnselectedStatus(
                                    id = item.id,
                                    color = item.color,
                                    status = item.name,
                                    onSelectClicked = remember { { id, color, status -> selectStatusSecond(selectedItem, id, color, status) } }) }
                        }
                    }
                }
                // The create button appears only while the right column has fewer than five rows,
                // that is, while the list has fewer than ten statuses. For example, seven statuses
                // give two rows here, and the button sits under them. Ten or more statuses hide
                // it.
                if(numItems < 5) {
                    Row(
                        modifier = Modifier.padding(start = 10.dp, top = 4.dp, end = 0.dp, bottom = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ){
                        val buttonContent: @Composable (RowScope.() -> Unit) = {
                            Icon(
                                painterResource("feature_diagnostic/add_round.svg"),
                                contentDescription = null,
                                modifier = Modifier.height(16.dp).width(16.dp)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = stringResource(MR.strings.create_new_status),
                                fontSize = 14.sp,
                                fontStyle = FontStyle.Normal,
                                fontWeight = FontWeight.Normal
                            )
                        }
                        // This calls onCreateStatus only. Adding the status and refreshing
                        // statusList is left to the caller.
                        Button(
                            onClick = remember(onCreateStatus) { { onCreateStatus() } },
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color(0xFFF6F6F6),
                                contentColor = Color(0xFFF6F6F6)
                            ),
                            modifier = Modifier
                                .pointerHoverIcon(PointerIcon.Hand)
                                .width(156.dp)
                                .height(40.dp),
                            content = buttonContent
                        )
                    }
                }
            }
        }
        // This band uses the same light grey as the create button's background.
        Row(
            modifier = Modifier.height(136.35.dp).fillMaxWidth().background(Color(0xFFF6F6F6)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ){
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                Row(
                    modifier = Modifier.padding(start = 32.73.dp, top = 22.73.dp, end = 0.dp, bottom = 0.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The palette entries are split into rows by index: 0..8, 9..17 and 18..23,
                    // which is nine, nine and six swatches. Entries beyond index 23 are not shown.
                    StatusColors.values().forEachIndexed { index, color ->
                        if(index in 0..8) {
                            // A colour is disabled when another status already uses it. The
                            // selected status's own colour stays pickable even though it is in
                            // colorList, so reselecting it is allowed.
                            if (colorList.contains(color.value) && Color(selectedItem.value.color) != color.value) {
                                ColorItemPaletteDisabled(colors = color.value)
                            } else {
                                ColorItemPalette(
                                    color = selectedItem.value.color,
                                    colors = color.value,
                                    onColorPalettePickClicked = remember(onUpdateStatus, color) { { _ ->
                                        colorPickRow1(color, selectedItem, onUpdateStatus)
                                    } }
                                )
                            }
                        }
                    }
                }
                // This row and the next use a smaller top gap than the first row, so the three
                // swatch rows stay close together under the band's top padding.
                Row(
                    modifier = Modifier.padding(start = 32.73.dp, top = 7.58.dp, end = 0.dp, bottom = 0.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ){
                    StatusColors.values().forEachIndexed { index, color ->
                        if(index in 9..17) {
                            if (colorList.contains(color.value) && Color(selectedItem.value.color) != color.value) {
                                ColorItemPaletteDisabled(colors = color.value)
                            } else {
                                ColorItemPalette(
                                    color = selectedItem.value.color,
                                    colors = color.value,
                                    onColorPalettePickClicked = remember(onUpdateStatus, color) { { _ ->
                                        colorPickRow2(color, selectedItem, onUpdateStatus)
                                    } }
                                )
                            }
                        }
                    }
                }
                Row(
                    modifier = Modifier.padding(start = 32.73.dp, top = 7.58.dp, end = 0.dp, bottom = 0.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ){
                    StatusColors.values().forEachIndexed { index, color ->
                        if(index in 18..23) {
                            if (colorList.contains(color.value) && Color(selectedItem.value.color) != color.value) {
                                ColorItemPaletteDisabled(colors = color.value)
                            } else {
                                ColorItemPalette(
                                    color = selectedItem.value.color,
                                    colors = color.value,
                                    onColorPalettePickClicked = remember(onUpdateStatus, color) { { _ ->
                                        colorPickRow3(color, selectedItem, onUpdateStatus)
                                    } }
                                )
                            }
                        }
                    }
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Done collapses the panel before calling onClose. Whatever onClose does runs after
            // expanded is already false.
            NoBorderButton(
                text = stringResource(MR.strings.done),
                onClick = {
                    expanded.value = false
                    onClose()
                },
                colors = CustomColors(
                    fontColor = Color.White,
                    fontFamily = Roboto.light,
                    hoverColor = Color(0xFF0172CB),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 26.sp
                )
            ) } } }
