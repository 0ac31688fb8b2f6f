/*
 * Forwards each test response for the given udid into the enclosing producer's channel and keeps
 * collecting until the producer is closed.
 */
package com.ralrovio.checkin.repository.device

import com.ralrovio.iosdevicetester.IosDeviceTester
import com.ralrovio.iosdevicetester.RunTestResponseSkeleton
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

suspend fun ProducerScope<RunTestResponseSkeleton>.watchTest(
    udid: String
){
    IosDeviceTester.deviceTestSkeleton(udid)
        .onEach { channel.trySend(it) }
        .launchIn(this)
    awaitClose()
}
