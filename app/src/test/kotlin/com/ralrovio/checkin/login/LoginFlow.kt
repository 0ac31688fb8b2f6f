package com.ralrovio.checkin.login

import com.ralrovio.checkin.onUi
import com.ralrovio.checkin.find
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
