/*
 * Forwards app log calls to Sentry, and sends Sentry's own diagnostic output back into the app
 * logger. The handler's log method skips any tag containing "sentry". It then sends an event when
 * the level reaches minimumEventLevel and a breadcrumb when it reaches minimumBreadcrumbLevel,
 * each with a hint holding the raw tag, message, throwable and level. createEvent builds the event
 * from the level mapping, the throwable wrapped with a mechanism, and MDC values split between
 * tags and a context. The nested SentryLogger goes the other way: it converts Sentry levels and
 * filters them by Logger.minLogLevel.
 */
package com.ralrovio.checkin

import com.ralrovio.logger.Logger
import com.ralrovio.logger.Logger.Level
import com.ralrovio.logger.Logger.LogHandler
import io.sentry.Breadcrumb
import io.sentry.Hint
import io.sentry.ILogger
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.exception.ExceptionMechanismException
import io.sentry.protocol.Mechanism
import io.sentry.protocol.Message
import org.slf4j.MDC
import java.util.Date

class SentryLogHandler(
    var minimumBreadcrumbLevel: Level = Level.INFO,
    var minimumEventLevel: Level = Level.ERROR
) : LogHandler {

    class SentryLogger: ILogger {
        private val sentryLogger = Logger("Sentry")
        /**
         * isEnabled accepts INFO and above in production and DEBUG and above otherwise; inside the
         * log overloads the `level` parameter shadows this field.
         */
        private val level = if (BuildKonfig.isProd) {
            SentryLevel.INFO
        } else {
            SentryLevel.DEBUG
        }
        override fun log(level: SentryLevel, message: String, vararg args: Any?) {
            val levelIv = level.toRalroVioLevel()
            val tagIv = sentryLogger.tag
            val minLogLevel = Logger.minLogLevel
            // Ranking uses the declaration order of Level, so a Sentry DEBUG message is dropped
            // whenever minLogLevel ranks above DEBUG.
            if (levelIv.ordinal >= minLogLevel.ordinal) {
                sentryLogger.log(levelIv, tagIv, null, message.format(*args))
            }
        }

        override fun log(level: SentryLevel, message: String, throwable: Throwable?) {
            val levelIv = level.toRalroVioLevel()
            val tagIv = sentryLogger.tag
            val minLogLevel = Logger.minLogLevel
            if (levelIv.ordinal >= minLogLevel.ordinal) {
                // The throwable's string is the single format argument, filling any %s in message,
                // and the stack trace follows on a new line, reading "null" when throwable is
                // null.
                sentryLogger.log(levelIv, tagIv, null, message.format("$throwable") + "\n" + throwable?.stackTraceToString())
            }
        }

        override fun log(
            level: SentryLevel,
            throwable: Throwable?,
            message: String,
            vararg args: Any?
        ) {
            val levelIv = level.toRalroVioLevel()
            val tagIv = sentryLogger.tag
            val minLogLevel = Logger.minLogLevel
            if (levelIv.ordinal >= minLogLevel.ordinal) {
                // The formatted message, the throwable's string and its stack trace each go on
                // their own line.
                sentryLogger.log(levelIv, tagIv, null, message.format(*args) + "\n" + throwable + "\n" + throwable?.stackTraceToString())
            }
        }

        override fun isEnabled(level: SentryLevel?): Boolean {
            return level != null && level >= this.level
        }
    }
    override fun log(
        level: Level,
        tag: String,
        message: String?,
        t: Throwable?,
    ) {
        if (!isLoggable(tag)) return
        try {
            // The two checks are independent: with the defaults an ERROR gives both an event and a
            // breadcrumb, a WARN only a breadcrumb, and a DEBUG neither.
            if (level >= minimumEventLevel) {
                val hint = Hint()
                hint.set(TAG, tag)
                hint.set(MESSAGE, message)
                hint.set(THROWABLE, t)
                hint.set(LEVEL, level)
                // The hint gives Sentry callbacks that receive it the original tag, message,
                // throwable and level.
                Sentry.captureEvent(createEvent(level, tag, message, t), hint);
            }
            if (level >= minimumBreadcrumbLevel) {
                val hint = Hint()
                hint.set(TAG, tag)
                hint.set(MESSAGE, message)
                hint.set(THROWABLE, t)
                hint.set(LEVEL, level)
                Sentry.addBreadcrumb(createBreadcrumb(level, tag, message), hint);
            }
        } catch (e: RuntimeException) {
            // Unchecked errors from Sentry are ignored
        }
    }

    private fun createBreadcrumb(level: Level, tag: String, message: String?): Breadcrumb {
        val formatedLevel = formatLevel(level)
        val breadcrumb = Breadcrumb()
        breadcrumb.level = formatedLevel
        breadcrumb.setCategory(tag);
        breadcrumb.setMessage(message);

        return breadcrumb
    }

    private fun createEvent(level: Level, tag: String, message: String?, t: Throwable?): SentryEvent {
        val event = SentryEvent(Date())

        event.level = formatLevel(level)
        event.setLogger(tag)
        event.setMessage(Message().also {
            it.message = message
        })
        if (t != null) {
            val mechanism = Mechanism()
            mechanism.type = MECHANISM_TYPE
            // Wrapping tags the exception with MECHANISM_TYPE and records the thread that logged
            // it.
            event.throwable = ExceptionMechanismException(mechanism, t, Thread.currentThread())
        }

        // Move all MDC values to tags & context where applicable.
        val mdcProperties = MDC.getMDCAdapter().copyOfContextMap.orEmpty()
            .filterValues { it != null }
            .toMutableMap()
        if (mdcProperties.isNotEmpty()) {
            val contextTags = Sentry.getCurrentScopes().options.contextTags
            for (contextTag in contextTags) {
                // Keys listed in contextTags become event tags and are removed, so each MDC entry
                // lands in exactly one place; MDC {user=a, req=b} with contextTags [user] gives
                // tag user=a and context MDC {req=b}.
                if (contextTag != null && mdcProperties.containsKey(contextTag)) {
                    event.setTag(contextTag, mdcProperties[contextTag]!!)
                    mdcProperties.remove(contextTag)
                }
            }
            if (mdcProperties.isNotEmpty()) {
                event.contexts.set("MDC", mdcProperties)
            }
        }

        event.setExtra(THREAD_ID, Thread.currentThread().id)

        return event
    }

    companion object {
        const val MECHANISM_TYPE = "RalrovioSentryHandler"

        const val THREAD_ID = "thread_id"

        const val TAG = "ralrovio:tag"
        const val MESSAGE = "ralrovio:message"
        const val THROWABLE = "ralrovio:throwable"
        const val LEVEL = "ralrovio:level"

        private fun formatLevel(level: Level): SentryLevel {
            return when(level){
                // VERBOSE and DEBUG collapse to one Sentry level.
                Level.VERBOSE -> SentryLevel.DEBUG
                Level.DEBUG -> SentryLevel.DEBUG
                Level.INFO -> SentryLevel.INFO
                Level.WARN -> SentryLevel.WARNING
                Level.ERROR -> SentryLevel.ERROR
            }
        }
        fun SentryLevel.toRalroVioLevel(): Level {
            return when(this) {
                SentryLevel.DEBUG -> Level.DEBUG
                SentryLevel.INFO -> Level.INFO
                SentryLevel.WARNING -> Level.WARN
                SentryLevel.ERROR -> Level.ERROR
                // FATAL folds into ERROR, so this mapping does not undo formatLevel.
                SentryLevel.FATAL -> Level.ERROR
            }
        }
        
        fun isLoggable(tag: String): Boolean {
            // The match ignores case and position, so "SentryInit" and "mySENTRY" are both
            // rejected.
            return !tag.contains("sentry", ignoreCase = true)
        }
    }
}
