/*
 * Removes the whole assets/checkin-files folder, and every file in it, under the trimmed resources
 * path.
 */
package com.ralrovio.checkin.repository.checkIn

import java.io.File

suspend fun CheckInRepository.deleteCheckInFilesBody(resourcesPath: String) {
    val platformPath = resourcesPath.trim()
    File("$platformPath/assets/checkin-files").deleteRecursively()
}
