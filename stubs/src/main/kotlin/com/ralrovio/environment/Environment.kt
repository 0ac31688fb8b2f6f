// Stand-in for the outside library com.ralrovio.environment (the operating system the program runs on).
package com.ralrovio.environment

enum class OS(val displayName: String) {
    WINDOWS("Windows"),
    DARWIN("macOS"),
    LINUX("Linux"),
}

object Environment {
    /** Read from the JVM's os.name; anything that is neither Windows nor macOS counts as Linux. */
    val os: OS = System.getProperty("os.name").orEmpty().lowercase().let {
        when {
            it.startsWith("windows") -> OS.WINDOWS
            it.startsWith("mac") || it.startsWith("darwin") -> OS.DARWIN
            else -> OS.LINUX
        }
    }
}
