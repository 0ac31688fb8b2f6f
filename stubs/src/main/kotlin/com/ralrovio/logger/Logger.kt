// Stand-in for the outside library com.ralrovio.logger (tagged logger with levels; every line goes to the installed handlers).
package com.ralrovio.logger

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * A tagged logger. Lines below [minLogLevel] are dropped; the rest go to this logger's writer, which by
 * default hands them to every handler installed with [addLogHandler] (or prints them when none is).
 */
class Logger(tag: String?) {
    val tag: String = tag ?: callerTag()
    private var writer: LogHandler = LoggerPlatformWriter()

    constructor() : this(null as String?)
    constructor(className: CharSequence?) : this(className?.toString())
    constructor(kClass: KClass<*>) : this(tagOf(kClass.java))
    constructor(owner: Any?) : this(owner?.let { tagOf(it.javaClass) })

    enum class Level { VERBOSE, DEBUG, INFO, WARN, ERROR }

    interface LogHandler {
        fun log(level: Level, tag: String, message: String?, t: Throwable?)
    }

    fun log(level: Level, tag: String, throwable: Throwable?, message: String?) {
        if (level >= minLogLevel) writer.log(level, tag, message, throwable)
    }

    fun log(level: Level, tag: String, throwable: Throwable?, message: () -> String?) {
        if (level >= minLogLevel) writer.log(level, tag, message(), throwable)
    }

    fun d(t: Throwable?) = log(Level.DEBUG, tag, t, null)
    fun d(message: String?) = log(Level.DEBUG, tag, null, message)
    fun d(m: CharSequence?) = log(Level.DEBUG, tag, null, m?.toString())
    fun d(t: Throwable?, message: String?) = log(Level.DEBUG, tag, t, message)
    fun d(message: String?, t: Throwable?) = log(Level.DEBUG, tag, t, message)
    fun d(t: Throwable? = null, message: () -> String?) = log(Level.DEBUG, tag, t, message)

    fun i(e: Throwable?) = log(Level.INFO, tag, e, null)
    fun i(message: String?) = log(Level.INFO, tag, null, message)
    fun i(t: Throwable?, message: String?) = log(Level.INFO, tag, t, message)
    fun i(message: String?, t: Throwable?) = log(Level.INFO, tag, t, message)
    fun i(t: Throwable? = null, message: () -> String?) = log(Level.INFO, tag, t, message)
    @JvmName("iException")
    fun i(exception: Throwable?, message: () -> Any? = { null }) = log(Level.INFO, tag, exception) { message()?.toString() }

    fun w(t: Throwable?) = log(Level.WARN, tag, t, null)
    fun w(message: String?) = log(Level.WARN, tag, null, message)
    fun w(t: Throwable?, message: String?) = log(Level.WARN, tag, t, message)
    fun w(message: String?, t: Throwable?) = log(Level.WARN, tag, t, message)
    fun w(t: Throwable? = null, message: () -> String?) = log(Level.WARN, tag, t, message)

    // The same call under the other argument names callers use; the lambda types differ only so the
    // overloads stay apart, and the plain forms above win wherever both fit.
    @JvmName("wThrowable")
    fun w(throwable: Throwable?, message: () -> Any? = { null }) = log(Level.WARN, tag, throwable) { message()?.toString() }
    @JvmName("wException")
    fun w(exception: Throwable?, message: () -> CharSequence? = { null }) = log(Level.WARN, tag, exception) { message()?.toString() }
    @JvmName("wCause")
    fun w(cause: Throwable?, message: () -> Comparable<*>? = { null }) = log(Level.WARN, tag, cause) { message()?.toString() }
    @JvmName("wEx")
    fun w(ex: Throwable?, message: () -> java.io.Serializable? = { null }) = log(Level.WARN, tag, ex) { message()?.toString() }

    fun e(t: Throwable?) = log(Level.ERROR, tag, t, null)
    fun e(message: String?) = log(Level.ERROR, tag, null, message)
    fun e(t: Throwable?, message: String?) = log(Level.ERROR, tag, t, message)
    fun e(message: String?, t: Throwable?) = log(Level.ERROR, tag, t, message)
    fun e(t: Throwable? = null, message: () -> String?) = log(Level.ERROR, tag, t, message)

    fun warn(t: Throwable?) = w(t)
    fun debug(message: String?) = d(message)

    /** A logger for the same writer whose tag is the simple name of [T]. */
    inline fun <reified T : Any> prefix(): Logger = Logger(T::class)

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Logger = this

    companion object {
        /** Lines below this level are dropped. */
        var minLogLevel: Level = Level.DEBUG

        private val handlers = CopyOnWriteArrayList<LogHandler>()
        private val fallback by lazy { PrintLnLogHandler() }

        fun addLogHandler(handler: LogHandler) {
            handlers.addIfAbsent(handler)
        }

        fun removeLogHandler(handler: LogHandler) {
            handlers.remove(handler)
        }

        internal fun dispatch(level: Level, tag: String, message: String?, t: Throwable?) {
            if (handlers.isEmpty()) fallback.log(level, tag, message, t)
            // A failing handler must not stop the others or the caller.
            else handlers.forEach { runCatching { it.log(level, tag, message, t) } }
        }

        /** A logger tagged with the calling class. */
        fun get(): Logger = Logger(callerTag())
        inline fun <reified T : Any> create(): Logger = Logger(T::class)
        fun create(tag: String, writer: LogHandler): Logger = Logger(tag).also { it.writer = writer }
        inline fun <reified T : Any> forClass(): Logger = Logger(T::class)
        fun forClass(kClass: KClass<*>): Logger = Logger(kClass)
        fun getLogger(tag: String): Logger = Logger(tag)
        fun withTag(tag: String): Logger = Logger(tag)

        /** `val logger by Logger`: a logger tagged with the owning class. */
        operator fun getValue(thisRef: Any?, property: KProperty<*>): Logger = Logger(thisRef)

        private fun tagOf(cls: Class<*>): String =
            cls.name.substringAfterLast('.').substringBefore('$').removeSuffix("Kt")

        private fun callerTag(): String =
            StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk { frames ->
                frames.map { it.declaringClass }
                    .filter { it.packageName != Logger::class.java.packageName && !it.name.startsWith("kotlin.") }
                    .findFirst().map(::tagOf).orElse("")
            }
    }
}

/** A logger tagged with the simple name of [T]. */
inline fun <reified T : Any> Logger(): Logger = Logger(T::class)

/** The platform's logger for [kClass]. */
fun PlatformLogger(kClass: KClass<*>): Logger = Logger(kClass)

/** The platform writer: hands each line to the handlers installed with [Logger.addLogHandler]. */
class LoggerPlatformWriter : Logger.LogHandler {
    override fun log(level: Logger.Level, tag: String, message: String?, t: Throwable?) =
        Logger.dispatch(level, tag, message, t)
}

/** Handler that prints each line to standard output. */
open class PrintLnLogHandler : Logger.LogHandler {
    override fun log(level: Logger.Level, tag: String, message: String?, t: Throwable?) {
        println(createLogString(level, tag, message, t))
    }

    protected fun createLogString(level: Logger.Level, tag: String, message: String?, t: Throwable?): String =
        buildString {
            append(java.time.LocalTime.now().withNano(0)).append(' ').append(level.name.first()).append('/').append(tag)
            append(": ").append(message.orEmpty())
            if (t != null) append(if (message.isNullOrEmpty()) "" else "\n").append(t.stackTraceToString().trimEnd())
        }
}

// Forms imported by name: the message is built only when the level is logged.
fun Logger.d(message: () -> String?) = d(null, message)
fun Logger.i(message: () -> String?) = i(null, message)
fun Logger.w(message: () -> String?) = w(null, message)
