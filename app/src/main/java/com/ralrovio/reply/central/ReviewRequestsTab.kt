package com.ralrovio.reply.central

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.base.compose.FileChooserDialog
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.formatShortV2
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import dev.icerock.moko.resources.compose.stringResource

/** Review-request settings (e-mail, SMS, website), the recipients asked so far, and the CSV upload of more. */
@Composable
internal fun ReviewRequestsTab(state: ReplyCentralScreenModel.State, screenModel: ReplyCentralScreenModel) {
    var choosingFile by remember { mutableStateOf(false) }
    val config = state.notifications
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        if (config != null) {
            SectionTitle("Review request settings")
            val change = { allowEmail: Boolean, allowSms: Boolean, limit: Int, delay: Int, subject: String, body: String, sms: String, url: String ->
                screenModel.onSettingsChange(allowEmail, allowSms, limit, delay, subject, body, sms, url)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(config.allowEmail, { change(it, config.allowSms, config.recipientClientsLimit, config.delayReviewRequestTime, state.emailSubject, state.emailBody, state.smsMessage, state.websiteUrl) })
                BodyText("Send by e-mail")
                Spacer(Modifier.width(24.dp))
                Checkbox(config.allowSms, { change(config.allowEmail, it, config.recipientClientsLimit, config.delayReviewRequestTime, state.emailSubject, state.emailBody, state.smsMessage, state.websiteUrl) })
                BodyText("Send by SMS")
            }
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                ThemeTextField(
                    value = config.recipientClientsLimit.toString(), label = "Uploads a month", modifier = Modifier.width(200.dp),
                    onValueChange = { v -> v.toIntOrNull()?.let { change(config.allowEmail, config.allowSms, it, config.delayReviewRequestTime, state.emailSubject, state.emailBody, state.smsMessage, state.websiteUrl) } }
                )
                ThemeTextField(
                    value = config.delayReviewRequestTime.toString(), label = "Delay (minutes)", modifier = Modifier.width(200.dp),
                    onValueChange = { v -> v.toIntOrNull()?.let { change(config.allowEmail, config.allowSms, config.recipientClientsLimit, it, state.emailSubject, state.emailBody, state.smsMessage, state.websiteUrl) } }
                )
            }
            ThemeTextField(
                value = state.emailSubject, label = "E-mail subject", placeholder = "Keep the current one", modifier = Modifier.width(600.dp),
                onValueChange = { change(config.allowEmail, config.allowSms, config.recipientClientsLimit, config.delayReviewRequestTime, it, state.emailBody, state.smsMessage, state.websiteUrl) }
            )
            ThemeTextField(
                value = state.emailBody, label = "E-mail text", placeholder = "Keep the current one", modifier = Modifier.width(600.dp), singleLine = false, height = 80.dp,
                onValueChange = { change(config.allowEmail, config.allowSms, config.recipientClientsLimit, config.delayReviewRequestTime, state.emailSubject, it, state.smsMessage, state.websiteUrl) }
            )
            ThemeTextField(
                value = state.smsMessage, label = "SMS text", placeholder = "Keep the current one", modifier = Modifier.width(600.dp),
                onValueChange = { change(config.allowEmail, config.allowSms, config.recipientClientsLimit, config.delayReviewRequestTime, state.emailSubject, state.emailBody, it, state.websiteUrl) }
            )
            ThemeTextField(
                value = state.websiteUrl, label = "Website review page", placeholder = "Keep the current one", modifier = Modifier.width(600.dp),
                onValueChange = { change(config.allowEmail, config.allowSms, config.recipientClientsLimit, config.delayReviewRequestTime, state.emailSubject, state.emailBody, state.smsMessage, it) }
            )
            ThemeButton(onClick = screenModel::onSaveSettings, text = stringResource(MR.strings.save), width = 150.dp, modifier = Modifier.padding(top = 8.dp))
        }
        SectionTitle("Recipients")
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            SearchBarComposable(placeholder = "Search recipients", onChange = screenModel::onSearchRecipients)
            state.available?.let { BodyText("${it.previouslyUploaded} uploaded this month, ${it.availableContacts} left", Grey) }
            BorderButtonV2(name = "Upload CSV", width = 160.dp) { choosingFile = true }
        }
        state.recipients.forEach { r ->
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                BodyText(listOfNotNull(r.firstName, r.lastName).joinToString(" "), modifier = Modifier.width(200.dp))
                BodyText(r.email.orEmpty(), modifier = Modifier.width(220.dp))
                BodyText(listOfNotNull(r.countryCode?.let { "+$it" }, r.phone).joinToString(" "), modifier = Modifier.width(160.dp))
                BodyText(r.originLocation.name.lowercase().replace('_', ' '), Grey, Modifier.width(120.dp))
                BodyText(r.createTime?.formatShortV2().orEmpty(), Grey, Modifier.width(150.dp))
                BodyText(if (r.reviewId != null) "Reviewed" else "Sent", Grey)
            }
        }
    }

    if (choosingFile) {
        FileChooserDialog(listOf("csv"), isMultiMode = false) { files ->
            choosingFile = false
            files?.firstOrNull()?.let { screenModel.onImportFile(it.path) }
        }
    }

    PopupUI(visible = state.csvRows.isNotEmpty(), onDismissRequest = screenModel::onCancelUpload, width = 900.dp, height = 600.dp) {
        Column(Modifier.fillMaxSize().padding(24.dp)) {
            SectionTitle("${state.uploadableRows.size} / ${state.csvRows.size}")
            BoxWithScrollBarComposable(items = state.csvRows, modifier = Modifier.fillMaxWidth().weight(1f)) { _, row ->
                val problems = listOfNotNull(
                    "name".takeIf { !row.isNameValid }, "e-mail".takeIf { !row.isEmailValid },
                    "phone".takeIf { !row.isPhoneValid }, "over the monthly limit".takeIf { row.exceedLimit },
                )
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    BodyText("${row.firstName} ${row.lastName}", modifier = Modifier.width(200.dp))
                    BodyText(row.email, modifier = Modifier.width(220.dp))
                    BodyText("+${row.countryCode} ${row.phoneNumber}", modifier = Modifier.width(160.dp))
                    if (problems.isNotEmpty()) BodyText(problems.joinToString(", "), Color(0xFFDB3B3B))
                }
            }
            Row(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.End)) {
                BorderButtonV2(name = stringResource(MR.strings.cancel), callback = screenModel::onCancelUpload)
                ThemeButton(onClick = screenModel::onUpload, text = "Send requests", enabled = state.uploadableRows.isNotEmpty(), width = 180.dp)
            }
        }
    }
}
