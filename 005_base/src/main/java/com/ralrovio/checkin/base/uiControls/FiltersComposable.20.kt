package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.DdlItem
import dev.icerock.moko.resources.PluralsResource
import dev.icerock.moko.resources.compose.stringResource

/**
 * Draws the closed filter button: a one-line label on the left and an up or down arrow on the
 * right. It only reads expanded and never changes it.
 */
@Composable
private fun CheckBoxDropDownFilterContent(
    width: Dp,
    height: Dp,
    expanded: MutableState<Boolean>,
    buttonTextWidth: Dp,
    buttonTextStyle: TextStyle,
    previewPlaceholder: String,
    buttonSpanStyle: SpanStyle,
    selectedValues: List<DdlItem>,
    items: List<DdlItem>,
    selectedAllPlaceholder: String,
    multipleSelectionLabel: PluralsResource,
) {
    Row(
        modifier = Modifier.width(width).height(height),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Reading expanded.value here redraws the arrow whenever the menu opens or closes.
        val icon =
            if (expanded.value) "icons/arrow-up-filled.png" else "icons/arrow-down-filled.png"
        Column(
            modifier = Modifier
                .run { this.height(46.dp) }
                .padding(start = 19.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The label stays on one line and is cut with an ellipsis at buttonTextWidth.
                    Text(
                        modifier = Modifier.width(buttonTextWidth),
                        text = buildAnnotatedString {
                            // The grey prefix and its ": " separator are added only when a
                            // placeholder is given.
                            if (previewPlaceholder.isNotEmpty()) {
                                val text = "$previewPlaceholder: "
                                withStyle(style = SpanStyle(
                                    color = Color(0xFFC1C1C1),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.regular
                                )
                                ) {
                                    append(text)
                                }
                            }
                            withStyle(style = buttonSpanStyle) {
                                // The count label appears only when some but not all items are
                                // selected, for example 3 of 10 gives the plural with quantity 3
                                // and the first selected item's text. An empty selection and a
                                // full selection both show selectedAllPlaceholder. The check
                                // compares sizes only, so any selection with as many entries as
                                // items counts as all.
                                val selectValue =
                                    if (!selectedValues.isNullOrEmpty() && selectedValues.size != items.size) {
                                        //some, but not all, items are selected
                                        stringResource(
                                            multipleSelectionLabel,
                                            selectedValues.size,
                                            selectedValues.size,
                                            selectedValues[0].text,
                                        )
                                    } else {
                                        selectedAllPlaceholder
                                    }
                                append(selectValue)
                            }
                        },
                        textAlign = TextAlign.Start,
                        style = buttonTextStyle,
                        lineHeight = 19.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
        }
        Column(modifier = Modifier.height(height),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start) {
            // With focus disabled, the arrow does not become a separate focus stop.
            Surface(
                modifier = Modifier
                    .focusable(enabled = false)
                    .padding(end = 20.dp)
                    .size(10.dp),
                shape = RoundedCornerShape(13.dp),
                color = Color.Transparent,
                contentColor = Color.Transparent,
            ) {
                CheckBoxDropDownFilterArrow(icon)
            }
        }
    }
}

@Composable
private fun CheckBoxDropDownFilterArrow(icon: String) {
    Image(
        painter = svgResource(fileName = icon),
        contentDescription = "arrow icon",
        contentScale = ContentScale.Fit
    )
}
