package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

// Content of the store holiday delete confirmation popup:
// the trash icon, the confirmation text and the cancel and delete buttons.
@Composable
private fun ColumnScope.DeleteStoreHolidayAlertPopup(
    onCancel: () -> Unit, onDelete: () -> Unit
) {
    // Fills the space the caller gives and centres the icon, title and buttons both ways.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.padding(bottom = 13.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // With a fixed 48dp height and FillHeight, the icon scales to 48dp tall and its width
            // follows the aspect ratio.
            Image(
                painter = svgResource("images/trash-blue.png"),
                modifier = Modifier.height(48.dp),
                contentDescription = "",
                contentScale = ContentScale.FillHeight,
            )
        }

        // Title row.
        Row(
            modifier = Modifier.padding(start = 78.dp, end = 78.dp, bottom = 13.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // minLines = 2 reserves two lines of height, so a short translation does not shift the
            // buttons. The 78dp side padding on the row narrows the width, so longer text wraps.
            Text(
                text = stringResource(MR.strings.sure_delete_holiday),
                modifier = Modifier.padding(5.dp),
                color = Color(0xFF434343),
                fontSize = 21.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center,
                minLines = 2
            )
        }

        // Button row.
        Row(
            modifier = Modifier.padding(5.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Padding comes after width and height, so the 5dp sits inside the 160x50 box and the
            // visible button is 150x40. remember(onCancel) keeps the same click lambda across
            // recompositions until onCancel itself changes.
            BorderButton(
                text = stringResource(MR.strings.cancel),
                customColors = CustomColors(
                    fontFamily = Roboto.regular,
                    textColor = Color.White,
                    borderColor = Color(0xFF434343),
                    fontSize = 17.sp,
                    contentPadding = 26.sp,
                ),
                onClick = remember(onCancel) { { onCancel() } },
                modifier = Modifier
                    .width(160.dp)
                    .height(50.dp)
                    .padding(5.dp),
                circleShape = 10.dp,
                isIconStartPos = true,
            )

            // Same sizing as the cancel button but 170 wide, so the visible delete button is
            // 160x40. The click lambda is rebuilt only when onDelete changes.
            BorderButton(
                text = stringResource(MR.strings.delete),
                customColors = CustomColors(
                    fontFamily = Roboto.regular,
                    textColor = Color.White,
                    borderColor = Color(0xFF434343),
                    fontSize = 17.sp,
                    contentPadding = 26.sp,
                ),
                onClick = remember(onDelete) { { onDelete() } },
                modifier = Modifier
                    .width(170.dp)
                    .height(50.dp)
                    .padding(5.dp),
                circleShape = 10.dp,
                isIconStartPos = false,
            )
        }
    }
}
