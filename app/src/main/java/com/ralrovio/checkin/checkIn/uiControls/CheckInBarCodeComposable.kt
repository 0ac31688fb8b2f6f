/*
 * Renders a check-in ID beside its barcode image as a fixed-size white card, and gives a
 * placeholder to show in its place. The outer row sets the card size, a rounded surface fills it,
 * and an inner row puts a right-aligned column (label above the clickable ID row) before the
 * barcode image. The raw checkInId goes to the clipboard and to onClick, and only the on-screen
 * text is reformatted. Whether onClick is null decides the ID's color, underline and hover
 * pointer, so a card without it shows as plain text.
 */
package com.ralrovio.checkin.checkIn.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.SkeletonComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.setTextSafely
import dev.icerock.moko.resources.compose.stringResource

/**
 * Shows the check-in ID with a copy button and the barcode image, inside a fixed 310 by 66 dp
 * white card.
 */
@Composable
fun checkInBarCodeComposable(
    checkInId: String,
    value: ImageBitmap,
    onCopyId: (() -> Unit)? = null,
    onClick: ((String) -> Unit)? = null
) {
    // A single interaction source is reused by the clickable row below. It is passed with a null
    // indication, so clicks on the ID row draw no ripple.
    val interaction = remember { MutableInteractionSource() }

    // The size stays 310 by 66 dp whatever the ID length or bitmap size, and the inner row's
    // fillMaxSize makes the surface and its content take all of that area.
    Row(modifier = Modifier.width(310.dp).height(66.dp).background(Color.White),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // RoundedCornerShape(25) is a percentage of the shorter side, so on the 66 dp high card
        // each corner has a radius of 25% of 66 = 16.5 dp. The white contentColor only sets the
        // default for children, and both Texts below set their own colors.
        Surface(
            shape = RoundedCornerShape(25),
            color = Color.White,
            contentColor = Color.White,
            modifier = Modifier.background(Color.White)
        ) {
            // End arrangement pushes the ID column and the barcode to the right edge of the card.
            Row(
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxSize().background(Color.White).padding(5.dp),
            ) {
                // End alignment right-aligns the label and the ID row, so their right edges line
                // up next to the barcode.
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.End,
                ) {
                    // The 20 dp end padding matches the ID row's padding below, which keeps the
                    // label's right edge aligned with the ID text.
                    Row(modifier = Modifier.padding(end = 20.dp)) {
                        Text(
                            text = stringResource(MR.strings.checkins_testing_checkin_number),
                            color = Color(0xFF777777),
                            fontSize = 14.sp,
                            fontWeight = FontWeight(500),
                            fontFamily = Roboto.regular,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // This row is clickable even when onClick is null. In that case a click does
                    // nothing, and the pointer stays the default arrow instead of a hand.
                    Row(horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.pointerHoverIcon(if (onClick != null) PointerIcon.Hand else PointerIcon.Default)
                            .padding(end = 20.dp)
                            .clickable(interaction, null) {
                                // The unmodified checkInId is passed, not the '#'-prefixed
                                // uppercase text on screen.
                                onClick?.invoke(checkInId)
                            }
                    ) {
                        // The clipboard manager is read during composition and captured by the
                        // copy action below.
                        val clipboardManager = LocalClipboardManager.current
                        // Remembered so the flag survives recomposition of this row. It is reset
                        // only by the Exit handler.
                        val isHover = remember { mutableStateOf(false) }

                        // The Enter and Exit handlers cover the whole 40 dp box, which is wider
                        // than the 24 dp icon inside it, so the flag changes before the pointer
                        // reaches the icon.
                        Column(modifier = Modifier.size(40.dp)
                            .onPointerEvent(PointerEventType.Enter) {
                                isHover.value = true
                            }.onPointerEvent(PointerEventType.Exit) {
                                isHover.value = false
                            },
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start) {
                            // The ID is written to the clipboard before onCopyId is called, so a
                            // callback that reads the clipboard already finds the ID there. With a
                            // null onCopyId the copy still happens and nothing else is called.
                            IconButtonUI(
                                action = {
                                    clipboardManager.setTextSafely(AnnotatedString(checkInId))
                                    onCopyId?.let {
                                        // The callback gets no arguments, so a caller that needs
                                        // the ID must capture it itself.
                                        it()
                                    }
                                },
                                icon = "icons/copy-icon.svg",
                                hoverIcon = "icons/copy-icon-hover.svg",
                                enabled = true,
                                iconWidth = 24.dp,
                                showTooltip = true,
                                tooltipText = stringResource(MR.strings.checkins_detail_copy_clipboard),
                                tooltipColor = Color(0xFFF9F9F9)
                            )
                        }
                        // For example, an ID "ab12cd" is shown as "#AB12CD" in blue with an
                        // underline when onClick is set, and in dark gray without an underline
                        // when it is null.
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start) {
                                // The display form adds a '#' prefix and uppercases the ID. It is
                                // never passed back to onClick or copied.
                                Text(
                                    text = "#${checkInId.uppercase()}",
                                    color = if (onClick != null) Color(0xFF3887FE) else Color(0xFF434343),
                                    fontSize = 26.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = Roboto.bold,
                                    textDecoration = if (onClick != null) TextDecoration.Underline else TextDecoration.None,
                                    overflow = TextOverflow.Ellipsis
                                )
                        }
                    }
                }
                // The 10 dp end padding keeps the barcode off the card's right edge. Vertically
                // the image has at most 66 − 2 × 5 = 56 dp, because the inner row pads 5 dp on
                // each side.
                Column(modifier = Modifier.padding(end = 10.dp)) {
                    // Fit scales the bitmap to fit the available space without changing its aspect
                    // ratio.
                    Image(
                        value,
                        "",
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }


    }
}

/**
 * Placeholder shown in place of the barcode card; it passes no content to SkeletonComposable.
 */
@Composable
fun CheckInBarCodeSkeleton() {
    // It takes no parameters, so it can be composed before any ID or bitmap exists.
    SkeletonComposable {

    }
}
