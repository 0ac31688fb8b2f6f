package com.ralrovio.checkin.device.uiComposables.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins

/**
 * Key above its value, both one line. fillRow stretches the entry to the full width of its column.
 * A missing value shows as "-".
 */
@Composable
fun VerticalKeyComposable(key: String, value: String?, fillRow: Boolean) {
    Column(
        modifier = (if (fillRow) Modifier.fillMaxWidth() else Modifier).padding(end = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = key, color = Color(0xff6c6c6c), fontSize = 10.sp, fontFamily = Poppins.normal,
            lineHeight = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(text = if (value.isNullOrEmpty()) "-" else value, color = Color(0xff000000), fontSize = 12.sp,
            fontFamily = Poppins.normal, fontWeight = FontWeight.Bold, lineHeight = 12.sp, maxLines = 1,
            overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Row for a check that is not available yet: the key on the left, "Coming Soon!" in grey on the right.
 */
@Composable
fun KeyComingSoonComposable(key: String) {
    HorizontalKeyRow(key) {
        Text(text = "Coming Soon!", color = Color(0xff9e9e9e), fontSize = 10.sp, fontFamily = Poppins.normal, maxLines = 1)
    }
}

@Composable
private fun HorizontalKeyRow(key: String, value: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 5.dp, top = 3.dp, end = 5.dp, bottom = 3.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = key, color = Color(0xff6c6c6c), fontSize = 10.sp, fontFamily = Poppins.normal, maxLines = 1,
            overflow = TextOverflow.Ellipsis)
        value()
    }
}

/**
 * Menu entry: an icon and one line of text.
 */
@Composable
fun MenuItemSimple(icon: Painter, text: String) {
    MenuItemRow(icon) {
        Text(text = text, color = Color(0xFF303030), fontSize = 14.sp, fontFamily = Poppins.normal)
    }
}

/**
 * Menu entry: an icon, a title and a grey block of information below it (line breaks kept).
 */
@Composable
fun MenuItemWithInfo(icon: Painter, title: String, info: String) {
    MenuItemRow(icon) {
        Column {
            Text(text = title, color = Color(0xFF303030), fontSize = 14.sp, fontFamily = Poppins.normal)
            Text(text = info, color = Color(0xFF7D7D7D), fontSize = 12.sp, fontFamily = Poppins.normal)
        }
    }
}

/**
 * Like MenuItemWithInfo, but the info line is drawn as an underlined link.
 */
@Composable
fun MenuItemClickeable(icon: Painter, title: String, info: String) {
    MenuItemRow(icon) {
        Column {
            Text(text = title, color = Color(0xFF303030), fontSize = 14.sp, fontFamily = Poppins.normal)
            Text(text = info, color = Color(0xFF626FF5), fontSize = 12.sp, fontFamily = Poppins.normal,
                textDecoration = TextDecoration.Underline)
        }
    }
}

@Composable
private fun MenuItemRow(icon: Painter, content: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        Icon(painter = icon, contentDescription = "", tint = Color(0xFF303030), modifier = Modifier.size(20.dp))
        Column(modifier = Modifier.padding(start = 10.dp)) { content() }
    }
}
