/*
 * Exposes a CheckInComponentImpl as the component's Model. State and the child stack come straight
 * from the impl. Each navigation action first clears the impl's isTesting flag and reports
 * IsTesting(false), then emits its own output.
 */
package com.ralrovio.checkin.checkIn

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value

class CheckInComponentModel internal constructor(
    private val impl: CheckInComponentImpl
) : CheckInComponent.Model {
    override val state: Value<CheckInComponent.State> = impl.state

    /**
     * Read through a getter, so each access returns the router the impl holds at that moment,
     * while state is captured once at construction.
     */
    override val child: Value<ChildStack<CheckInComponent.Screen, @Composable () -> Unit>>
        get() = impl.router

    override fun onLogOut() {
        impl.data = impl.data.copy(isTesting = false)
        impl.output(CheckInComponent.Output.IsTesting(false))
        impl.output(CheckInComponent.Output.LogOut)
    }

    override fun onChangeStore() {
        impl.data = impl.data.copy(isTesting = false)
        impl.output(CheckInComponent.Output.IsTesting(false))
        impl.output(CheckInComponent.Output.ChangeStore)
    }

    override fun onAccountInfo() {
        impl.data = impl.data.copy(isTesting = false)
        impl.output(CheckInComponent.Output.IsTesting(false))
        // Store and user are read after the copy above, which changes only isTesting, so they keep
        // their earlier values.
        impl.output(CheckInComponent.Output.AccountInfo(impl.data.store, impl.data.user))
    }

    override fun onStatusAutomation() {
        impl.data = impl.data.copy(isTesting = false)
        impl.output(CheckInComponent.Output.IsTesting(false))
        impl.output(
            CheckInComponent.Output.StatusAutomation(
                impl.data.store, impl.data.user, impl.data.organization
            )
        )
    }

    override fun onPrintingSettings() {
        impl.data = impl.data.copy(isTesting = false)
        impl.output(CheckInComponent.Output.IsTesting(false))
        impl.output(
            CheckInComponent.Output.PrintingSettings(
                impl.data.store, impl.data.user, impl.data.organization
            )
        )
    }

    /**
     * Unlike the other actions, this leaves isTesting alone, emits nothing itself, and hands the
     * work to the impl.
     */
    override fun onStopCheckInTestJobs() {
        impl.stopCheckInTestJobs()
    }
}
