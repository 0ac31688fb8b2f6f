/*
 * Drives the sign-up paths of the login flow end to end and then checks what StandInBackend
 * recorded: mails, stored users and stores. The four paths are e-mail sign-up with confirmation,
 * phone verification, a first store, and a blocked domain. Each test works through a LoginWindow
 * over the shared LoginFlow and its child components. Model calls are wrapped in onUi, and results
 * are polled with awaitValue because screens, models and backend answer asynchronously. Addresses
 * and phone numbers are built from System.nanoTime, so each run signs up with values no earlier
 * run registered.
 */
package com.ralrovio.checkin.login

import com.ralrovio.checkin.onUi
import androidx.compose.ui.geometry.Offset
import com.adcentral.localization.MR
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import com.ralrovio.checkin.Dependencies
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.login.LoginFlow.Companion.mailsTo
import com.ralrovio.checkin.login.LoginFlow.Companion.newUser
import com.ralrovio.checkin.login.signUp.SignUpComponent
import com.ralrovio.checkin.login.signUp.SignUpPhoneNumberComponent
import com.ralrovio.checkin.login.store.StoreComponent
import com.ralrovio.checkin.login.views.ConfirmEmailAddressComponent
import com.ralrovio.checkin.login.views.EmailNotMigratedComponent
import com.ralrovio.checkin.login.views.VerifyPhoneNumberComponent
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.organization.StoreEntity
import com.ralrovio.checkin.repository.auth.AuthResult
import java.net.URI
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlinx.coroutines.runBlocking

/** New accounts through the login flow: sign-up, e-mail and phone checks, first store, blocked users. */
class SignUpTest {
    /**
     * One LoginFlow per test instance; the window, the child components, flow.deps and flow.screen
     * are all reached through it.
     */
    private val flow = LoginFlow()

    /**
     * Walks the registration form from the sign-in screen. A malformed e-mail and a weak password
     * each leave create-account disabled, and a blocked domain ends at a notice with a mail to
     * support. A valid entry reaches e-mail confirmation, whose link confirms the address when
     * opened.
     */
    @Test
    fun signUpThenConfirmEmailAddress(): Unit = LoginWindow(flow).use { window ->
        window.click(MR.strings.login_sign_in_register.localized())
        flow.child<SignUpComponent>()
        // Typed as a new user types, with one mistake: an e-mail without "@" is refused (red text, button grey).
        listOf("Maria", "Gomez", "maria.shop.test", "maria.shop.test", "Repair2024x", "Repair2024x").forEachIndexed { i, text -> window.type(i, text) }
        // Clicks 25 px left of the agreement text's left edge, at its vertical centre, to tick the
        // agreement control beside the text; the text node itself is looked up as not clickable.
        window.node(MR.strings.I_have_read_and_agree_to_the.localized(), clickable = false).boundsInRoot.let { window.click(Offset(it.left - 25f, it.center.y)) }
        // Fields 0 to 3 (names, e-mail and repeated e-mail) keep what was typed even though the
        // e-mail has no "@"; fields 4 and 5 hold the passwords.
        assertEquals(listOf("Maria", "Gomez", "maria.shop.test", "maria.shop.test"), (0..3).map(window::text))
        window.node("* " + MR.strings.base_user_email_error.localized(), clickable = false)
        assertFalse(window.isEnabled(MR.strings.login_sign_up_create_account.localized()))

        // A blocked domain gets the notice (and support a mail) instead of an account.
        val blocked = "maria${System.nanoTime()}@cpr.com"
        // Fields 2 and 3 are the e-mail and its repeat, so both get the same value.
        window.type(2, blocked); window.type(3, blocked)
        window.click(MR.strings.login_sign_up_create_account.localized())
        window.click(MR.strings.cpr_signup_later.localized())
        // Choosing the later option on the notice leads to a mail; StandInBackend's mail log is
        // polled until the blocked address appears there in angle brackets.
        awaitValue({ StandInBackend.control("mails") }) { "<$blocked>" in it }

        val email = "maria${System.nanoTime()}@shop.test"
        window.type(2, email); window.type(3, email)
        // A password against the legend shown under it (no upper-case letter, no number) is refused; then the right one.
        window.type(4, "weakpass"); window.type(5, "weakpass")
        window.node("* " + MR.strings.base_user_password_error.localized(), clickable = false)
        // A click on the disabled button must not submit anything; the button is still disabled
        // after it.
        window.click(MR.strings.login_sign_up_create_account.localized())
        assertFalse(window.isEnabled(MR.strings.login_sign_up_create_account.localized()))
        window.type(4, "Repair2024x"); window.type(5, "Repair2024x")
        window.click(MR.strings.login_sign_up_create_account.localized())
        // Only the valid entry moves the flow on to confirmation, whose state shows the typed
        // address and a resend countdown.
        val confirm = flow.child<ConfirmEmailAddressComponent>().model
        awaitValue({ confirm.state.value }) { it.userEmail == email && it.showCountDown }
        // Resending makes a second mail to the address, hence the wait for two; the link is read
        // from the last one.
        onUi { confirm.onResendLink() }
        // The regex captures the JSON "link" value, up to its closing quote.
        val link = Regex("\"link\":\"([^\"]+)\"").find(awaitValue({ mailsTo(email) }) { it.size == 2 }.last())!!.groupValues[1]
        // Opening the link over HTTP confirms the address, and the answer body is the plain
        // confirmation text.
        assertEquals("E-mail address confirmed.", URI(link).toURL().readText())
        // The stand-in holds what was typed.
        val deps = Dependencies()
        assertIs<AuthResult.Success>(runBlocking { deps.authRepository.signIn(email, "Repair2024x") })
        assertEquals("Maria Gomez", runBlocking { deps.userRepository.get() }.let { "${it.firstName} ${it.lastName}" })
        // The blocked address got no account, so signing in with it fails as a bad e-mail or
        // password.
        assertIs<AuthResult.Error.BadEmailOrPassword>(runBlocking { deps.authRepository.signIn(blocked, "Repair2024x") })
    }

    /**
     * A new user without a phone is sent to add one, and saving it starts SMS verification. A
     * wrong code shows the invalid-code message, and the six boxes edit as one string. The right
     * code moves the flow to the store step and stores the number as verified.
     */
    @Test
    fun phoneNumberIsAddedAndVerified(): Unit = LoginWindow(flow).use { window ->
        flow.signIn(newUser())
        val add = flow.child<SignUpPhoneNumberComponent>().model
        // The last seven digits of nanoTime make the number; for example, 123456789012 gives
        // 6789012.
        val phone = System.nanoTime().toString().takeLast(7)
        onUi { add.onPhoneNumberChange(phone); add.onSave() }
        val verify = flow.child<VerifyPhoneNumberComponent>().model
        // The countdown shows once a code has been sent, so StandInBackend has a code to hand out
        // later.
        awaitValue({ verify.state.value.showCountDown }) { it }
        // The code typed into the boxes at once, then Enter.
        window.type(0, "000000", enter = true)
        flow.awaitMessage(MR.strings.notifications_invalid_code.localized())
        // A slip mended after a click on the 6th box: Backspace clears the last digit, the next one fills it.
        window.type(0, "123456")
        // x = left + 5·68 + 28 = left + 368, the centre of the sixth box when each box takes 68
        // px.
        window.fields()[0].boundsInRoot.let { window.click(Offset(it.left + 5 * 68f + 28f, it.center.y)) }
        // Backspace removes the 6 from 123456, and typing 9 with clear = false appends it, giving
        // 123459.
        window.backspace()
        window.type(0, "9", clear = false)
        assertEquals("123459", window.text(0))
        // lastSmsCode is the code StandInBackend last sent, so this entry passes verification.
        window.type(0, StandInBackend.lastSmsCode(), enter = true)
        flow.child<StoreComponent>()
        val user = runBlocking { flow.deps.userRepository.get() }
        assertEquals(phone to true, user.phoneNumber to user.isPhoneVerified)
    }

    /**
     * A new user with a phone goes straight to the store step. Saving a first store ends on
     * AccountDisabled, with the store kept inactive and a Welcome mail sent.
     */
    @Test
    fun firstStoreThenAccountNeedsAttention() {
        flow.signIn(newUser(phone = System.nanoTime().toString().takeLast(7)))
        val store = flow.child<StoreComponent>().model
        onUi {
            store.onStoreChange(StoreEntity(name = "Fix It", email = "shop@shop.test", countryName = "United States", address = "1 Main Street", zipCode = "10001", cityName = "New York", stateName = "NY"))
            // Each field check is given SUCCESS, as the form's validation would report for these
            // values, so that onSave proceeds.
            listOf(store::onNameError, store::onEmailError, store::onAddressValidation, store::onCityError, store::onStateError).forEach { it(ErrorStatus.SUCCESS) }
            store.onSave()
        }
        awaitValue({ flow.screen }) { it == LoginComponent.Screen.AccountDisabled }
        val user = runBlocking { flow.deps.userRepository.get() }
        val stores = runBlocking { flow.deps.organizationRepository.getAllAssignedStores(user.id) }
        // The user's only assigned store is the new one, and it is not active.
        assertEquals(listOf("Fix It" to false), stores.map { it.name to it.active })
        // Each mail's JSON "subject" is extracted, and the wait lasts until one of them is
        // "Welcome".
        awaitValue({ mailsTo(user.email).map { Regex("\"subject\":\"([^\"]+)\"").find(it)!!.groupValues[1] } }) { "Welcome" in it }
    }

    @Test
    fun blockedUserGetsTheNotice() {
        // newUser returns the address it registered, and that address is used to sign in and in
        // the checks that follow.
        val email = newUser("ann${System.nanoTime()}@cpr-boston.com", phone = System.nanoTime().toString().takeLast(7))
        flow.signIn(email)
        // Signing in with this domain emits EmailNotMigrated, carrying the stored name and
        // address, instead of opening a screen.
        val blocked = flow.awaitOutput<LoginComponent.Output.EmailNotMigrated>()
        assertEquals("Ann Lee" to email, blocked.userName to blocked.email)
        // Root shows the notice as it does on this output.
        val notice = onUi {
            // The notice component is built by hand with a resumed lifecycle and only the user
            // repository it depends on.
            EmailNotMigratedComponent(blocked.userName, blocked.email, DefaultComponentContext(LifecycleRegistry().apply { resume() }),
                object : EmailNotMigratedComponent.Dependencies { override val userRepository = flow.deps.userRepository })
        }
        assertEquals(email, notice.model.state.value.email)
        // Showing the notice is followed by a mail naming the address in the mail log.
        awaitValue({ StandInBackend.control("mails") }) { "<$email>" in it }
    }
}
