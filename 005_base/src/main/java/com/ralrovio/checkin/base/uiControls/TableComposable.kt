package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.TableAlign
import kotlin.NoWhenBranchMatchedException

// Lays out one table cell as a column holding its text and an
// optional hint line.
@Composable
fun TableCell(
        text: String,
        fontSize: TextUnit = 18.sp,
        width: Dp,
        align: TableAlign? = TableAlign.LEFT,
        textAlign: TextAlign = TextAlign.Start,
        color: Color = Color(0xFF434343) ,
        fontFamily: FontFamily? = Roboto.regular,
        fontWeight: FontWeight? = FontWeight.W100,
        letterSpacing : TextUnit = 0.1.sp,
        modifier: Modifier = Modifier,
        hint: String ?= null,
        maxLines : Int = 2,
        backgroundColor : Color = Color.Transparent
) {
    // The caller's modifier is applied first, and the background and fixed width are chained after
    // it, so every cell in a column keeps the same width.
    Column(
            modifier = modifier
                    .background(color = backgroundColor)
                    .width(width = width)
            ,
             verticalArrangement = Arrangement.Center,
             horizontalAlignment = when(align){
                 TableAlign.LEFT -> Alignment.Start
                 TableAlign.CENTER ->Alignment.CenterHorizontally
                 TableAlign.RIGHT -> Alignment.End
                 else-> throw  NoWhenBranchMatchedException()
             }
    ) {
        // Since softWrap is false, long text is not broken at word boundaries. A second line
        // appears only where the text has a newline.
        Text(
                text = text,
                color = color,
                fontSize = fontSize,
                fontFamily = fontFamily,
                fontWeight = fontWeight,
                letterSpacing = letterSpacing,
                textAlign = textAlign,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = maxLines
        )

        // The hint reuses the cell's colour, font and spacing. It is fixed at 10sp and one line,
        // so it stays smaller than the main text.
        if (hint != null)
            Text(
                    text = hint,
                    color = color,
                    fontSize = 10.sp,
                    fontFamily = fontFamily,
                    fontWeight = fontWeight,
                    letterSpacing =  letterSpacing,
                    lineHeight = 11.72.sp,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
            )

    }

}

@Preview(showBackground = true)
@Composable
fun PreviewTable(){
    TableCell( "Ion Marin", width = 100.dp )

}
