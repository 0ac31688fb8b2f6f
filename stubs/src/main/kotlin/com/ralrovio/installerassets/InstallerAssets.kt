// Stand-in for the outside library com.ralrovio.installerassets (the Apple device drivers the phone testers need).
package com.ralrovio.installerassets

import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import com.ralrovio.logger.Logger
import java.io.File

/**
 * Only Windows needs Apple's Bonjour and Mobile Device Support installed; there they count as installed
 * when their program folders exist. Elsewhere the system brings what is needed. Installers are not part
 * of this stand-in, so an install request on Windows is only logged.
 */
object InstallerAssets {
    private val logger = Logger("InstallerAssets")
    private val programFiles = System.getenv("ProgramFiles") ?: "C:\\Program Files"
    private val commonFiles = System.getenv("CommonProgramFiles") ?: "$programFiles\\Common Files"

    fun driversInstalled(): Boolean = bonjourInstalled() && appleMobileDeviceSupportInstalled()

    fun bonjourInstalled(): Boolean = installed(File(programFiles, "Bonjour"))

    fun appleMobileDeviceSupportInstalled(): Boolean = installed(File(commonFiles, "Apple\\Mobile Device Support"))

    fun installBonjour() = requestInstall("Bonjour", bonjourInstalled())

    fun installAppleMobileDeviceSupport() = requestInstall("Apple Mobile Device Support", appleMobileDeviceSupportInstalled())

    private fun installed(folder: File) = Environment.os != OS.WINDOWS || folder.isDirectory

    private fun requestInstall(name: String, installed: Boolean) {
        if (!installed) logger.w("$name is missing; install it from Apple's installer")
    }
}
