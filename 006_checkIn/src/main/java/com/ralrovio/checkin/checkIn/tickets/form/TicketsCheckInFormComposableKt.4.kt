package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.dp

// Private helpers that draw the pattern path over the dot grid and add or remove a dot from the
// hovered set on pointer events.
private fun DrawScope.drawPatternPath(
    devicePassword: String,
    path: Path,
    pathColor: Color,
) {
    // Restore runs in finally, so this save stays balanced even if drawing throws.
    drawContext.canvas.save()
    try {
        // Tokens are split on "-" and read as dot numbers 1 to 9. A token that is not a number, or
        // is outside 1..9, matches no branch and adds nothing to the path. An empty string yields
        // one empty token and draws nothing.
        devicePassword.split("-").forEachIndexed { index, item ->
            when (item.toIntOrNull()) {
                1 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //
                    if (index == 0) {
                        // The start point is set only when the first token is a valid dot. If that
                        // token is skipped, the first lineTo starts from the path's current point
                        // instead.
                        path.moveTo(
                            size.width / 4f - 3.dp.toPx(),
                            size.width / 4f - 3.dp.toPx(),
                        )
                    }

                    // Columns sit at width / 4 − 3dp, width / 2 and width − width / 4 + 3dp. With
                    // width 300px and 3dp = 6px, that gives x = 69, 150 and 231.
                    path.lineTo(
                        size.width / 4f - 3.dp.toPx(),
                        size.width / 4f - 3.dp.toPx(),
                    )
                }
                2 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //
                    if (index == 0) {
                        path.moveTo(
                            size.width / 2f,
                            size.width / 4f - 3.dp.toPx(),
                        )
                    }

                    path.lineTo(size.width / 2f, size.width / 4f - 3.dp.toPx())
                }
                3 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //
                    if (index == 0) {
                        path.moveTo(
                            size.width - size.width / 4f + 3.dp.toPx(),
                            size.width / 4f - 3.dp.toPx(),
                        )
                    }
                    path.lineTo(
                        size.width - size.width / 4f + 3.dp.toPx(),
                        size.width / 4f - 3.dp.toPx(),
                    )
                }
                4 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //
                    if (index == 0) {
                        path.moveTo(
                            size.width / 4f - 3.dp.toPx(),
                            size.height / 2f,
                        )
                    }
                    path.lineTo(
                        size.width / 4f - 3.dp.toPx(),
                        size.height / 2f,
                    )
                }
                5 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //

                    if (index == 0) {
                        path.moveTo(
                            size.width / 2f,
                            size.height / 2f,
                        )
                    }
                    path.lineTo(size.width / 2f, size.height / 2f)
                }
                6 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //

                    if (index == 0) {
                        path.moveTo(
                            size.width - size.width / 4f + 3.dp.toPx(),
                            size.height / 2f,
                        )
                    }
                    path.lineTo(
                        size.width - size.width / 4f + 3.dp.toPx(),
                        size.height / 2f,
                    )
                }
                7 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //

                    if (index == 0) {
                        // Top and bottom rows take y from width, while the middle row uses height
                        // / 2. The dots form an even grid only on a square canvas.
                        path.moveTo(
                            size.width / 4f - 3.dp.toPx(),
                            size.width - size.width / 4f + 3.dp.toPx(),
                        )
                    }
                    path.lineTo(
                        size.width / 4f - 3.dp.toPx(),
                        size.width - size.width / 4f + 3.dp.toPx(),
                    )
                }
                8 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //

                    if (index == 0) {
                        path.moveTo(
                            size.width / 2f,
                            size.width - size.width / 4f + 3.dp.toPx(),
                        )
                    }
                    path.lineTo(
                        size.width / 2f,
                        size.width - size.width / 4f + 3.dp.toPx(),
                    )
                }
                9 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //

                    if (index == 0) {
                        path.moveTo(
                            size.width - size.width / 4f + 3.dp.toPx(),
                            size.width - size.width / 4f + 3.dp.toPx(),
                        )
                    }

                    path.lineTo(
                        size.width - size.width / 4f + 3.dp.toPx(),
                        size.width - size.width / 4f + 3.dp.toPx(),
                    )
                }
            }
        }
        // Stroke width 5f is in pixels, not dp, so the drawn line looks thinner on denser screens.
        drawPath(
            path,
            color = pathColor,
            alpha = 1f,
            style = Stroke(
                width = 5.0f,
            ),
        )
    } finally {
        drawContext.canvas.restore()
    }
}

private fun SnapshotStateList<Int>.addPatternHover(
    number: Int,
    awaitPointerEventScope: AwaitPointerEventScope,
    event: PointerEvent
) {
    // Each dot is kept at most once, in the order it was first hovered.
    if (contains(number).not()) {
        add(number)
    }
}

private fun SnapshotStateList<Int>.removePatternHover(
    number: Int,
    awaitPointerEventScope: AwaitPointerEventScope,
    event: PointerEvent
) {
    // Because add never stores a duplicate, this removes the only entry for the dot.
    if (contains(number)) {
        remove(number)
    }
}
