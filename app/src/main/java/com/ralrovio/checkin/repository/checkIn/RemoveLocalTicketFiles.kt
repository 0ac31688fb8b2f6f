/*
 * Deletes the assets/checkin-files tree under the trimmed resources path on the IO dispatcher,
 * ignoring deleteRecursively's success flag.
 */
package com.ralrovio.checkin.repository.checkIn

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CheckInRepository.deleteLocalTicketFiles(resourcesPath: String) {
    withContext<Unit>(Dispatchers.IO) {
        val fixedResourcesPath = resourcesPath.trim()

        val checkins = File( "$fixedResourcesPath/assets/checkin-files")
        checkins.deleteRecursively()
    }
}
