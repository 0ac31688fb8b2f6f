/*
 * Serializable enum with exactly two constants, AM and PM.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
enum class Meridian {
    AM, PM;
    companion object{
        /**
         * Returns the constant's declared name, "AM" or "PM".
         */
        fun getValue(it:Meridian): String {
            return it.name
        }
    }
}
