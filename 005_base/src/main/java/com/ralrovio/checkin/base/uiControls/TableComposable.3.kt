package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.TableAlign

// Table cell that stacks a text and an optional hint in a column, weighted within the row.
@Composable
fun RowScope.TableRCell(
    text: String,
    fontSize: TextUnit = 18.sp,
    width: Float,
    align: TableAlign = TableAlign.LEFT,
    textAlign: TextAlign = TextAlign.Start,
    color: Color = Color(0xFF434343),
    fontWeight: FontWeight = FontWeight.W100,
    lineHeight: TextUnit = 20.sp,
    letterSpacing: TextUnit = 0.1.sp,
    modifier: Modifier = Modifier,
    hint: String? = null
) {
    // align places the texts within the cell; textAlign only aligns lines inside the main text, so
    // both are needed.
    val textAlignByTableAlign = when(align) {
        TableAlign.LEFT -> Alignment.Start
        TableAlign.CENTER -> Alignment.CenterHorizontally
        TableAlign.RIGHT -> Alignment.End
    }
    // width is a weight relative to sibling cells, not a size: widths 1 and 3 give 25% and 75% of
    // the row. Compose rejects a weight of zero or less.
    Column(
        modifier = modifier.weight(width),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = textAlignByTableAlign
    ) {
        Text(text = text,
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            fontFamily = Roboto.regular,
            letterSpacing = letterSpacing,
            textAlign = textAlign,
            lineHeight = lineHeight,
            overflow = TextOverflow.Ellipsis, maxLines = 2)

        // Only null skips the hint; an empty string still takes a line.
        if (hint != null) {
            // The hint keeps a fixed 10sp size whatever fontSize is.
            Text(text = hint, color = color,
                fontSize = 10.sp,
                fontWeight = fontWeight,
                fontFamily = Roboto.regular,
                letterSpacing = letterSpacing,
                lineHeight = 11.72.sp,
                overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
    }
}
