package com.ralrovio.checkin.login

import com.ralrovio.checkin.onUi
import androidx.compose.ui.semantics.SemanticsActions
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.localization.MR
import com.adcentral.localization.model.LocalizationLanguages
import com.ralrovio.checkin.Dependencies
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.login.LoginFlow.Companion.code
import com.ralrovio.checkin.login.LoginFlow.Companion.newUser
import com.ralrovio.checkin.login.signIn.LoginEmailComponent
import com.ralrovio.checkin.login.signIn.LoginPhoneNumberComponent
import com.ralrovio.checkin.login.views.ConfirmPasswordComponent
import com.ralrovio.checkin.login.views.ForgotPasswordComponent
import com.ralrovio.checkin.login.views.ResetPasswordComponent
import com.ralrovio.checkin.login.views.VerifyPasswordPhoneComponent
import com.ralrovio.checkin.login.views.VerifyPhoneNumberComponent
import com.ralrovio.checkin.model.Language
import com.ralrovio.checkin.repository.auth.AuthResult
import com.ralrovio.checkin.client.manager.AuthState
import com.ralrovio.logger.Logger
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** Signing in to an existing account through the login flow. */
class SignInTest {
    private val owner = StandInBackend.signedInStore()
    /**
     * The owner's store is signed in first, and the LoginFlow init then signs out the shared
     * session store, so the flow still opens on the e-mail screen.
     */
    private val flow = LoginFlow()

    /**
     * Takes the first Authorized output and requires the owner's user id and exactly one store,
     * the owner's; the owner has no second store here.
     */
    private fun LoginFlow.awaitAuthorized() = awaitOutput<LoginComponent.Output.Authorized>().userReady.also {
        assertEquals(owner.user.id, it.user.id)
        assertEquals(listOf(owner.store.id), it.stores.map { store -> store.id })
    }

    @Test
    fun emailAndPassword() {
        // A wrong password must surface the no-account message. The retry without a password uses
        // the default "secret-1".
        flow.signIn(owner.user.email, "wrong-password")
        flow.awaitMessage(MR.strings.no_account_with_email.localized())
        flow.signIn(owner.user.email)
        flow.awaitAuthorized()
    }

    @Test
    fun phoneNumberAndSmsCode() {
        flow.on<LoginEmailComponent> { model.onLoginPhone() }
        val number = flow.child<LoginPhoneNumberComponent>().model
        // "5550000" belongs to no account, so this call must fail with the phone message before
        // the real number is tried.
        onUi { number.setNumber("5550000"); number.login() }
        flow.awaitMessage(MR.strings.no_account_with_phone.localized())

        onUi { number.setNumber(owner.user.phoneNumber); number.login() }
        val verify = flow.child<VerifyPhoneNumberComponent>().model
        // The countdown shows only after a code was sent, so entering a code earlier could race
        // the send.
        awaitValue({ verify.state.value.showCountDown }) { it }
        onUi { verify.onCodeChange(code("000000")); verify.onVerifyCode() }
        flow.awaitMessage(MR.strings.notifications_invalid_code.localized())
        // Snapshot of the sent codes. Waiting for it to change ensures lastSmsCode returns the
        // resent code, not the first one.
        val sent = StandInBackend.control("sms-codes")
        onUi { verify.onResendCode() }
        flow.awaitMessage(MR.strings.code_was_sent.localized())
        awaitValue({ StandInBackend.control("sms-codes") }) { it != sent }
        onUi { verify.onCodeChange(code(StandInBackend.lastSmsCode())); verify.onVerifyCode() }
        flow.awaitAuthorized()
    }

    @Test
    fun expiredSmsCodeIsRefused() {
        flow.on<LoginEmailComponent> { model.onLoginPhone() }
        val number = flow.child<LoginPhoneNumberComponent>().model
        onUi { number.setNumber(owner.user.phoneNumber); number.login() }
        val verify = flow.child<VerifyPhoneNumberComponent>().model
        awaitValue({ verify.state.value.showCountDown }) { it }
        val sent = StandInBackend.lastSmsCode()
        // The code is expired on the backend after it was read but before it is submitted. The
        // screen must then stop loading, emit no Authorized output and stay active; child()
        // returns only while that screen is active.
        StandInBackend.control("sms-codes/expire", "{}")
        onUi { verify.onCodeChange(code(sent)); verify.onVerifyCode() }
        flow.awaitMessage(MR.strings.notifications_invalid_code.localized())
        assertEquals(false, verify.state.value.loading)
        assertEquals(emptyList(), flow.outputs.filterIsInstance<LoginComponent.Output.Authorized>())
        flow.child<VerifyPhoneNumberComponent>()
    }

    @Test
    fun forgottenPasswordIsResetBySmsCode() {
        flow.on<LoginEmailComponent> { model.onForgotPassword() }
        val forgot = flow.child<ForgotPasswordComponent>().model
        onUi { forgot.onSetPhoneNumber(owner.user.phoneNumber); forgot.onSendCode() }
        val verify = flow.child<VerifyPasswordPhoneComponent>().model
        awaitValue({ verify.state.value.showCountDown }) { it }
        onUi { verify.onCodeChange(code("000000")); verify.onVerifyCode() }
        // This verify screen reports a wrong code as code_not_match, while phone sign-in reports
        // notifications_invalid_code.
        flow.awaitMessage(MR.strings.code_not_match.localized())
        onUi { verify.onCodeChange(code(StandInBackend.lastSmsCode())); verify.onVerifyCode() }

        val reset = flow.child<ResetPasswordComponent>().model
        assertEquals(owner.user.email, reset.state.value.user.email)
        LoginWindow(flow).use { window ->
            // Typed into the form: a password against its legend (no upper-case letter, no number) can't be confirmed.
            val confirm = MR.strings.login_reset_password_confirm.localized()
            // "weakpass" has no upper-case letter and no number, so the legend node, which is not
            // clickable, must appear and confirm stays disabled.
            window.type(0, "weakpass"); window.type(1, "weakpass")
            window.node("* " + MR.strings.base_user_password_error.localized(), clickable = false)
            assertFalse(window.isEnabled(confirm))
            // Nor can one made weak in the confirm field and then, by one Backspace, in the password field.
            window.type(0, "New-pass-2"); window.type(1, "New-pass-")
            window.fields()[0].let { onUi { it.config[SemanticsActions.RequestFocus].action!!() } }
            window.backspace()
            assertEquals("New-pass-", reset.state.value.user.password)
            assertFalse(window.isEnabled(confirm))
            window.type(0, "New-pass-2"); window.type(1, "New-pass-2")
            // Waits because the button's enabled state may lag the last typed key by a frame.
            awaitValue({ window.isEnabled(confirm) }) { it }
            window.click(confirm)
        }
        flow.on<ConfirmPasswordComponent> { model.onLogin() }
        flow.child<LoginEmailComponent>()
        // Fresh Dependencies sign in apart from the flow. "weakpass" must be refused, which shows
        // the weak form was never submitted, and the new password must work.
        assertIs<AuthResult.Error.BadEmailOrPassword>(runBlocking { Dependencies().authRepository.signIn(owner.user.email, "weakpass") })
        assertIs<AuthResult.Success>(runBlocking { Dependencies().authRepository.signIn(owner.user.email, "New-pass-2") })
    }

    @Test
    fun invitedUserJoinsTheOrganization() {
        // nanoTime keeps the invited e-mail unique per run, and its last seven digits serve as a
        // phone number. newUser returns the e-mail and signs up with "secret-1", the same default
        // password signIn uses.
        val email = "invited${System.nanoTime()}@shop.test"
        runBlocking { owner.deps.serviceClient.user.sendInviteToStore(owner.store.id, email, listOf(CheckinFeatureTypes.CHECK_INS), "en") }
        flow.signIn(newUser(email, phone = System.nanoTime().toString().takeLast(7)))
        val ready = flow.awaitOutput<LoginComponent.Output.Authorized>().userReady
        assertEquals(owner.organization.id, ready.organization.id)
        assertEquals(listOf(owner.store.id), ready.stores.map { it.id })
    }

    @Test
    fun languageSwitchIsKept() {
        try {
            // The language goes through the root callback into utilRepository. The finally block
            // resets it to "en" because those settings outlive this flow.
            onUi { flow.login.model.onSetLanguage("es") }
            assertEquals("es", flow.deps.utilRepository.getLanguageSettings().locale)
            flow.on<LoginEmailComponent> { model.onLoginPhone() }
            val phone = flow.child<LoginPhoneNumberComponent>().model
            assertEquals("es", phone.state.value.language)
            onUi { phone.onSetLanguage(LocalizationLanguages.ENGLISH) }
            assertEquals("en", flow.deps.utilRepository.getLanguageSettings().locale)
            assertEquals(false, flow.login.model.state.value.loading)
        } finally {
            flow.deps.utilRepository.setLanguageSettings(Language("en"))
        }
    }

    @Test
    fun signInLeavesThePasswordAndTheIdTokenOutOfTheLog() {
        // Log lines may come from other threads, so every access to the list is synchronized.
        val lines = mutableListOf<String>()
        val log = object : Logger.LogHandler {
            override fun log(level: Logger.Level, tag: String, message: String?, t: Throwable?) { message?.let { synchronized(lines) { lines += it } } }
        }
        Logger.addLogHandler(log)
        try {
            flow.signIn(owner.user.email)
            flow.awaitAuthorized()
        } finally {
            Logger.removeLogHandler(log)
        }
        // The id token is read only after authorization, then both it and the password must be
        // absent from every captured line. On failure, the lines are printed as the assertion
        // message.
        val idToken = (flow.deps.authRepository.authStateFlow.value as AuthState.Authorized).idToken
        synchronized(lines) { assertTrue(lines.none { "secret-1" in it || idToken in it }, lines.joinToString("\n")) }
    }
}
