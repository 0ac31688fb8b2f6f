/*
 * Lays out the test step as a centred white column: a title, a status area and a button row. The
 * status area shows one of three things, chosen in priority order: the disconnected notice, a
 * spinner while loading, or the lines that were read. Callers drive the whole screen through these
 * flags and the two callbacks; the screen holds no state of its own.
 */
package com.ralrovio.checkin.checkIn.test

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

/** Body shared by the iPhone and Android test steps: what was read, Finish (check and save) and Cancel. */
@Composable
internal fun TestScreen(
    disconnected: Boolean,
    finished: Boolean,
    loading: Boolean,
    lines: List<String?>,
    onFinish: () -> Unit,
    onCancel: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White).padding(40.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(MR.strings.checkins_device_info_title_auto), fontFamily = Roboto.bold, fontSize = 32.sp, color = Color(0xFF434343))
        // Order matters. A disconnected device hides the spinner even while loading, and lines
        // appear only when neither flag is set.
        when {
            disconnected -> Text(stringResource(MR.strings.device_was_disconnected), fontSize = 20.sp, color = Color(0xFFDB3B3B))
            loading -> CircularProgressIndicator(color = Color(0xFF626FF5))
            else -> lines.filterNot { it.isNullOrBlank() }.forEach {
                Text(it.orEmpty(), fontFamily = Roboto.regular, fontSize = 20.sp, color = Color(0xFF434343))
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.CenterVertically) {
            NoBorderButton(text = stringResource(MR.strings.cancel), onClick = onCancel)
            // Finishing checks the check-in's last test and then saves; a finished test has nothing left to save.
            if (!finished) {
                // The button stays visible but disabled while loading or disconnected, so a second
                // finish cannot start mid-check.
                ThemeButton(onClick = onFinish, text = stringResource(MR.strings.checkins_device_info_finish), enabled = !loading && !disconnected)
            }
        }
    }
}
