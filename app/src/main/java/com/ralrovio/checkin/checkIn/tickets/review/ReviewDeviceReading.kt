package com.ralrovio.checkin.checkIn.tickets.review

import com.adcentral.client.model.checkin.DeviceConnectionParams
import com.ralrovio.androiddevicetester.AndroidConnectedDevice
import com.ralrovio.iosdevicetester.DeviceTestData
import com.ralrovio.iosdevicetester.IosConnectedDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** Reads the iPhones the tester lists; cancels [scope] when the phone leaves while it is read. */
internal fun iosDevicesCollector(model: TicketsDeviceReviewScreenModel, scope: CoroutineScope): FlowCollector<List<IosConnectedDevice>> =
    DeviceListCollector(model, scope)

/** Reads the Android phones the tester lists; cancels [scope] when the phone leaves while it is read. */
internal fun androidDevicesCollector(model: TicketsDeviceReviewScreenModel, scope: CoroutineScope): FlowCollector<List<AndroidConnectedDevice>> =
    ReadDeviceCollector(model, scope)

internal suspend fun TicketsDeviceReviewScreenModel.readDeviceTest(device: IosConnectedDevice): DeviceTestData.IOS =
    ReadDeviceTest(this, device)()

internal suspend fun testDevice(model: TicketsDeviceReviewScreenModel, device: AndroidConnectedDevice): DeviceTestData.Android =
    model.readAndroidTest(device)

/** Shows the QR code of the ticket or trade-in the phone is read for. */
internal suspend fun initialSetup(params: DeviceConnectionParams, model: TicketsDeviceReviewScreenModel) {
    QrCodeUpdate(params, model)()
}

/** Counts the click on the ad shown and opens its link. */
internal suspend fun TicketsDeviceReviewScreenModel.openAdLink(url: String) {
    AdClickRecord(this, url)()
}
