/*
 * Lists the upload and download states of a file, plus NONE and ERROR.
 */
package com.ralrovio.checkin.server.model.device

enum class FileStatus {
    NONE,
    UPLOADING,
    UPLOADED,
    ERROR,
    DOWNLOADING,
    DOWNLOADED,
}
