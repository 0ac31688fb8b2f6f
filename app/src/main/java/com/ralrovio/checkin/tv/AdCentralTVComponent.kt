package com.ralrovio.checkin.tv

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.Value
import dev.icerock.moko.resources.StringResource

/**
 * The web-app (TV) module: the promotion sites of the service, each opened in the browser.
 */
interface AdCentralTVComponent {
    val model: Model

    interface Dependencies

    interface Model : Events {
        val state: Value<State>
    }

    interface Events {
        fun onOpenSite(site: Site)
    }

    /** A site: the label of its button and its address. */
    data class Site(val title: StringResource, val url: String)

    data class State(
        val device: String = "TV",
        val sites: List<Site> = listOf(
            Site(MR.strings.base_site_learn, "https://www.promo-portal.example/"),
            Site(MR.strings.base_site_subscribe, "https://app.promo-portal.example/"),
        ),
        /** The address that could not be opened (no browser on this machine), if any. */
        val failedUrl: String? = null,
    )
}

/**
 * Keeps the implementation internal, so callers only ever see the interface type.
 */
fun AdCentralTVComponent(
    componentContext: ComponentContext,
    dependencies: AdCentralTVComponent.Dependencies
): AdCentralTVComponent = AdCentralTVComponentImpl(componentContext, dependencies)
