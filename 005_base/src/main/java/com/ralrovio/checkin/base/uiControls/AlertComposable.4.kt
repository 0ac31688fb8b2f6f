package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.gsm.client.ImeiHistory
import dev.icerock.moko.resources.compose.stringResource

/**
 * Renders one history entry with its action relabelled, followed by a grey divider.
 */
@Composable
private fun ImeiHistoryActionRow(item: ImeiHistory, withDefaultTemplate: Boolean) {
    Column {
        Row(modifier = Modifier.padding(top = 5.dp)) {
            // Insert/remove actions are shown as blocked/unblocked; others keep their raw text
            val action = when {
                // Matching ignores case, and "insert" is tested first, so an action containing
                // both words shows as blocked.
                item.action.lowercase().contains("insert") -> stringResource(MR.strings.blocked)
                item.action.lowercase().contains("remove") -> stringResource(MR.strings.unblocked)
                else -> item.action
            }

            // Only the action text is replaced; the other fields are passed on unchanged.
            ImeiHistoryItem(item.copy(action = action), withDefaultTemplate)
        }
        Row {
            Divider(
                modifier = Modifier.padding(15.dp),
                color = Color(0xFFC4C4C4)
            )
        }
    }
}
