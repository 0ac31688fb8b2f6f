/*
 * Builds the desktop Settings store, backed by one XML properties file in an OS-specific folder.
 * At startup it merges two per-topic files into that file, deletes them and rewrites the main file
 * if either existed. The main file is read last, so its values win on duplicate keys. The returned
 * PropertiesSettings saves the whole set to disk on every change.
 */
package com.ralrovio.checkin.repository.util

import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import com.ralrovio.logger.Logger
import com.russhwolf.settings.PropertiesSettings
import com.russhwolf.settings.Settings
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Properties

private val logger = Logger("GetPlatformSettings")

fun getPlatformSettings(): Settings {
    val homeDirPath = when (Environment.os) {
        OS.DARWIN -> File(System.getProperty("user.home"), "Library/Preferences/com.ralrovio.adcentral")
        // If LOCALAPPDATA is unset, getenv returns null and File(null, child) resolves relative to
        // the working directory.
        OS.WINDOWS -> File(System.getenv("LOCALAPPDATA"), "AdCentral")
        else -> File(System.getProperty("user.home"), "adcentral")
    }
    val customPrinterSettingsFile = File(homeDirPath, "printer-settings.xml")
    val customLanguageSettingsFile = File(homeDirPath, "language-settings.xml")
    val defaultSettingsFile = File(homeDirPath, "app-settings.xml")

    val properties = Properties()

    // Legacy per-topic files are merged into the app settings file and then removed
    var updateSettingsFiles = false

    if (customPrinterSettingsFile.exists()) {
        properties.loadSafely(file = customPrinterSettingsFile)
        customPrinterSettingsFile.delete()
        updateSettingsFiles = true
    }

    if (customLanguageSettingsFile.exists()) {
        properties.loadSafely(file = customLanguageSettingsFile)
        customLanguageSettingsFile.delete()
        updateSettingsFiles = true
    }

    if (defaultSettingsFile.exists()) {
        properties.loadSafely(file = defaultSettingsFile)
    }

    if (updateSettingsFiles) {
        defaultSettingsFile.apply {
            if (!exists()) {
                // FileOutputStream can create a missing file but not missing folders, so the
                // parent path is created first.
                parentFile.mkdirs()
                createNewFile()
            }
        }
        FileOutputStream(defaultSettingsFile).use { properties.storeToXML(it, null) }
    }

    // Every modification is written to disk and read back into the same properties
    return PropertiesSettings(properties) { thisProperties ->
        defaultSettingsFile.apply {
            if (!exists()) {
                parentFile.mkdirs()
                createNewFile()
            }
        }
        FileOutputStream(defaultSettingsFile).use { thisProperties.storeToXML(it, null) }
        // Reading the file back merges its keys into the same object without clearing any, so a
        // failed read only logs and keeps the current values.
        thisProperties.loadSafely(file = defaultSettingsFile)
    }
}

/**
 * Read or parse failures are logged with the file name and swallowed, so the caller continues with
 * whatever keys were already loaded.
 */
private fun Properties.loadSafely(file: File) {
    try {
        FileInputStream(file).use { loadFromXML(it) }
    } catch (exception: Exception) {
        logger.w(RuntimeException("Failed to load file ${file.name}", exception))
    }
}
