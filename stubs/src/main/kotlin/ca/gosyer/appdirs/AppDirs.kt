// Stand-in for the outside library ca.gosyer.appdirs (the per-user data folder of an application).
package ca.gosyer.appdirs

import java.io.File

/** Folders of the application [appName] for the current user. */
class AppDirs(private val appName: String) {
    /** `%LOCALAPPDATA%\appName` on Windows, `~/Library/Application Support/appName` on macOS, else `$XDG_DATA_HOME/appName` or `~/.local/share/appName`. */
    fun getUserDataDir(): String {
        val home = System.getProperty("user.home")
        val os = System.getProperty("os.name").lowercase()
        val base = when {
            os.startsWith("windows") -> System.getenv("LOCALAPPDATA") ?: "$home\\AppData\\Local"
            os.startsWith("mac") -> "$home/Library/Application Support"
            else -> System.getenv("XDG_DATA_HOME")?.takeIf { it.isNotBlank() } ?: "$home/.local/share"
        }
        return File(base, appName).path
    }
}
