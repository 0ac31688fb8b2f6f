/*
 * Wraps an initial configuration in a lambda that returns a one-item list.
 */
package com.ralrovio.checkin.dashboard

import com.arkivanov.essenty.parcelable.Parcelable

private fun <C : Parcelable> dashboardChildStackInitial(initialConfiguration: C): () -> List<C> {
    return { listOf(initialConfiguration) }
}
