/*
 * Draws a full-size artwork picked by the current locale's language. Below a 300 dp top padding it
 * shows a row with one button per site in the model's state, and, when failedUrl is set, that URL
 * in red. The state is a Decompose value subscribed as Compose state, so each new state redraws
 * the buttons and the error. A button click passes its site to model.onOpenSite.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.unit.dp
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.ButtonAdCentral
import com.ralrovio.checkin.tv.AdCentralTVComponent
import dev.icerock.moko.resources.compose.stringResource

/** The web-app artwork with one button per site of [model]. */
@Composable
fun AdCentralTVComposable(model: AdCentralTVComponent.Model) {
    val state by model.state.subscribeAsState()
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Only the language code "it" gets its own artwork; every other language uses the default
        // image.
        val image = if (Locale.current.language == "it") "images/tv_feature_it.png" else "images/tv_feature.png"
        // FillBounds stretches the image to the whole box and ignores its aspect ratio.
        Image(svgResource(image), contentDescription = state.device, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
        Column(Modifier.fillMaxSize().padding(top = 300.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(horizontalArrangement = Arrangement.spacedBy(53.dp)) {
                // Buttons keep the order of state.sites, 53 dp apart, and each is titled by its
                // site's string resource.
                state.sites.forEach { site -> ButtonAdCentral(stringResource(site.title)) { model.onOpenSite(site) } }
            }
            // When failedUrl is null nothing is drawn, so the buttons keep their place.
            state.failedUrl?.let { Text(it, color = Color(0xFFDB3B3B), modifier = Modifier.padding(top = 16.dp)) }
        }
    }
}
