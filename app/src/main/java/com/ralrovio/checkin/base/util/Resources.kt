/*
 * Resolves the resources directory from a Compose system property, and a temp directory that is
 * under LOCALAPPDATA on Windows and is the resources directory elsewhere.
 */
package com.ralrovio.checkin.base.util

import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS

object Resources {
    private val isWindows = Environment.os == OS.WINDOWS
    private val tempDir = System.getenv("LOCALAPPDATA") + "/AdCentral"

    val path: String = System.getProperty("compose.application.resources.dir")
    val temp: String = if (isWindows) tempDir else path
}
