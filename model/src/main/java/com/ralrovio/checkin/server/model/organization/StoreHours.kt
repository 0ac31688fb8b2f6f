/*
 * Converts the local Meridian value to the matching HourMeridianTypes value.
 */
package com.ralrovio.checkin.server.model.organization

import com.adcentral.client.model.core.HourMeridianTypes

fun Meridian.toHourMeridian(): HourMeridianTypes {
    // As an exhaustive expression, a new Meridian constant won't compile until it is mapped here.
    return when (this) {
        Meridian.AM -> HourMeridianTypes.AM
        Meridian.PM -> HourMeridianTypes.PM
    }
}
