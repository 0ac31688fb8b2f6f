/*
 * Exposes a factory that hides the internal implementation behind the StoreComponent type, plus a
 * serialized US country value for this module.
 */
package com.ralrovio.checkin.login.store

import com.adcentral.client.model.core.Organization
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.server.model.Country
import com.ralrovio.checkin.server.model.SerializedCountry

/**
 * Computed once, when this file's top-level values are first initialized.
 */
internal val country: SerializedCountry = Country.getSerializedCountry(Country.US)

fun StoreComponent(
    context: ComponentContext,
    dependencies: StoreComponent.Dependencies,
    organization: Organization?,
    setLanguage: (language: String) -> Unit
): StoreComponent = StoreComponentImpl(
    context = context,
    dependencies = dependencies,
    organization = organization,
    setLanguage = setLanguage
)
