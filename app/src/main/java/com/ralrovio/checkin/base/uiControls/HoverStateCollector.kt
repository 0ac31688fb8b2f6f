/*
 * Flow collector that copies hover interactions into a shared boolean state: an Enter interaction
 * sets it to true and an Exit interaction sets it to false.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Custom FlowCollector that updates the hover state
 */
private class HoverStateCollector<T>(private val isHovered: MutableState<Boolean>) :
    FlowCollector<Interaction> {
    override suspend fun emit(value: Interaction) {
        // Any other interaction, such as a press or focus, leaves the state unchanged.
        when (value) {
            is HoverInteraction.Enter -> isHovered.value = true
            is HoverInteraction.Exit -> isHovered.value = false
        }
    }
}
