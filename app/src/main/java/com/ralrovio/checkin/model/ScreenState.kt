/*
 * Sealed pair of singleton screen states, so `when` checks stay exhaustive.
 */
package com.ralrovio.checkin.model

sealed class ScreenState {
    object None : ScreenState()
    object Loading : ScreenState()
}
