// Stand-in for the outside library coil.compose.AsyncImage (Coil 2 is Android-only; hands on to Kamel).
package coil.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import io.kamel.core.config.KamelConfig
import io.kamel.core.config.takeFrom
import io.kamel.image.KamelImage
import io.kamel.image.asyncPainterResource
import io.kamel.image.config.Default
import io.kamel.image.config.LocalKamelConfig
import io.kamel.image.config.resourcesFetcher

// Kamel's default set-up plus class-path resources ("images/x.png"); the fetcher added last is tried first.
private val config = KamelConfig {
    takeFrom(KamelConfig.Default)
    resourcesFetcher()
}

/** Shows the image [model] names (a class-path resource, a URL, a File…), loaded in the background. */
@Composable
fun AsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
) {
    if (model == null) return Box(modifier)
    CompositionLocalProvider(LocalKamelConfig provides config) {
        KamelImage(
            resource = asyncPainterResource(model),
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = contentScale,
        )
    }
}
