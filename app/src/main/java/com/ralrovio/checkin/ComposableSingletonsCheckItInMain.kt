/*
 * Holds two composable lambdas. One, at application scope, shows ExitAppComposable with a callback
 * that ends the process with status 0. The other, at window scope, renders the log handler's lines
 * in DebugComposable.
 */
package com.ralrovio.checkin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.FrameWindowScope
import kotlin.system.exitProcess

@Suppress("ObjectPropertyName", "ObjectLiteralToLambda")
internal object `ComposableSingletons$CheckItInMainKt` {
  internal val `lambda$1201033758`: @Composable ApplicationScope.() -> Unit = {
    val onExitApplication: () -> Unit = remember {
      // Typing the callback as returning Nothing still fits () -> Unit, because exitProcess never
      // returns.
      object : Function0<Nothing> {
        override fun invoke(): Nothing {
          exitProcess(0)
        }
      }
    }
    ExitAppComposable(onExitApplication = onExitApplication)
  }

  internal val `lambda$-590037996`: @Composable FrameWindowScope.() -> Unit = {
    val logChangeState: State<Int> = remember { logHandler.logChangeState }
    // Reading the state makes this recompose whenever a log is added
    logChangeState.value
    DebugComposable(logs = logHandler.logs)
  }
}
