/*
 * Draws one dashboard menu row. A row is clickable by default only when it has a feature id, and a
 * non-clickable row gets no click handling and bold text. The selected fill, an optional icon and
 * an optional beta tag are layered onto the same row.
 */
package com.ralrovio.checkin.dashboard.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ralrovio.checkin.base.compose.svgResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.checkin.CheckinFeatureTypes

/** One entry of the dashboard menu: icon and text; a feature entry (or one with its own click) is clickable, a feature shows when selected. */
@Composable
internal fun MenuButton(
    id: CheckinFeatureTypes?,
    text: String,
    image: String?,
    onClick: () -> Unit,
    selected: Boolean = false,
    isBeta: Boolean = false,
    clickable: Boolean = id != null,
) {
    // The fill and the click modifier both come before the padding, so the padded area is coloured
    // when selected and also accepts clicks.
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(if (selected) Color(0xFF4D57C0) else Color.Transparent, RoundedCornerShape(6.dp))
            .then(if (clickable) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without an image path the text starts at the row's inner edge, with no icon and no
        // spacer.
        if (image != null) {
            Image(svgResource(image), contentDescription = text, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
        }
        // Rows that cannot be clicked are drawn in bold, and clickable rows in normal weight.
        Text(text, fontSize = 14.sp, fontWeight = if (!clickable) FontWeight.Bold else FontWeight.Normal)
        // The beta tag is a separate small orange text placed right after the label.
        if (isBeta) Text(" beta", fontSize = 10.sp, color = Color(0xFFFFA000))
    }
}
