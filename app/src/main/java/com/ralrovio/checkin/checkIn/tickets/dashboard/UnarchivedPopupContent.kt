/*
 * Renders the body of a confirmation popup about restoring an archived ticket: a centered column
 * with a bell icon, a heading, an explanatory line and a cancel and a restore button. The three
 * MutableState holders come from the caller and are passed unchanged into both button actions, so
 * the caller and the actions work on the same state. Only the restore action also receives the
 * callback that takes an id and a status.
 */
package com.ralrovio.checkin.checkIn.tickets.dashboard

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.checkin.CheckinTicketStatus
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors

import dev.icerock.moko.resources.compose.stringResource

/**
 * Keeps only references. The modal flag, the selected status and the selected id are owned by
 * whoever builds the instance, and this class never reads or writes them itself.
 */
internal class UnarchivedPopupContent(
    private val onUnarchived: (Int, CheckinTicketStatus) -> Unit,
    private val showUnarchivedModal: MutableState<Boolean>,
    private val selectedStatus: MutableState<CheckinTicketStatus>,
    private val selectedId: MutableState<Int>,
) {
    /**
     * The operator modifier lets a caller use an instance as a composable function, writing
     * content(scope) inside the popup's column.
     */
    @Composable
    operator fun invoke(popupScope: ColumnScope) {
        // fillMaxSize together with centered arrangement and alignment places the whole block in
        // the middle of the space the popup provides.
        Column(
            modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Row(
                modifier = Modifier.padding(bottom = 13.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The empty content description gives the icon no spoken label. The height is
                // fixed at 40.dp and FillHeight sets the width from the image's aspect ratio.
                Image(
                    svgResource("icons/bell-ring-hover.svg"),
                    "",
                    contentScale = ContentScale.FillHeight,
                    modifier = Modifier.height(40.dp)
                )
            }

            // Padding of 30.dp on each side keeps the centered, wrapping heading away from the
            // popup's edges.
            Text(
                text = stringResource(MR.strings.archive_notifications_will_enabled),
                color = Color(0xFF434343),
                fontSize = 19.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.W500,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(start = 30.dp, end = 30.dp, top = 5.dp, bottom = 5.dp)
            )

            // This row uses the same 30.dp side padding as the heading, so both text blocks wrap
            // at the same width.
            Row(
                modifier = Modifier.padding(start = 30.dp, end = 30.dp, bottom = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(MR.strings.archive_once_restored),
                    color = Color(0xFF777777),
                    fontSize = 15.sp,
                    fontFamily = Roboto.regular,
                    fontWeight = FontWeight.W400,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(5.dp)
                )
            }

            // Each button is 170.dp wide, and this row adds 5.dp on each side. The row therefore
            // needs 170 + 170 + 10 = 350.dp of width.
            Row(
                modifier = Modifier.padding(5.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {

                BorderButton(
                    text = stringResource(MR.strings.archive_cancel),
                    onClick = remember {
                        // remember has no keys here, so the cancel action is built once for this
                        // composition slot. It keeps the state holders it received first, even if
                        // a later call passes different holders.
                        CancelUnarchiveAction(
                            showUnarchivedModal,
                            selectedStatus,
                            selectedId
                        )
                    },
                    customColors = CustomColors(
                        fontSize = 17.sp,
                        fontFamily = Roboto.regular,
                        background = Color.White,
                        textColor = Color(0xFF434343),
                        lineHeight = 26.sp,
                    ),
                    cornerRadius = 10.dp,
                    modifier = Modifier.width(170.dp).height(50.dp).padding(5.dp)
                )

                BorderButton(
                    text = stringResource(MR.strings.archive_restore),
                    onClick = remember(onUnarchived) {
                        // Keyed only on onUnarchived: a new callback instance makes remember
                        // rebuild the restore action. Changing the state holders alone does not
                        // cause a rebuild.
                        RestoreUnarchiveAction(
                            showUnarchivedModal,
                            selectedStatus,
                            selectedId,
                            onUnarchived
                        )
                    },
                    customColors = CustomColors(
                        fontSize = 17.sp,
                        fontFamily = Roboto.regular,
                        background = Color.White,
                        textColor = Color(0xFF434343),
                        lineHeight = 26.sp,
                    ),
                    cornerRadius = 10.dp,
                    modifier = Modifier.width(170.dp).height(50.dp).padding(5.dp)
                )

            }
        }
    }
}
