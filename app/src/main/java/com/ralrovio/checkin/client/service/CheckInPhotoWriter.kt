package com.ralrovio.checkin.client.service

import okio.BufferedSink

/**
 * @property downloadedFile [BufferedSink] the downloaded photo is written to
 * @property content Binary content of the photo
 */
internal class CheckInPhotoWriter(
    private val downloadedFile: BufferedSink,
    private val content: ByteArray,
) {
    /**
     * Writes all of content and returns the same sink; nothing here flushes or closes it.
     */
    fun write(): BufferedSink {
        return downloadedFile.write(content)
    }
}
