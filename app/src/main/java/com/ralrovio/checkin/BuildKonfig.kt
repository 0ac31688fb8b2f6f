/*
 * Holds fixed build settings: client version, environment flags and error-reporting release
 * identifiers.
 */
package com.ralrovio.checkin

internal object BuildKonfig {
  val clientVersion: String = "1.20.4"
  val isProd: Boolean = false
  val isStaging: Boolean = false
  val sentryDsn: String = ""
  val sentryRelease: String = "com.ralrovio.checkin@1.20.4"
}
