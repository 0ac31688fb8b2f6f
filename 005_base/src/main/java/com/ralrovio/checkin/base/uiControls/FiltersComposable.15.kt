package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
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
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto

// Content of the status filter drop-down row: the selected-status label with its
// count chip, and the arrow icon surface.
@Composable
private fun statusFilterDropDownContent(
    expanded: MutableState<Boolean>,
    selectedStatuses: List<String>,
    statusList: List<String>,
    allStatusText: String
) {
    Row(modifier = Modifier.defaultMinSize(minWidth = 255.dp)
        .height(46.dp)
        .width(250.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {

        // The arrow points up while the drop-down is open and down while it is closed, following
        // the shared expanded state.
        val icon = if (expanded.value) "icons/arrow-up-filled.png" else "icons/arrow-down-filled.png"

        Column(modifier = Modifier.height(46.dp)
            .padding(start = 19.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start){
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                    // The text is cut to one line with an ellipsis, so long status names never
                    // push the chip or arrow out of the fixed-width row.
                    Text(
                        text = buildAnnotatedString {
                            withStyle(style = SpanStyle(color = Color( 0XFFC1C1C1), fontSize = 16.sp, fontWeight = FontWeight.W500, fontFamily = Roboto.regular)) {
                                append("Status: ")
                            }

                            withStyle(style = SpanStyle(color = Color(0XFF777777), fontSize = 16.sp, fontWeight = FontWeight.W500, fontFamily = Roboto.regular)) {
                                // The label shows allStatusText when nothing is selected or when
                                // every status is selected; otherwise it shows only the first
                                // selected status, and the chip stands for the rest.
                                append(if(selectedStatuses.isNotEmpty()) if(selectedStatuses.size == statusList.size) allStatusText else selectedStatuses[0] else allStatusText)
                            }
                        },
                        modifier = Modifier.width(if((selectedStatuses.size > 1)) 160.dp else 190.dp) ,
                        lineHeight = 19.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
                // The count chip appears only for a partial multi-selection. For example, 3 of 5
                // statuses selected shows the first one plus "+2", while 5 of 5 shows
                // allStatusText with no chip.
                if(selectedStatuses.size > 1 && (selectedStatuses.size != statusList.size)) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        ChipComposable(
                            "+${(selectedStatuses.size - 1)}",
                            fontColor = Color(0XFF626FF5),
                            iconColor = Color(0XFF626FF5),
                            backgroundColor = Color(0XFFE7EAFF),
                            strokeColor = Color(0XFFE7EAFF),
                        )
                    }
                }
            }

        }
        Column(modifier = Modifier.height(46.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start) {
            // The icon surface is kept out of focus.
            Surface(
                modifier = Modifier
                    .focusable(enabled = false)
                    .padding(end = 20.dp)
                    .size(10.dp),
                shape = RoundedCornerShape(13.dp),
                color = Color.Transparent, contentColor = Color.Transparent
            ) {
                Image(painter = svgResource(icon),
                    contentDescription = "arrow icon", contentScale = ContentScale.Fit)
            }
        }
    }

}
