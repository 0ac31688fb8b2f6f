package com.ralrovio.checkin.login

import com.ralrovio.checkin.onUi
import com.ralrovio.checkin.find
import com.ralrovio.checkin.useAppResources
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import com.ralrovio.checkin.Dependencies
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.Language
import com.ralrovio.checkin.model.VerifyPhoneNumberCode
import com.ralrovio.checkin.login.signIn.LoginEmailComponent
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerButtons
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.awt.event.KeyEvent as AwtKeyEvent
import javax.swing.JPanel
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.server.model.user.UserSignUpRequest
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking

/** The login flow built as RootComponentImpl builds its Login child (root's output and language callbacks recorded). */
class LoginFlow(val deps: Dependencies = Dependencies()) {
    val outputs = CopyOnWriteArrayList<LoginComponent.Output>()
    val login: LoginComponent

    init {
        runBlocking { deps.authRepository.signOut() } // the session store is shared; every flow starts signed out
        val lifecycle = LifecycleRegistry()
        login = onUi {
            LoginComponent(
                componentContext = DefaultComponentContext(lifecycle),
                dependencies = object : LoginComponent.Dependencies {
                    override val authRepository = deps.authRepository
                    override val userRepository = deps.userRepository
                    override val organizationRepository = deps.organizationRepository
                    override val utilRepository = deps.utilRepository
                    override val pusherRepository = PusherRepository(deps.serviceClient.pusherService::pusher)
                    override val output: (LoginComponent.Output) -> Unit = { outputs += it }
                },
                onSetLanguage = { deps.utilRepository.setLanguageSettings(Language(it)) },
            ).also { lifecycle.resume() }
        }
        child<LoginEmailComponent>() // with no session the flow opens the e-mail sign-in
        onUi { login.model.initializeNotification() }
    }

    val screen get() = login.model.child.value.active.configuration
    val notification get() = login.model.state.value.notification

    /** The component behind the active screen (its content closes over it), once [T]'s screen is active. */
    inline fun <reified T : Any> child(): T = awaitValue({ find(login.model.child.value.active.instance, T::class.java, 3) }) { it != null }!!

    /** Sends an event to [T]'s screen once it is active. */
    inline fun <reified T : Any> on(crossinline event: T.() -> Unit) = child<T>().let { onUi { it.event() } }

    fun awaitMessage(message: String) = awaitValue({ notification?.message }) { it == message }

    fun signIn(email: String, password: String = "secret-1") = child<LoginEmailComponent>().model.let {
        onUi { it.setEmail(email); it.setPassword(password); it.onEmailError(ErrorStatus.SUCCESS); it.login() }
    }

    inline fun <reified T : LoginComponent.Output> awaitOutput(): T = awaitValue({ outputs.filterIsInstance<T>().firstOrNull() }) { it != null }!!

    companion object {
        fun code(digits: String) = digits.map { it.toString() }.let { VerifyPhoneNumberCode(it[0], it[1], it[2], it[3], it[4], it[5]) }

        fun mailsTo(email: String) = Regex("\\{[^{}]*\"to\":\"${Regex.escape(email)}\"[^{}]*\\}").findAll(StandInBackend.control("mails")).map { it.value }.toList()

        /** Set-up: a user signed up through the repositories, e-mail verified, phone verified when given, then signed out. */
        fun newUser(email: String = "user${System.nanoTime()}@shop.test", phone: String? = null): String = runBlocking {
            val deps = Dependencies()
            deps.authRepository.signUp(UserSignUpRequest(email, "secret-1", "Ann", "Lee"))
            deps.authRepository.signIn(email, "secret-1")
            deps.userRepository.triggerEmailVerification()
            URI(Regex("\"link\":\"([^\"]+)\"").find(mailsTo(email).last())!!.groupValues[1]).toURL().readText()
            if (phone != null) {
                deps.userRepository.triggerPhoneVerification("1", phone)
                deps.userRepository.verifyPhoneByCode(StandInBackend.lastSmsCode(), "1", phone)
            }
            deps.authRepository.signOut()
            email
        }
    }
}

/**
 * The login window as the program draws it (its 1600x1000 size), off-screen, used as a user does: clicks on what is
 * shown, and typing as key events, one a character, all sent before the next frame (as fast as keys can come).
 */
class LoginWindow(flow: LoginFlow) : AutoCloseable {
    private var time = 0L
    private val scene = onUi {
        useAppResources()
        ImageComposeScene(1600, 1000) { flow.login.model.LoginComposable() }
    }
    private val keys = JPanel()

    /** Draws the next four frames (half a second apart, so a screen change started before has ended) and answers what is on screen. */
    fun nodes(): List<SemanticsNode> = onUi {
        repeat(4) { scene.render(time); time += 500_000_000 }
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        scene.semanticsOwners.flatMap { it.rootSemanticsNode.all() }
    }

    /** The first node on screen showing [text] (and clickable when [clickable]). */
    fun node(text: String, clickable: Boolean = true): SemanticsNode = awaitValue({
        nodes().firstOrNull { n -> (!clickable || SemanticsActions.OnClick in n.config) && n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
    }) { it != null }!!

    fun isEnabled(text: String) = SemanticsProperties.Disabled !in node(text).config

    /** A mouse click on the middle of what shows [text]. */
    fun click(text: String) = click(node(text).boundsInRoot.center)

    fun click(at: Offset) = onUi {
        scene.sendPointerEvent(PointerEventType.Press, at, buttons = PointerButtons(isPrimaryPressed = true), button = PointerButton.Primary)
        scene.sendPointerEvent(PointerEventType.Release, at, button = PointerButton.Primary)
    }

    /** The text fields on screen, in the order the screen lays them out. */
    fun fields() = nodes().filter { SemanticsProperties.EditableText in it.config }

    /** Empties the [index]th text field (unless not [clear]), then types [text] into it; Enter after it when [enter]. */
    @OptIn(InternalComposeUiApi::class)
    fun type(index: Int, text: String, enter: Boolean = false, clear: Boolean = true) {
        val field = fields()[index]
        if (clear) onUi { field.config[SemanticsActions.RequestFocus].action!!(); field.config[SemanticsActions.SetText].action!!(AnnotatedString("")) }
        nodes()
        onUi {
            text.forEach { scene.sendKeyEvent(KeyEvent(Key.Unknown, KeyEventType.Unknown, it.code, false, false, false, false, AwtKeyEvent(keys, AwtKeyEvent.KEY_TYPED, 0, 0, AwtKeyEvent.VK_UNDEFINED, it))) }
            if (enter) scene.sendKeyEvent(KeyEvent(Key.Enter, KeyEventType.KeyDown, 0, false, false, false, false, AwtKeyEvent(keys, AwtKeyEvent.KEY_PRESSED, 0, 0, AwtKeyEvent.VK_ENTER, '\n')))
        }
        nodes()
    }

    /** Presses Backspace in the focused field, once what came before (a click) is drawn. */
    @OptIn(InternalComposeUiApi::class)
    fun backspace() {
        nodes()
        onUi { scene.sendKeyEvent(KeyEvent(Key.Backspace, KeyEventType.KeyDown, 0, false, false, false, false, AwtKeyEvent(keys, AwtKeyEvent.KEY_PRESSED, 0, 0, AwtKeyEvent.VK_BACK_SPACE, '\b'))) }
        nodes()
    }

    /** What the [index]th text field shows. */
    fun text(index: Int) = fields()[index].config[SemanticsProperties.EditableText].text

    override fun close() = onUi { scene.close() }
}
