// Stand-in for the outside library com.ralrovio.installerassets (the Apple device drivers the phone testers need).
package com.ralrovio.installerassets

import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import com.ralrovio.logger.Logger
import java.io.File

/**
 * Only Windows needs Apple's Bonjour and Mobile Device Support installed; there they count as installed
 * when their program folders exist. Elsewhere the system brings what is needed. Installers are not part
 * of this stand-in, so an install request on Windows is only logged. With `-Dcheckin.drivers.dir=DIR`
 * (any system) the drivers are the folders `DIR/Bonjour` and `DIR/Apple Mobile Device Support`, and an
 * install request makes the missing one, as the installer would.
 */
object InstallerAssets {
    private val logger = Logger("InstallerAssets")
    private val programFiles = System.getenv("ProgramFiles") ?: "C:\\Program Files"
    private val commonFiles = System.getenv("CommonProgramFiles") ?: "$programFiles\\Common Files"
    private val driversDir get() = System.getProperty("checkin.drivers.dir")?.let(::File)

    fun driversInstalled(): Boolean = bonjourInstalled() && appleMobileDeviceSupportInstalled()

    fun bonjourInstalled(): Boolean = installed(bonjour())

    fun appleMobileDeviceSupportInstalled(): Boolean = installed(mobileDeviceSupport())

    fun installBonjour() = requestInstall("Bonjour", bonjour())

    fun installAppleMobileDeviceSupport() = requestInstall("Apple Mobile Device Support", mobileDeviceSupport())

    private fun bonjour() = driversDir?.let { File(it, "Bonjour") } ?: File(programFiles, "Bonjour")

    private fun mobileDeviceSupport() = driversDir?.let { File(it, "Apple Mobile Device Support") } ?: File(commonFiles, "Apple\\Mobile Device Support")

    private fun installed(folder: File) = (driversDir == null && Environment.os != OS.WINDOWS) || folder.isDirectory

    private fun requestInstall(name: String, folder: File) {
        if (installed(folder)) return
        if (driversDir != null) folder.mkdirs() else logger.w("$name is missing; install it from Apple's installer")
    }
}
