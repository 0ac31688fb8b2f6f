/*
 * Draws a right-aligned header row with a user icon button, then the given user name on one line,
 * then an optional circular avatar. Both the icon and the avatar load the same SVG asset through
 * svgResource. The showAvatar flag alone decides whether the third element is added.
 */
package com.ralrovio.checkin.device.uiComposables.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins

@Composable
fun AvatarComposable(
    userName: String,showAvatar:Boolean = false,
) {
    // Arrangement.End pushes all children to the right edge, and the 30 dp end padding keeps them
    // off that edge. The 10 dp start padding only matters once the content is wide enough to reach
    // the left side.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, end = 30.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(
            modifier = Modifier
                .align(Alignment.CenterVertically),
            onClick = { }
        ) {
            Icon(
                painter = svgResource("icons/user.svg"),
                contentDescription = ""
            )
        }
        // A long name is cut to a single line with an ellipsis, so the row height does not grow.
        Text(
            text = userName,
            color = Color(0xFF64686D),
            fontSize = 10.sp,
            fontFamily = Poppins.normal,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // showAvatar defaults to false, so a caller passing only userName gets the icon and name
        // without the circle.
        if (showAvatar) {

            // The Surface clips the image to a 30 by 30 dp circle, and its 20 dp start padding
            // separates the avatar from the name.
            Surface(
                shape = CircleShape,
                color = Color.Transparent,
                modifier = Modifier
                    .padding(start = 20.dp)
                    .width(30.dp)
                    .height(30.dp)
            )
            {
                Image(
                    painter = svgResource("icons/user.svg"),
                    contentDescription = "",
                )

            }
        }
    }
}
