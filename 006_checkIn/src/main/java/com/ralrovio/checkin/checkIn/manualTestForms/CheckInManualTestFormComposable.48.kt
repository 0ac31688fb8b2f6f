package com.ralrovio.checkin.checkIn.manualTestForms

import android.widget.Toast
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.withSave
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.R

/**
 * Shows a stored dash-separated pattern such as "1-5-9" as a gray line over a 3x3 grid, and keeps
 * the set of grid cells the pointer is over in hovers.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun PatternCodeComposable(
    event: EventsEntity?,
    devicePassword: String,
    onSuccess: () -> Unit = {}
) {

    // The flag is remembered, so the guide toast appears once when the composable enters
    // composition and not again on recomposition.
    val guideToast = remember { mutableStateOf(true) }
    if (guideToast.value) {
        Toast.makeText(
            LocalContext.current,
            LocalContext.current.resources.getString(R.string.pattern_guide),
            Toast.LENGTH_SHORT
        ).show()
        // Cleared straight after show() so the next recomposition skips the block.
        guideToast.value = false
    }

    val hovers = remember { mutableStateListOf<Int>() }
    // Remembered so the same Path object is kept across recompositions; the Canvas lambda below
    // adds its points to this instance.
    val path = remember { Path() }
    val pathColor = Color.Gray

    Box(modifier = Modifier.fillMaxSize()) {
        // Draws the stored pattern: the dashed digits 1..9 are the cells of a 3x3 grid, row by row
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawIntoCanvas { canvas ->
                canvas.withSave {
                    // Each token is one cell number. Tokens that are not whole numbers, or fall
                    // outside 1..9, match no branch and are skipped. Only a valid token at index 0
                    // issues moveTo, so the line starts at that cell.
                    devicePassword.split("-").forEachIndexed { index, item ->
                        when (item.toIntOrNull()) {
                            1 -> {
                                if (index == 0) {
                                    // Columns sit at width/4 - 3dp, width/2 and width - width/4 +
                                    // 3dp. With width 400px and 3dp = 3px, that gives x = 97, 200
                                    // and 303.
                                    path.moveTo(
                                        size.width / 4 - 3.dp.toPx(),
                                        size.width / 4 - 3.dp.toPx()
                                    )
                                }
                                // lineTo runs for the first point too, right after its moveTo.
                                // This adds a zero-length segment.
                                path.lineTo(
                                    size.width / 4 - 3.dp.toPx(),
                                    size.width / 4 - 3.dp.toPx()
                                )
                            }

                            2 -> {
                                if (index == 0) {
                                    path.moveTo(
                                        size.width / 2,
                                        size.width / 4 - 3.dp.toPx()
                                    )
                                }
                                path.lineTo(
                                    size.width / 2,
                                    size.width / 4 - 3.dp.toPx()
                                )
                            }

                            3 -> {
                                if (index == 0) {
                                    path.moveTo(
                                        size.width - size.width / 4 + 3.dp.toPx(),
                                        size.width / 4 - 3.dp.toPx()
                                    )
                                }
                                path.lineTo(
                                    size.width - size.width / 4 + 3.dp.toPx(),
                                    size.width / 4 - 3.dp.toPx()
                                )
                            }

                            4 -> {
                                if (index == 0) {
                                    // The middle row uses height/2, while the top and bottom rows
                                    // take their y from the width. The three rows are evenly
                                    // spaced only when the canvas is square.
                                    path.moveTo(
                                        size.width / 4 - 3.dp.toPx(),
                                        size.height / 2
                                    )
                                }
                                path.lineTo(
                                    size.width / 4 - 3.dp.toPx(),
                                    size.height / 2
                                )
                            }

                            5 -> {
                                if (index == 0) {
                                    path.moveTo(size.width / 2, size.height / 2)
                                }
                                path.lineTo(size.width / 2, size.height / 2)
                            }

                            6 -> {
                                if (index == 0) {
                                    path.moveTo(
                                        size.width - size.width / 4 + 3.dp.toPx(),
                                        size.height / 2
                                    )
                                }
                                path.lineTo(
                                    size.width - size.width / 4 + 3.dp.toPx(),
                                    size.height / 2
                                )
                            }

                            7 -> {
                                if (index == 0) {
                                    path.moveTo(
                                        size.width / 4 - 3.dp.toPx(),
                                        size.width - size.width / 4 + 3.dp.toPx()
                                    )
                                }
                                path.lineTo(
                                    size.width / 4 - 3.dp.toPx(),
                                    size.width - size.width / 4 + 3.dp.toPx()
                                )
                            }

                            8 -> {
                                if (index == 0) {
                                    path.moveTo(
                                        size.width / 2,
                                        size.width - size.width / 4 + 3.dp.toPx()
                                    )
                                }
                                path.lineTo(
                                    size.width / 2,
                                    size.width - size.width / 4 + 3.dp.toPx()
                                )
                            }

                            9 -> {
                                if (index == 0) {
                                    path.moveTo(
                                        size.width - size.width / 4 + 3.dp.toPx(),
                                        size.width - size.width / 4 + 3.dp.toPx()
                                    )
                                }
                                path.lineTo(
                                    size.width - size.width / 4 + 3.dp.toPx(),
                                    size.width - size.width / 4 + 3.dp.toPx()
                                )
                            }
                        }
                    }
                    // The stroke width is 5 raw pixels, not dp, so the line looks thinner on
                    // denser screens.
                    drawPath(
                        path = path,
                        color = pathColor,
                        alpha = 1f,
                        style = Stroke(width = 5f)
                    )
                }
            }
        }
        // Declared after the Canvas inside the Box, so the grid sits on top of the drawing and
        // receives the pointer events.
        Column(modifier = Modifier.fillMaxSize()) {
            (0 until 3).forEach { row ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) {
                    (1..3).forEach { column ->
                        val number = row * 3 + column
                        // Tracks which grid cells the pointer is currently over
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .onPointerEvent(PointerEventType.Enter) {
                                    // The check keeps each cell number in hovers at most once,
                                    // even if Enter fires again.
                                    if (!hovers.contains(number)) {
                                        hovers.add(number)
                                    }
                                }
                                .onPointerEvent(PointerEventType.Exit) {
                                    if (hovers.contains(number)) {
                                        // Passing an Int to remove on a MutableList<Int> removes
                                        // that value, not the item at that index.
                                        hovers.remove(number)
                                    }
                                }
                        )
                    }
                }
            }
        }
    }

}
