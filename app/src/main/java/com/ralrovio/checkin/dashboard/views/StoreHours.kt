/*
 * Draws a settings card for store hours that has a header and, in edit mode, a per-day editor with
 * Cancel and Update buttons. The caller owns all state except hover: edit mode, loading, the hours
 * list and whether saving is allowed. Edits never change the list here. Each row reports them
 * upward through onChange or the copy callbacks, and the caller passes the updated list back in.
 * The usual order is: the edit icon asks for edit mode, rows report edits, then either onSave or
 * Cancel ends the session.
 */
package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.StoreHoursConfiguration
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.checkin.server.model.organization.StoreHour
import dev.icerock.moko.resources.compose.stringResource

/**
 * The copy callbacks default to null, and then the copy actions inside each row do nothing, while
 * onChange and onSave are always required.
 */
@Composable
fun StoreHoursComposable(
    loading: Boolean,
    isEditMode: Boolean,
    allowUpdate: Boolean,
    storeHours: List<StoreHour>,
    setEditMode: (Boolean) -> Unit,
    onCopyHourDay: ((Boolean, Int, StoreHour) -> Unit)? = null,
    onCopyHourAll: ((Boolean, StoreHour) -> Unit)? = null,
    onChange: (StoreHour) -> Unit,
    onSave: () -> Unit
) {
    // remember keeps the hover flag across recompositions of this card only; it starts false
    // whenever the composable enters composition.
    val hoursDetailsHover = remember { mutableStateOf(false) }
    // The Enter and Exit pointer events set and clear the hover flag, and the only visible effect
    // is the border colour switching between the two greys/blue values below.
    Surface(
        modifier = Modifier.onPointerEvent(PointerEventType.Enter) {
            hoursDetailsHover.value = true
        }.onPointerEvent(PointerEventType.Exit) {
            hoursDetailsHover.value = false
        },
        shape = RoundedCornerShape(15.dp),
        color = Color.White,
        contentColor = Color.White,
        border = BorderStroke(
            1.dp,
            if (hoursDetailsHover.value) Color(0xFF626FF5) else Color(0xFFC1C1C1)
        )
    ) {
        // The fixed 872 dp width and the 111 dp minimum height keep the collapsed card (header
        // plus subtitle only) the same size in both modes.
        Column(
            modifier = Modifier
                .width(872.dp)
                .defaultMinSize(minHeight = 111.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.padding(start = 27.dp, top = 16.dp)
                ) {
                    Image(
                        painter = svgResource("icons/store-hours.svg"),
                        contentDescription = "",
                        modifier = Modifier.height(32.dp)
                    )
                }
                // The title column's width and start padding change with edit mode. In view mode
                // it gets 755 dp and a 15 dp inset. In edit mode the edit icon is gone, so it
                // widens by 15 dp to 770 dp and the inset drops to 4 dp.
                Column(
                    modifier = Modifier
                        .width(if (isEditMode) 770.dp else 755.dp)
                        .height(36.dp)
                        .padding(
                            start = if (isEditMode) 4.dp else 15.dp,
                            top = 12.dp
                        ),
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(
                        text = stringResource(MR.strings.settings_account_store_hours),
                        color = Color(0xFF000000),
                        fontSize = 20.sp,
                        fontStyle = FontStyle.Normal,
                        fontWeight = FontWeight(400),
                        fontFamily = Roboto.regular,
                        letterSpacing = (-0.1).sp,
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // In edit mode this column stays empty and keeps only its padding, so the row
                // still spaces the icon and title the same way.
                Column(
                    modifier = Modifier.padding(
                        top = 14.dp,
                        end = 23.dp
                    )
                ) {
                    // Clicking the icon only asks the caller for edit mode; the editor below
                    // appears only after the caller passes isEditMode back as true.
                    if (!isEditMode) {
                        IconButtonUI(
                            onClick = { setEditMode(true) },
                            iconPath = "icons/edit-icon.svg",
                            hoverIconPath = "icons/edit-icon-hover.svg",
                            size = 32.dp
                        )
                    }
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 72.dp,
                        top = 5.dp
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(MR.strings.settings_account_store_hours_sub),
                    color = Color(0xFF767676),
                    fontSize = 17.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.regular,
                    letterSpacing = (-0.1).sp,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The editor exists only in edit mode. While loading is true the spinner replaces both
            // the rows and the buttons, so Update cannot be pressed until loading finishes.
            if (isEditMode) {
                if (loading) {
                    Row(
                        modifier = Modifier.padding(start = 60.dp, top = 25.dp, bottom = 25.dp)
                            .width(700.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        LoadingComposableUI()
                    }
                } else {
                    Row(
                        modifier = Modifier.padding(start = 60.dp, top = 25.dp).width(700.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column() {
                            // sortedBy builds a sorted copy, so rows show in ascending day order
                            // whatever order the caller's list has. The sort is stable, so two
                            // entries with the same day both render in their original order. An
                            // empty list renders no rows, but the buttons below still appear.
                            for (obj in storeHours.sortedBy { it.day }) {
                                // Each row gets plain forwarding lambdas. The copy lambdas use
                                // ?.invoke, so a null callback swallows the action instead of
                                // failing.
                                StoreHoursConfiguration(
                                    obj,
                                    { x -> onChange(x) },
                                    { value, day, storeHour -> onCopyHourDay?.invoke(value, day, storeHour) },
                                    { value, hour -> onCopyHourAll?.invoke(value, hour) }
                                )
                            }
                        }
                    }
                    Row(
                        modifier = Modifier.padding(
                            start = 140.dp,
                            top = 12.dp,
                            bottom = 26.dp
                        ).width(700.dp),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column {
                            // Cancel only calls setEditMode(false). It neither calls onSave nor
                            // restores any hours, so edits already sent through onChange stay in
                            // the caller's state unless the caller discards them.
                            NoBorderButton(
                                text = stringResource(MR.strings.settings_account_store_cancel),
                                onClick = { setEditMode(false) },
                                customColors = CustomColors(
                                    textColor = Color(0xFFFFFFFF),
                                    background = Color(0xFF434343),
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.W500,
                                    lineHeight = 24.sp
                                ),
                                contentPadding = PaddingValues(0.dp)
                            )
                        }
                        Column(
                            modifier = Modifier.padding(start = 20.dp)
                        ) {
                            // Update calls onSave and is disabled whenever allowUpdate is false.
                            // It does not leave edit mode itself, so closing the editor after
                            // saving is up to the caller.
                            ThemeButton(
                                onClick = { onSave() },
                                text = stringResource(MR.strings.settings_account_store_update),
                                enabled = allowUpdate,
                                height = 40.dp
                            )
                        }
                    }
                }
            }
        }
    }
}
