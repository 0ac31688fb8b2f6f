/*
 * Receives AWT desktop lifecycle notifications through one object that implements six listener
 * interfaces. Every callback logs its own event name at info level, and only the reopen callback
 * also changes the shared Compose state, setting it to true so code reading it can show the main
 * window again.
 */
package com.ralrovio.checkin

import androidx.compose.runtime.MutableState
import com.ralrovio.logger.Logger
import java.awt.desktop.AppForegroundEvent
import java.awt.desktop.AppForegroundListener
import java.awt.desktop.AppHiddenEvent
import java.awt.desktop.AppHiddenListener
import java.awt.desktop.AppReopenedEvent
import java.awt.desktop.AppReopenedListener
import java.awt.desktop.ScreenSleepEvent
import java.awt.desktop.ScreenSleepListener
import java.awt.desktop.SystemSleepEvent
import java.awt.desktop.SystemSleepListener
import java.awt.desktop.UserSessionEvent
import java.awt.desktop.UserSessionListener

/**
 * Listeners for Desktop events
 **/
internal class DesktopListeners(
    private val showMainWindowState: MutableState<Boolean>,
) :
    AppForegroundListener,
    AppHiddenListener,
    AppReopenedListener,
    ScreenSleepListener,
    SystemSleepListener,
    UserSessionListener {
    /**
     * The class literal always has a simple name, so the non-null assertion cannot fail and the
     * log tag is the class name.
     */
    private val logger = Logger(DesktopListeners::class.simpleName!!)
    /**
     * Event arguments are nullable, and no callback reads them, so a null event changes nothing.
     */
    override fun appRaisedToForeground(e: AppForegroundEvent?) {
        logger.i { "appRaisedToForeground" }
    }

    override fun appMovedToBackground(e: AppForegroundEvent?) {
        logger.i { "appMovedToBackground" }
    }

    override fun appHidden(e: AppHiddenEvent?) {
        logger.i { "appHidden" }
    }

    override fun appUnhidden(e: AppHiddenEvent?) {
        logger.i { "appUnhidden" }
    }

    override fun appReopened(e: AppReopenedEvent?) {
        logger.i { "appReopened" }
        // Nothing in this class sets the state back to false, so other holders of the state must
        // do that.
        showMainWindowState.value = true
    }

    override fun screenAboutToSleep(e: ScreenSleepEvent?) {
        logger.i { "screenAboutToSleep" }
    }

    override fun screenAwoke(e: ScreenSleepEvent?) {
        logger.i { "screenAwoke" }
    }

    override fun systemAboutToSleep(e: SystemSleepEvent?) {
        logger.i { "systemAboutToSleep" }
    }

    override fun systemAwoke(e: SystemSleepEvent?) {
        logger.i { "systemAwoke" }
    }

    override fun userSessionDeactivated(e: UserSessionEvent?) {
        logger.i { "userSessionDeactivated" }
    }

    override fun userSessionActivated(e: UserSessionEvent?) {
        logger.i { "userSessionActivated" }
    }
}
