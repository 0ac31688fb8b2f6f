/*
 * Acts as a function that returns a one-item list holding the given initial screen.
 */
package com.ralrovio.checkin.diagnostic.testing

class InitialScreensProvider(
    private val initialConfiguration: TestingBatchComponent.Screen
) : () -> List<TestingBatchComponent.Screen> {
    override fun invoke(): List<TestingBatchComponent.Screen> = listOf(initialConfiguration)
}
