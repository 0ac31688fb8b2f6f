package com.ralrovio.checkin

import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.application
import cafe.adriel.voyager.core.registry.ScreenRegistry
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.decompose.extensions.compose.jetbrains.lifecycle.LifecycleController
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.ralrovio.checkin.base.AdCentralTheme
import com.ralrovio.logger.Logger
import io.sentry.Sentry
import java.awt.Desktop
import java.awt.GraphicsEnvironment
import java.awt.Rectangle
import java.io.File
import java.util.Locale
import javax.swing.SwingUtilities

/**
 * Keeps the latest log lines for the debug window; printing to stdout too.
 */
internal val logHandler = CheckItInLogHandler(print = true)

private val logger = Logger("CheckItInMain")

/**
 * Bumped on each language change, so the window content is composed again with the new texts.
 */
private val languageState = mutableStateOf("")

fun main() {
    setUpResourceDir()
    Logger.addLogHandler(logHandler)
    Logger.addLogHandler(SentryLogHandler())
    // An empty DSN leaves Sentry disabled; the calls into it then do nothing.
    Sentry.init { options ->
        options.dsn = BuildKonfig.sentryDsn
        options.release = BuildKonfig.sentryRelease
        options.setLogger(SentryLogHandler.SentryLogger())
    }
    logger.i { "Starting ${BuildKonfig.clientVersion}, resources: ${DesktopApp.resourceDir}" }
    DesktopApp.fixCursor()
    ScreenRegistry { registerScreens() }

    val lifecycle = LifecycleRegistry()
    lateinit var dependencies: RootDependencies
    lateinit var root: RootComponent
    // Decompose components are made on the UI thread, where they later run.
    SwingUtilities.invokeAndWait {
        dependencies = RootDependencies()
        root = RootComponent(
            context = DefaultComponentContext(lifecycle = lifecycle),
            dependencies = dependencies,
            appVersion = BuildKonfig.clientVersion,
            setLanguage = { language ->
                Locale.setDefault(Locale.forLanguageTag(language))
                languageState.value = language
            }
        )
    }

    application {
        val showMainWindowState = remember { mutableStateOf(true) }
        val showDebugWindowState = remember { mutableStateOf(false) }
        // The screens are laid out for a full desktop screen (the login screen's right half holds the 770 dp sign-up
        // form and the phone link 670 dp in), so the window opens maximized; 1600x1000 centred where it cannot be.
        val mainWindowState = remember { centredWindowState(GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds) }
        val debugWindowState = remember { WindowState(size = DpSize(400.dp, 900.dp)) }
        remember {
            // Not every platform has desktop app events (they are a macOS feature).
            runCatching { Desktop.getDesktop().addAppEventListener(DesktopListeners(showMainWindowState)) }
                .onFailure { logger.w(it, "Desktop app events are not supported") }
        }

        Window(
            onCloseRequest = { exitAppRequested.value = true },
            visible = showMainWindowState.value,
            state = mainWindowState,
            title = "AdCentral",
            onKeyEvent = WindowKeyListener(showMainWindowState, showDebugWindowState, mainWindowState, debugWindowState),
        ) {
            LifecycleController(lifecycle, mainWindowState)
            key(languageState.value) {
                dependencies.provide {
                    AdCentralTheme {
                        RootComposable(root.model)
                        WatchClientNetworkComposable(dependencies.serviceClient)
                        WatchClientUpgradeComposable(dependencies.serviceClient)
                    }
                }
            }
        }

        Window(
            onCloseRequest = { showDebugWindowState.value = false },
            visible = showDebugWindowState.value,
            state = debugWindowState,
            title = "Logs",
            content = `ComposableSingletons$CheckItInMainKt`.`lambda$-590037996`,
        )

        `ComposableSingletons$CheckItInMainKt`.`lambda$1201033758`(this)
    }
}

/**
 * The main window's state: maximized, else 1600x1000 centred on [screen]. The centre is given as an absolute position
 * (an aligned one stays unknown until the window moves), so the Logs window can be placed beside it from the start.
 */
fun centredWindowState(screen: Rectangle) = WindowState(WindowPlacement.Maximized, size = DpSize(1600.dp, 1000.dp), position = WindowPosition(
    (screen.x + maxOf(0, (screen.width - 1600) / 2)).dp, (screen.y + maxOf(0, (screen.height - 1000) / 2)).dp))

/**
 * The start command names the resources folder (holding assets/) with -Dcompose.application.resources.dir.
 * Without it, the class path folder that holds assets/ is used, else the working folder.
 */
private fun setUpResourceDir() {
    val dir = System.getProperty(DesktopApp.PROP_COMPOSE_RESOURCE_DIR)?.let(::File)
        ?: ClassLoader.getSystemResource("assets")?.takeIf { it.protocol == "file" }?.let { File(it.toURI()).parentFile }
        ?: File(System.getProperty("user.dir"))
    dir.mkdirs()
    System.setProperty(DesktopApp.PROP_COMPOSE_RESOURCE_DIR, dir.absolutePath)
}
