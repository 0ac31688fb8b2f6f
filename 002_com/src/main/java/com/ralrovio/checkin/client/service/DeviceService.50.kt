package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okio.BufferedSink

@Suppress("BlockingMethodInNonBlockingContext")
class DeviceService(private val httpClient: HttpWrapper, private val httpClientNoAuth: HttpWrapper) {

  /**
   * Downloads the check-in photo at [url] over the unauthenticated client
   * and writes its bytes to [downloadedFile] on the IO dispatcher.
   */
  suspend fun downloadCheckInPhoto(url: String, downloadedFile: BufferedSink) {
    // The whole photo is held in memory, and nothing is written if this request throws.
    val content = httpClientNoAuth.get<ByteArray>(url)

    // Sink writes can block, so they run on the IO dispatcher.
    withContext(Dispatchers.IO) {
      downloadedFile.write(content)
    }
  }
}
