package com.ralrovio.checkin.tv

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.arkivanov.decompose.value.update
import com.ralrovio.checkin.base.resumePauseLaunch
import java.awt.Desktop
import java.net.URI
import kotlinx.coroutines.Dispatchers

internal class AdCentralTVComponentImpl(
    context: ComponentContext,
    dependencies: AdCentralTVComponent.Dependencies
) : ComponentContext by context,
    AdCentralTVComponent.Dependencies by dependencies,
    AdCentralTVComponent {

    private val state = MutableValue(AdCentralTVComponent.State())

    override val model = object : AdCentralTVComponent.Model {
        override val state: Value<AdCentralTVComponent.State> = this@AdCentralTVComponentImpl.state

        override fun onOpenSite(site: AdCentralTVComponent.Site) {
            // The browser is started off the UI thread; a machine without one records the failure.
            resumePauseLaunch(Dispatchers.IO) {
                val opened = openInBrowser(site.url)
                this@AdCentralTVComponentImpl.state.update { it.copy(failedUrl = if (opened) null else site.url) }
            }
        }
    }
}

/** Opens [url] in the default browser; false when this machine has none to open it with. */
internal fun openInBrowser(url: String): Boolean = try {
    val desktop = Desktop.getDesktop().takeIf { Desktop.isDesktopSupported() && it.isSupported(Desktop.Action.BROWSE) }
    desktop?.browse(URI(url))
    desktop != null
} catch (e: Exception) {
    false
}
