/*
 * Pushes the screen registered for an AdCentralScreen key onto Voyager's navigator.
 */
package com.ralrovio.checkin.base

import cafe.adriel.voyager.core.registry.ScreenRegistry
import cafe.adriel.voyager.navigator.Navigator

fun Navigator.push(screen: AdCentralScreen) {
    this.push(ScreenRegistry.get(screen))
}
