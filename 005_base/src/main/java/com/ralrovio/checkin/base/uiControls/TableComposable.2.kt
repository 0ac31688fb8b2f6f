package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.SelectableText
import com.ralrovio.checkin.model.TableAlign

@Composable
fun RowScope.TableRCell(
    text: String,
    fontSize: TextUnit = 14.sp,
    width: Float,
    align: TableAlign = TableAlign.LEFT
) {
    // Exhaustive over TableAlign, so a new constant won't compile until it is mapped here.
    val horizantalAlignment = when (align) {
        TableAlign.LEFT -> Alignment.Start
        TableAlign.CENTER -> Alignment.CenterHorizontally
        TableAlign.RIGHT -> Alignment.End
    }
    // Width is a share of the row, not a size. A cell of weight 2 beside one of weight 1 gets two
    // thirds. Compose rejects a weight of zero or less.
    Column(
        modifier = Modifier.weight(width),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = horizantalAlignment
    )
    {
        SelectableText(
            text = text,
            color = Color(0xFF434343),
            fontSize = fontSize,
            fontWeight = FontWeight(100),
            fontFamily = Roboto.regular,
            lineHeight = 20.sp,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
