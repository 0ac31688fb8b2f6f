package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent

// Lays out the nine-point pattern grid and handles the hover, selection and drawing
// of its points and connecting path.
@Composable
fun PatternCodeComposable(devicePassword: String, inputMode: Boolean, onChange: (String) -> Unit) {
    // Selected point ids, filled from devicePassword below rather than by clicks. remember keeps
    // the same list across recompositions.
    val points = remember { mutableStateListOf<Int>() }
    // Ids currently under the pointer, kept up to date by the Enter and Exit handlers. Only the
    // colour choice reads it.
    val hovers = remember { mutableStateListOf<Int>() }
    // Not remembered: each composition gets a new Path, which is filled during drawing.
    val path = Path()
    // Opaque ARGB colours for the three point states and for the path.
    val hoverColor = Color(0xFFEBEDFF)
    val selectedColor = Color(0xFF818CF7)
    val noHoverColor = Color(0xFFEFEFEF)
    val textHoverColor = Color(0xFF626FF5)
    val textSelectedColor = Color(0xFFFFFFFF)
    val textNoHoverColor = Color(0xFF434343)
    val pathColor = Color(0xFF818CF7)

    // An empty password clears the selection. Otherwise tokens are only ever added, and points is
    // emptied only in this branch.
    if(devicePassword.isEmpty()) {
        points.clear()
    }
    else{
        // Runs on every recomposition. Non-integer tokens are skipped and a point already present
        // is not added again. For example, "3-x-3-7" selects 3 and 7, in first-seen order.
        devicePassword.split("-").forEach { temp ->
            temp.toIntOrNull()?.let { point ->
                if (!points.contains(point))
                    points.add(point)
            }
        }
    }

    // Reads devicePassword directly rather than the points state list. The path is therefore
    // rebuilt from the string on every draw.
    fun drawPatternPath(canvas: DrawScope) {
        // The Path is created anew on each composition but may be drawn several times. Resetting
        // it first keeps segments from an earlier draw out of this one. After the reset the pen
        // starts at (0f, 0f), so the first lineTo runs from the canvas's top-left corner.
        path.reset()
        // Holds the value set by the branch that matched for the latest token, and is never reset
        // between tokens. A token whose branch finds no match therefore reuses the previous
        // token's value in the move below. It stays 0 only while no token has matched yet.
        var lastPoint = 0
        // The points of the pattern, taken from the password itself
        val points = devicePassword.split("-").mapNotNull { it.toIntOrNull() }

        // Tokens are matched against the local points list. That list shadows the state list,
        // keeps password order and duplicates, and drops tokens that are not integers. Matching
        // uses contains on the whole list, so the segment drawn for a token depends on which
        // points occur anywhere in the password, not on the token that follows it.
        if(devicePassword.isNotEmpty()) {
            devicePassword.split("-").forEach { tempp ->
                tempp.toIntOrNull()?.let { temp ->
                    when (temp) {
                        // Example for "1-3": token 1 finds no 2 but finds 3, so a segment ends at
                        // (80f, 40f) and lastPoint becomes 3. Token 3 then finds none of 6, 9, 2,
                        // 5, 8, 7 or 4, adds no segment and keeps lastPoint at 3.
                        1 -> {
                            // Candidates are tried in a fixed order, here 2, 3, 6 and then 9. Only
                            // the first one present adds a segment, and the rest are skipped.
                            val isNextPoint = points.contains(2)
                            if(isNextPoint){
                                path.lineTo(40f, 40f)
                                lastPoint = 1
                            }
                            else{
                                val isNextNextPoint = points.contains(3)
                                if(isNextNextPoint){
                                    path.lineTo(80f, 40f)
                                    lastPoint = 3
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(6)
                                    if(isNextNextNextPoint){
                                        path.lineTo(40f, 80f)
                                        lastPoint = 6
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(9)
                                        if(isNextNextNextNextPoint) {
                                            path.lineTo(80f, 80f)
                                            lastPoint = 9
                                        }
                                    }
                                }
                            }
                        }
                        // For token 2 the order is 3, 4, 5, 6, 7, 8 and then 9. When several are
                        // present, only the earliest in this order counts.
                        2 -> {
                            val isNextPoint = points.contains(3)
                            if(isNextPoint){
                                path.lineTo(80f, 40f)
                                lastPoint = 3
                            }
                            else{
                                val isNextNextPoint = points.contains(4)
                                if(isNextNextPoint){
                                    path.lineTo(0f, 40f)
                                    lastPoint = 4
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(5)
                                    if(isNextNextNextPoint){
                                        path.lineTo(40f, 40f)
                                        lastPoint = 5
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(6)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(0f, 80f)
                                            lastPoint = 6
                                        }
                                        else {
                                            val isNextNextNextNextNextPoint = points.contains(7)
                                            if (isNextNextNextNextNextPoint) {
                                                path.lineTo(40f, 80f)
                                                lastPoint = 7
                                            } else {
                                                val isNextNextNextNextNextNextPoint =
                                                    points.contains(8)
                                                if (isNextNextNextNextNextNextPoint) {
                                                    path.lineTo(0f, 80f)
                                                    lastPoint = 8
                                                } else {
                                                    val isNextNextNextNextNextNextNextPoint =
                                                        points.contains(9)
                                                    if (isNextNextNextNextNextNextNextPoint) {
                                                        path.lineTo(80f, 80f)
                                                        lastPoint = 9
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                        3 -> {
                            val isNextPoint = points.contains(6)
                            if(isNextPoint){
                                path.lineTo(0f, 80f)
                                lastPoint = 6
                            }
                            else{
                                val isNextNextPoint = points.contains(9)
                                if(isNextNextPoint){
                                    path.lineTo(80f, 80f)
                                    lastPoint = 9
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(2)
                                    if(isNextNextNextPoint){
                                        path.lineTo(40f, 40f)
                                        lastPoint = 2
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(5)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(40f, 40f)
                                            lastPoint = 5
                                        }
                                        else {
                                            val isNextNextNextNextNextPoint = points.contains(8)
                                            if (isNextNextNextNextNextPoint) {
                                                path.lineTo(0f, 80f)
                                                lastPoint = 8
                                            } else {
                                                val isNextNextNextNextNextNextPoint =
                                                    points.contains(7)
                                                if (isNextNextNextNextNextNextPoint) {
                                                    path.lineTo(40f, 80f)
                                                    lastPoint = 7
                                                } else {
                                                    val isNextNextNextNextNextNextNextPoint =
                                                        points.contains(4)
                                                    if (isNextNextNextNextNextNextNextPoint) {
                                                        path.lineTo(0f, 40f)
                                                        lastPoint = 4
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                        4 -> {
                            val isNextPoint = points.contains(5)
                            if(isNextPoint){
                                path.lineTo(40f, 40f)
                                lastPoint = 5
                            }
                            else{
                                val isNextNextPoint = points.contains(6)
                                if(isNextNextPoint){
                                    path.lineTo(0f, 80f)
                                    lastPoint = 6
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(7)
                                    if(isNextNextNextPoint){
                                        path.lineTo(40f, 80f)
                                        lastPoint = 7
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(8)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(0f, 80f)
                                            lastPoint = 8
                                        }
                                        else {
                                            val isNextNextNextNextNextPoint = points.contains(9)
                                            if (isNextNextNextNextNextPoint) {
                                                path.lineTo(80f, 80f)
                                                lastPoint = 9
                                            } else {
                                                val isNextNextNextNextNextNextPoint =
                                                    points.contains(2)
                                                if (isNextNextNextNextNextNextPoint) {
                                                    path.lineTo(40f, 40f)
                                                    lastPoint = 2
                                                } else {
                                                    val isNextNextNextNextNextNextNextPoint =
                                                        points.contains(3)
                                                    if (isNextNextNextNextNextNextNextPoint) {
                                                        path.lineTo(80f, 40f)
                                                        lastPoint = 3
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                        5 -> {
                            val isNextPoint = points.contains(2)
                            if(isNextPoint){
                                path.lineTo(40f, 40f)
                                lastPoint = 2
                            }
                            else{
                                val isNextNextPoint = points.contains(8)
                                if(isNextNextPoint){
                                    path.lineTo(0f, 80f)
                                    lastPoint = 8
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(4)
                                    if(isNextNextNextPoint){
                                        path.lineTo(0f, 40f)
                                        lastPoint = 4
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(6)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(0f, 80f)
                                            lastPoint = 6
                                        }
                                        else {
                                            val isNextNextNextNextNextPoint = points.contains(3)
                                            if (isNextNextNextNextNextPoint) {
                                                path.lineTo(80f, 40f)
                                                lastPoint = 3
                                            } else {
                                                val isNextNextNextNextNextNextPoint =
                                                    points.contains(9)
                                                if (isNextNextNextNextNextNextPoint) {
                                                    path.lineTo(80f, 80f)
                                                    lastPoint = 9
                                                } else {
                                                    val isNextNextNextNextNextNextNextPoint =
                                                        points.contains(7)
                                                    if (isNextNextNextNextNextNextNextPoint) {
                                                        path.lineTo(40f, 80f)
                                                        lastPoint = 7
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Token 6 tries eight candidates, starting with 1 and ending with 3.
                        // Nothing is added only when the password holds no other point from 1 to
                        // 9.
                        6 -> {
                            val isNextPoint = points.contains(1)
                            if(isNextPoint){
                                path.lineTo(40f, 40f)
                                lastPoint = 1
                            }
                            else{
                                val isNextNextPoint = points.contains(4)
                                if(isNextNextPoint){
                                    path.lineTo(0f, 40f)
                                    lastPoint = 4
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(7)
                                    if(isNextNextNextPoint){
                                        path.lineTo(40f, 80f)
                                        lastPoint = 7
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(2)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(40f, 40f)
                                            lastPoint = 2
                                        }
                                        else{
                                            val isNextNextNextNextNextPoint = points.contains(5)
                                            if(isNextNextNextNextNextPoint){
                                                path.lineTo(40f, 40f)
                                                lastPoint = 5
                                            }
                                            else{
                                                val isNextNextNextNextNextNextPoint = points.contains(8)
                                                if(isNextNextNextNextNextNextPoint){
                                                    path.lineTo(0f, 80f)
                                                    lastPoint = 8
                                                }
                                                else{
                                                    val isNextNextNextNextNextNextNextPoint = points.contains(9)
                                                    if(isNextNextNextNextNextNextNextPoint){
                                                        path.lineTo(80f, 80f)
                                                        lastPoint = 9
                                                    }
                                                    else{
                                                        val isNextNextNextNextNextNextNextNextPoint = points.contains(3)
                                                        if(isNextNextNextNextNextNextNextNextPoint){
                                                            path.lineTo(80f, 40f)
                                                            lastPoint = 3
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        7 -> {
                            val isNextPoint = points.contains(8)
                            if(isNextPoint){
                                path.lineTo(0f, 80f)
                                lastPoint = 8
                            }
                            else{
                                val isNextNextPoint = points.contains(9)
                                if(isNextNextPoint){
                                    path.lineTo(80f, 80f)
                                    lastPoint = 9
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(4)
                                    if(isNextNextNextPoint){
                                        path.lineTo(0f, 40f)
                                        lastPoint = 4
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(5)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(40f, 40f)
                                            lastPoint = 5
                                        }
                                        else{
                                            val isNextNextNextNextNextPoint = points.contains(2)
                                            if(isNextNextNextNextNextPoint){
                                                path.lineTo(40f, 40f)
                                                lastPoint = 2
                                            }
                                            else{
                                                val isNextNextNextNextNextNextPoint = points.contains(1)
                                                if(isNextNextNextNextNextNextPoint){
                                                    path.lineTo(40f, 40f)
                                                    lastPoint = 1
                                                }
                                                else{
                                                    val isNextNextNextNextNextNextNextPoint = points.contains(6)
                                                    if(isNextNextNextNextNextNextNextPoint){
                                                        path.lineTo(0f, 80f)
                                                        lastPoint = 6
                                                    }
                                                    else{
                                                        val isNextNextNextNextNextNextNextNextPoint = points.contains(3)
                                                        if(isNextNextNextNextNextNextNextNextPoint){
                                                            path.lineTo(80f, 40f)
                                                            lastPoint = 3
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        8 -> {
                            val isNextPoint = points.contains(7)
                            if(isNextPoint){
                                path.lineTo(40f, 80f)
                                lastPoint = 7
                            }
                            else{
                                val isNextNextPoint = points.contains(9)
                                if(isNextNextPoint){
                                    path.lineTo(80f, 80f)
                                    lastPoint = 9
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(5)
                                    if(isNextNextNextPoint){
                                        path.lineTo(40f, 40f)
                                        lastPoint = 5
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(2)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(40f, 40f)
                                            lastPoint =2
                                        }
                                        else{
                                            val isNextNextNextNextNextPoint = points.contains(1)
                                            if(isNextNextNextNextNextPoint){
                                                path.lineTo(40f, 40f)
                                                lastPoint = 1
                                            }
                                            else{
                                                val isNextNextNextNextNextNextPoint = points.contains(4)
                                                if(isNextNextNextNextNextNextPoint){
                                                    path.lineTo(0f, 40f)
                                                    lastPoint = 4
                                                }
                                                else{
                                                    val isNextNextNextNextNextNextNextPoint = points.contains(6)
                                                    if(isNextNextNextNextNextNextNextPoint){
                                                        path.lineTo(0f, 80f)
                                                        lastPoint = 6
                                                    }
                                                    else{
                                                        val isNextNextNextNextNextNextNextNextPoint = points.contains(3)
                                                        if(isNextNextNextNextNextNextNextNextPoint){
                                                            path.lineTo(80f, 40f)
                                                            lastPoint = 3
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        9 -> {
                            val isNextPoint = points.contains(8)
                            if(isNextPoint){
                                path.lineTo(0f, 80f)
                                lastPoint = 8
                            }
                            else{
                                val isNextNextPoint = points.contains(6)
                                if(isNextNextPoint){
                                    path.lineTo(0f, 80f)
                                    lastPoint = 6
                                }
                                else{
                                    val isNextNextNextPoint = points.contains(5)
                                    if(isNextNextNextPoint){
                                        path.lineTo(40f, 40f)
                                        lastPoint = 5
                                    }
                                    else{
                                        val isNextNextNextNextPoint = points.contains(7)
                                        if(isNextNextNextNextPoint){
                                            path.lineTo(40f, 80f)
                                            lastPoint = 7
                                        }
                                        else{
                                            val isNextNextNextNextNextPoint = points.contains(3)
                                            if(isNextNextNextNextNextPoint){
                                                path.lineTo(40f, 40f)
                                                lastPoint =3
                                            }
                                            else{
                                                val isNextNextNextNextNextNextPoint = points.contains(4)
                                                if(isNextNextNextNextNextNextPoint){
                                                    path.lineTo(0f, 40f)
                                                    lastPoint = 4
                                                }
                                                else{
                                                    val isNextNextNextNextNextNextNextPoint = points.contains(2)
                                                    if(isNextNextNextNextNextNextNextPoint){
                                                        path.lineTo(0f, 80f)
                                                        lastPoint = 2
                                                    }
                                                    else{
                                                        val isNextNextNextNextNextNextNextNextPoint = points.contains(1)
                                                        if(isNextNextNextNextNextNextNextNextPoint){
                                                            path.lineTo(80f, 40f)
                                                            lastPoint = 1
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }


                    // After every token, including one outside 1..9 that matched no branch, the
                    // pen moves to a fixed spot chosen by lastPoint. The lineTo to the same
                    // coordinates adds a zero-length segment. The next token's lineTo then starts
                    // from that spot rather than from where the previous segment ended.
                    when (lastPoint) {
                        1 -> {
                            path.moveTo(40f, 40f)
                            path.lineTo(40f, 40f)
                        }
                        2 -> {
                            path.moveTo(40f, 40f)
                            path.lineTo(40f, 40f)
                        }
                        3 -> {
                            path.moveTo(40f, 40f)
                            path.lineTo(40f, 40f)
                        }
                        4 -> {
                            path.moveTo(0f, 40f)
                            path.lineTo(0f, 40f)

                        }
                        5 -> {
                            path.moveTo(40f, 40f)
                            path.lineTo(40f, 40f)
                            path.moveTo(40f, 40f)
                        }
                        6 -> {
                            path.moveTo(0f, 80f)
                            path.lineTo(0f, 80f)
                            path.moveTo(0f, 80f)
                        }
                        7 -> {
                            path.moveTo(40f, 80f)
                            path.lineTo(40f, 80f)
                            path.moveTo(40f, 80f)
                        }
                        8 -> {
                            path.moveTo(0f, 80f)
                            path.lineTo(0f, 80f)
                            path.moveTo(0f, 80f)
                        }
                        9 -> {
                            path.moveTo(80f, 80f)
                            path.lineTo(80f, 80f)
                            path.moveTo(80f, 80f)
                        }
                        else -> {
                            // Reached while lastPoint is still 0, that is before any token has
                            // matched a branch.
                            path.moveTo(100f, 100f)
                            path.lineTo(100f, 100f)
                            path.moveTo(100f, 100f)
                        }
                    }
                }
            }
        }

        // All coordinates above and the 4f stroke width are raw pixels of the draw scope, while
        // the canvas itself is sized in dp.
        canvas.drawPath(path, color = pathColor, style = Stroke(4f))
    }

    // Box stacks children in declaration order, so the Canvas drawn first lies beneath the
    // circles. Both children are 120.dp and centred, so the path and the grid share the same area.
    Box(modifier = Modifier, contentAlignment = Alignment.Center) {
        Canvas(
            modifier = Modifier
                .width(120.dp)
                .height(120.dp),
            onDraw = {
                drawPatternPath(this)
            }
        )

        Column(
            modifier = Modifier
                .width(120.dp)
                .height(120.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // i takes 1, 4 and 7, the first id of each row, and j adds 0..2. This gives ids 1 to 9
            // row by row. For example, i = 4 and j = 2 gives 6, the last circle of the middle row.
            for (i in 1..9 step 3) {
                Row(modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {

                    for(j in 0..2){
                        val constantID = j + i
                        // Selection takes precedence over hover, and hover over the neutral
                        // colour. A point that is both selected and hovered shows as selected.
                        val backColor = if(points.contains(constantID))
                            selectedColor
                        else
                            if(hovers.contains(constantID))
                                hoverColor
                            else
                                noHoverColor

                        // Text colour follows the same precedence as the fill, so each label
                        // contrasts with its own circle.
                        val textColor = if(points.contains(constantID))
                            textSelectedColor
                        else
                            if(hovers.contains(constantID))
                                textHoverColor
                            else
                                textNoHoverColor
                        // Each circle takes 28.dp plus 3.dp of padding on every side, 34.dp per
                        // cell. Three cells make 102.dp, which fits inside the 120.dp column.
                        Surface(
                            modifier = Modifier
                                .padding(3.dp)
                                .size(28.dp)
                                .onPointerEvent(PointerEventType.Enter) {
                                    // Hover is tracked whatever inputMode is, so hover colours
                                    // still appear. Only the cursor icon and the click depend on
                                    // inputMode.
                                    hovers.add(constantID)
                                }
                                .onPointerEvent(PointerEventType.Exit) {
                                    // Removes one occurrence of this id, so the point stops
                                    // showing its hover colour once the pointer leaves.
                                    hovers.remove(constantID)
                                }
                                .pointerHoverIcon(if(inputMode) PointerIcon.Hand else PointerIcon.Default),
                            shape = CircleShape,
                            color = backColor,
                            contentColor = backColor,
                        ) {
                            Column(
                                modifier = Modifier
                                    .size(28.dp)
                                    .clickable(enabled = inputMode == true) {
                                        // The click does not change points. It builds a new
                                        // password from the current selection plus this id and
                                        // hands it to onChange. The grid changes only when the
                                        // caller passes that string back as devicePassword. For
                                        // example, selection [1, 5] and a click on 9 give "1-5-9".
                                        // A click on 5 gives "1-5-5", and the repeated 5 is
                                        // dropped when the string is parsed again.
                                        var p = points.joinToString("-")
                                        if(p.isNotEmpty()){
                                            if(p[p.lastIndex] != '-')
                                                p += "-$constantID"
                                            else p += constantID.toString()
                                        }
                                        else p += constantID.toString()
                                        // Reached only when inputMode is true, because the
                                        // clickable is disabled otherwise.
                                        onChange.invoke(p)
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center
                            ) {
                                // BasicText takes its colour only from the TextStyle given here,
                                // so the Surface's contentColor does not affect the label.
                                BasicText(text = constantID.toString(), style = TextStyle(color = textColor))
                            }
                        }
                    }
                }
            }
        }
    }
}
