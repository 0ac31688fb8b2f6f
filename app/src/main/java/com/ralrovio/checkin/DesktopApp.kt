/*
 * Locates the Compose resource directory and, on macOS, the enclosing .app bundle. It can also
 * widen the desktop text-field cursor by overwriting a Compose internal constant. resourceDir and
 * applicationDir are computed once, when the object initializes, so findApplicationDir runs on
 * first access to DesktopApp.
 */
package com.ralrovio.checkin

import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import com.ralrovio.logger.Logger
import java.io.File
import sun.misc.Unsafe

internal object DesktopApp {
  private val logger = Logger("DesktopApp")

  const val PROP_COMPOSE_RESOURCE_DIR = "compose.application.resources.dir"

  /**
   * File(null) throws, so initialization fails if the property is unset.
   */
  val resourceDir: File = File(System.getProperty(PROP_COMPOSE_RESOURCE_DIR))

  val applicationDir: File? = findApplicationDir(resourceDir)

  fun findApplicationDir(resourceDir: File): File? {
    val applicationDir: File? = when (Environment.os) {
      OS.DARWIN -> {
        val find = ".app/"
        // Uses the last ".app/" occurrence, so /Applications/X.app/Contents/app/resources yields
        // /Applications/X.app.
        val appDirEnd = resourceDir.absolutePath.lastIndexOf(find)
        if (appDirEnd == -1) {
          null
        } else {
          File(resourceDir.absolutePath.subSequence(0, appDirEnd + find.length).toString())
        }
      }
      OS.WINDOWS -> null
      else -> null
    }

    if (applicationDir == null) {
      return null
    }

    return if (!applicationDir.exists()) {
      logger.w("Application Dir doesn't exist: $applicationDir")
      null
    } else if (!applicationDir.isDirectory) {
      logger.w("Application Dir isn't a directory: $applicationDir")
      null
    } else {
      applicationDir
    }
  }

  /**
   * Changes the TextField cursor width by modifying the current value of DefaultCursorThickness.
   */
  fun fixCursor() {
    try {
      val kclass = Class.forName("androidx.compose.foundation.text.TextFieldCursor_desktopKt")
      val defaultCursorThickness = kclass.getDeclaredField("DefaultCursorThickness")
      defaultCursorThickness.trySetAccessible()

      // The field is static final, so it is written through Unsafe
      val fieldUnsafe = Unsafe::class.java.getDeclaredField("theUnsafe")
      fieldUnsafe.trySetAccessible()
      val unsafe = fieldUnsafe.get(null) as Unsafe
      val unsafeBase = unsafe.staticFieldBase(defaultCursorThickness)
      val unsafeOffset = unsafe.staticFieldOffset(defaultCursorThickness)
      // Writes 2f directly at the field's memory location, since reflective set() rejects static
      // final fields.
      unsafe.putFloat(unsafeBase, unsafeOffset, NEW_DEFAULT_CURSOR_THICKNESS)
      val newValue = defaultCursorThickness.get(null)
      logger.d("Updated DefaultCursorThickness: $newValue")
    } catch (throwable: Throwable) {
      logger.e(throwable, "Failed to modify cursor size")
      // Outside prod builds the failure is rethrown so it surfaces; in prod it is only logged.
      if (!BuildKonfig.isProd) {
        throw throwable
      }
    }
  }

  private const val NEW_DEFAULT_CURSOR_THICKNESS = 2f
}
