/*
 * Supplies an initial stack list holding only the given configuration, cast to a list of check-in
 * screens.
 */
package com.ralrovio.checkin.checkIn

import com.arkivanov.essenty.parcelable.Parcelable

class InitialScreenList(
    private val initialConfiguration: Parcelable,
) : Function0<List<CheckInComponent.Screen>> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): List<CheckInComponent.Screen> {
        return listOf(initialConfiguration) as List<CheckInComponent.Screen>
    }
}
