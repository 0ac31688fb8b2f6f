package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.customer.CustomerItemCsv
import dev.icerock.moko.resources.compose.stringResource

/** A 1 dp full-width rule in [color]. */
@Composable
internal fun HorizontalDivider(color: Color = Color(0xFFC4C4C4)) {
    Row(Modifier.fillMaxWidth().height(1.dp).background(color)) {}
}

/** One imported CSV customer row of the import modal. */
@Composable
internal fun customerItemRow(model: CheckInDeviceSelectionComponent.Model, index: Int, item: CustomerItemCsv) {
    model.CustomerItemRow(item)
}

/** Cancel of the import modal: closing it also drops the loaded CSV rows. */
internal fun onCancelImport(model: CheckInDeviceSelectionComponent.Model, state: CheckInDeviceSelectionComponent.State) {
    model.showImportModal(false)
}

/** A device option card by title and image paths (the [selected] ones are shown at full strength). */
@Composable
fun DeviceOptionComposable(
    title: String,
    imageRes: String = "",
    hoverImageRes: String = "",
    selected: Boolean = true,
    image: String = imageRes,
    hoverImage: String = hoverImageRes,
    onClick: () -> Unit
) = DeviceOptionComposable(text = title, image = image, hoverImage = hoverImage, alpha = !selected, onClick = onClick)

/** The rejected file's card: its name and a button that removes it. */
@Composable
internal fun importFileCardContent(state: CheckInDeviceSelectionComponent.State, model: CheckInDeviceSelectionComponent.Model) {
    Row(
        modifier = Modifier.fillMaxSize().padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = state.fileName,
            color = Color(0xFF434343),
            fontSize = 14.sp,
            fontFamily = Roboto.regular,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        IconButtonUI(onClick = { model.onClearCsvData() }, icon = "icons/close_black.svg", iconSize = 16.dp, buttonSize = 30.dp)
    }
}

/** Body of the "drivers not installed" card: what is missing and the button that installs them. */
@Composable
internal fun appleDriversInstallContent(onClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(MR.strings.base_alert_no_drivers_title), fontFamily = Roboto.bold, fontSize = 18.sp, color = Color(0xFF434343))
        Text(stringResource(MR.strings.base_alert_no_drivers_desc), fontFamily = Roboto.regular, fontSize = 14.sp, color = Color(0xFF777777))
        ThemeButton(onClick = onClick, text = stringResource(MR.strings.base_alert_no_drivers_cont), width = 200.dp)
    }
}

internal fun checkInDeviceSelectionState(state: State<CheckInDeviceSelectionComponent.State>) = state.value

/**
 * Saves the customer CSV template where the save dialog pointed ([directory] ends with a separator);
 * a name other than the template's gets ".csv" once. The dialog closes either way.
 */
internal fun CheckInDeviceSelectionComponent.Model.downloadTemplate(directory: String?, fileName: String?) {
    val template = state.value.templateFileName
    directory?.let {
        onDownloadCsvTemplate(it + if (fileName != null && fileName != template) fileName.removeSuffix(".csv") + ".csv" else template)
    }
    onShowDownloadDialog(false)
}
