/*
 * Offers the public factory that returns the internal implementation under the interface type;
 * JvmName fixes the generated Java class name.
 */
@file:JvmName("AdCentralSitesComponentKt")

package com.ralrovio.checkin.sites

import com.arkivanov.decompose.ComponentContext

fun AdCentralSitesComponent(
    context: ComponentContext,
    dependencies: AdCentralSitesComponent.Dependencies
): AdCentralSitesComponent = AdCentralSitesComponentImpl(context, dependencies)
