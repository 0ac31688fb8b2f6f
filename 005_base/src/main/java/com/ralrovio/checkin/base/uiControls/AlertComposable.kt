package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralrovio.checkin.R
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.gsm.client.ImeiHistory
import kotlinx.datetime.Instant

// Popup with an icon, a title, a description and a skip and a continue action.
@Composable
fun AlertComposable(
    iconPath: String,
    title: String,
    description: String,
    skipText: String,
    continueText: String,
    onSkip: () -> Unit,
    onContinue: () -> Unit,
    showSkip: Boolean,
    width: Dp = 287.dp,
    height: Dp = 421.dp,
    isSkipFocused: Boolean = false,
    isContinueFocused: Boolean = true,
    spacing: Dp = 170.dp,
) {
    // Dismissing the popup calls onSkip, even when showSkip is false and no skip button is drawn.
    PopupUI(
        visible = true,
        onDismissRequest = onSkip,
        width = width,
        height = height
    ) {
        // SpaceBetween spreads the children over the popup's fixed height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(30.dp)
                .focusable(),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            AsyncImage(
                model = iconPath,
                contentDescription = stringResource(R.string.title_logo),
                modifier = Modifier.size(60.dp),
                contentScale = ContentScale.FillBounds
            )
            Text(title, fontSize = 22.sp)
            Text(text = description, lineHeight = 28.sp, fontSize = 16.sp, textAlign = TextAlign.Center)
            Row {
                if (showSkip)
                    PrimaryButton(title = skipText, focused = isSkipFocused, onClickCallback = onSkip)
                // The spacer is added only with the skip button, so a lone continue button gets no
                // leading gap.
                if (showSkip) Spacer(modifier = Modifier.width(spacing))
                PrimaryButton(title = continueText, focused = isContinueFocused, onClickCallback = onContinue)
            }
        }
    }
}

// Popup with the IMEI, its status and its history.
@Composable
fun ImeiHistoryAlertComposable(
    imei: String,
    imeiStatus: String,
    imeiHistory: List<ImeiHistory>,
    onClose: () -> Unit,
    creationDate: Instant,
    withDefaultTemplate: Boolean = true,
) {
    // A history whose first entry has the action "NA" counts as no history.
    val history = if (imeiHistory.isNotEmpty() && imeiHistory[0].action != "NA") imeiHistory else emptyList()
    val height = 421.dp
    // The popup is widened from 400 to 520 dp only when the filtered history has entries.
    val width = if (history.isEmpty()) 400.dp else 520.dp
    // Dismissing outside or with back does nothing here, so the OK button is the only way to close
    // this popup.
    PopupUI(
        visible = true,
        onDismissRequest = remember { {} },
        width = width,
        height = height
    ) {
        // This is false when the first entry's action is "NA", even if later entries exist, so the
        // whole list is hidden.
        val hasHistory = history.isNotEmpty()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(30.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(imei, fontSize = 22.sp)
            Text(text = imeiStatus, fontSize = 16.sp)
            // The creation date is shown only with the default template.
            if (withDefaultTemplate) Text(text = creationDate.toString(), fontSize = 16.sp)
            if (hasHistory) {
                history.forEach { entry ->
                    Text(text = "${entry.action}", fontSize = 16.sp)
                }
            }
            PrimaryButton(title = "OK", focused = true, onClickCallback = onClose)
        }
    }
}
