package com.ralrovio.checkin.customer

import com.adcentral.localization.MR
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.tv.AdCentralTVComponent
import java.awt.Desktop
import java.net.URI
import kotlin.test.Test
import kotlin.test.assertEquals

/** The web-app module: its sites, and a site that can't be opened for want of a browser. */
class WebAppTest {
    @Test
    fun holdsTheSitesAndShowsASiteItCouldNotOpen() {
        val lifecycle = LifecycleRegistry().apply { resume() }
        val model = AdCentralTVComponent(DefaultComponentContext(lifecycle), object : AdCentralTVComponent.Dependencies {}).model
        val sites = model.state.value.sites
        assertEquals(listOf(MR.strings.base_site_learn, MR.strings.base_site_subscribe), sites.map { it.title })
        sites.forEach { URI(it.url).toURL() }

        // Headless test machines have no browser to start.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) return
        model.onOpenSite(sites[1])
        awaitValue({ model.state.value.failedUrl }) { it == sites[1].url }
    }
}
