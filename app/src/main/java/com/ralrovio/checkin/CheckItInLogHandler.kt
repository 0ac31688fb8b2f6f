/*
 * Keeps a bounded in-memory list of formatted log lines for display. Each entry bumps a Compose
 * counter so observers recompose, and entries are optionally forwarded to console printing.
 */
package com.ralrovio.checkin

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.ralrovio.logger.Logger
import com.ralrovio.logger.PrintLnLogHandler
import java.util.LinkedList

internal class CheckItInLogHandler(
  private val print: Boolean,
) : PrintLnLogHandler() {

  private val _logs: LinkedList<String> = LinkedList()
  private val _logChangeState = mutableStateOf(0)
  /**
   * Returns a copy taken under the lock, so callers can iterate without racing log().
   */
  val logs: List<String>
    get() = synchronized(_logs) { _logs.toList() }
  val logChangeState: State<Int>
    get() = _logChangeState

  override fun log(
    level: Logger.Level,
    tag: String,
    message: String?,
    t: Throwable?
  ) {
    val logString = createLogString(level, tag, message, t)
    synchronized(_logs) {
      // The oldest line is dropped only when the size already exceeds MAX_LOGS, so the list
      // settles at 101 entries: at 101, one is removed and one added.
      if (_logs.size > MAX_LOGS) {
        _logs.removeFirst()
      }
      _logs.add(logString)
    }
    _logChangeState.value += 1
    if (print) {
      super.log(level, tag, message, t)
    }
  }

  companion object {
    private const val MAX_LOGS = 100
  }
}
