package com.ralrovio.checkin.base.user.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

// Content of the log-out entry in the user menu: a full-width row that tracks pointer hover
// and shows the centred "log out" label.
@Composable
private fun logOutRow(focused: MutableState<Boolean>, focusManager: FocusManager, textColor: Color) {
            // Hover is tracked on the full-width 40dp row, so the flag turns on anywhere across
            // the row, not only over the label.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .onPointerEvent(PointerEventType.Enter) {
                        // The caller owns this hover flag and passes it in as shared state; the
                        // row only writes it, true on enter and false on exit.
                        focused.value = true
                    }.onPointerEvent(PointerEventType.Exit) {
                        focused.value = false
                    }
                    .height(40.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The hand cursor shows only over the label column, not the whole row.
                    Column(
                        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).onKeyEvent { keyEvent ->
                            // Tab moves focus on to the next element
                            if (keyEvent.key == Key.Tab) {
                                focusManager.moveFocus(FocusDirection.Next)
                                // Returning true consumes the Tab event, so it is not handled a
                                // second time after focus has already moved.
                                true
                            } else {
                                // Any other key goes back unconsumed, so parents still get it.
                                false
                            }
                        },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // One line with ellipsis keeps a long translated label from growing the
                        // fixed-height row.
                        Text(
                            text = stringResource(MR.strings.base_log_out),
                            color = textColor,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.W500,
                            fontFamily = Roboto.bold,
                            lineHeight = 13.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
            }
}
