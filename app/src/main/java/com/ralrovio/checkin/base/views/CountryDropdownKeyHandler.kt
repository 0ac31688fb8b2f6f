/*
 * Steps a shared selection index through a shared list on the Down and Up arrow keys, wrapping at
 * both ends, and writes the result back into state that observers read.
 */
package com.ralrovio.checkin.base.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import com.ralrovio.checkin.model.StringItem

internal class CountryDropdownKeyHandler(
    private val selectedCountryIndex: MutableState<Int>,
    private val listDelegate: MutableState<List<StringItem>>,
): ((KeyEvent) -> Unit) {

    override fun invoke(event: KeyEvent) {
        if (event.key == Key.DirectionDown) {
            // Down at the last index wraps to zero, e.g. size 3 at index 2 gives 0.
            if (listDelegate.value.size - 1 == selectedCountryIndex.value) {
                selectedCountryIndex.value = 0
            } else {
                selectedCountryIndex.value += 1
            }
        }

        if (event.key == Key.DirectionUp) {
            if (selectedCountryIndex.value > 0) {
                selectedCountryIndex.value -= 1
            } else {
                // Up at index 0 wraps to the last index, e.g. size 3 gives 2.
                selectedCountryIndex.value = listDelegate.value.size - 1
            }
        }
    }
}
