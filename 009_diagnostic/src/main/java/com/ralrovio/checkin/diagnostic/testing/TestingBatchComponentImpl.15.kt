package com.ralrovio.checkin.diagnostic.testing

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.android.test.DeviceTestAndroidComponent
import com.ralrovio.checkin.android.test.DeviceTestAndroidComposable
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceComponent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceComposable
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComposable
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidComponent
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidComposable
import com.ralrovio.checkin.checkIn.review.CheckInReviewIOSComponent
import com.ralrovio.checkin.checkIn.review.CheckInReviewIOSComposable
import com.ralrovio.checkin.device.test.DeviceTestComponent
import com.ralrovio.checkin.device.test.DeviceTestComposable
import com.ralrovio.checkin.diagnostic.manualTestForms.BatchManualTestFormComponent
import com.ralrovio.checkin.diagnostic.manualTestForms.BatchManualTestFormComposable

// Testing batch component: forwards the component context and dependencies
// to its delegates and renders each child screen with its composable.
private class TestingBatchComponentImpl(
    componentContext: ComponentContext,
    private val dependencies: TestingBatchComponent.Dependencies
) : TestingBatchComponent, ComponentContext by componentContext, TestingBatchComponent.Dependencies by dependencies {

    // Resets the testing tab stack to a single empty device selection screen.
    private fun selectDeviceScreenList(
        list: List<TestingBatchComponent.Screen>,
    ) = listOf(
        TestingBatchComponent.Screen.SelectDevice("")
    )

    /**
     * Device selection screen; model resolves against this batch component (its own members or the
     * delegated dependencies), not against a child component.
     */
    @Composable
    private fun selectDeviceChild(
        it: TestingBatchComponentImpl,
    ) {
        SelectDeviceComposable(model)
    }

    /**
     * Connection step for an iOS device; the composable is handed only the child's model, not the
     * component itself.
     */
    @Composable
    private fun connectIosChild(
        component: CheckInConnectIOSDeviceComponent,
        it: CheckInConnectIOSDeviceComponent,
    ) {
        CheckInConnectIOSDeviceComposable(
            component = component.model
        )
    }

    /**
     * Android counterpart of the iOS connection step, drawn the same way from the child's model.
     */
    @Composable
    private fun connectAndroidChild(
        component: CheckInConnectAndroidDeviceComponent,
        it: CheckInConnectAndroidDeviceComponent,
    ) {
        CheckInConnectAndroidDeviceComposable(
            component = component.model,
        )
    }

    /**
     * Manual test form step of the batch, drawn from the form component's model.
     */
    @Composable
    private fun manualTestFormChild(
        component: BatchManualTestFormComponent,
        it: BatchManualTestFormComponent,
    ) {
        BatchManualTestFormComposable(
            component = component.model,
        )
    }

    /**
     * Review step for an iOS device, drawn from the review component's model.
     */
    @Composable
    private fun reviewIosChild(
        component: CheckInReviewIOSComponent,
        it: CheckInReviewIOSComponent,
    ) {
        CheckInReviewIOSComposable(
            component = component.model
        )
    }

    /**
     * Review step for an Android device.
     */
    @Composable
    private fun reviewAndroidChild(
        component: CheckInReviewAndroidComponent,
        it: CheckInReviewAndroidComponent,
    ) {
        CheckInReviewAndroidComposable(
            component = component.model
        )
    }

    /**
     * General device test step; the Android-specific test component is drawn by
     * deviceTestAndroidChild instead.
     */
    @Composable
    private fun deviceTestChild(
        component: DeviceTestComponent,
        it: DeviceTestComponent,
    ) {
        DeviceTestComposable(
            component = component.model
        )
    }

    /**
     * Android device test step, drawn from its own component's model.
     */
    @Composable
    private fun deviceTestAndroidChild(
        component: DeviceTestAndroidComponent,
        it: DeviceTestAndroidComponent,
    ) {
        DeviceTestAndroidComposable(
            component = component.model
        )
    }
}
