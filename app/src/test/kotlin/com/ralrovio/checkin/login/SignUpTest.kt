package com.ralrovio.checkin.login

import com.ralrovio.checkin.onUi
import com.adcentral.localization.MR
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import com.ralrovio.checkin.Dependencies
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.login.LoginFlow.Companion.code
import com.ralrovio.checkin.login.LoginFlow.Companion.mailsTo
import com.ralrovio.checkin.login.LoginFlow.Companion.newUser
import com.ralrovio.checkin.login.signIn.LoginEmailComponent
import com.ralrovio.checkin.login.signUp.SignUpComponent
import com.ralrovio.checkin.login.signUp.SignUpPhoneNumberComponent
import com.ralrovio.checkin.login.store.StoreComponent
import com.ralrovio.checkin.login.views.ConfirmEmailAddressComponent
import com.ralrovio.checkin.login.views.EmailNotMigratedComponent
import com.ralrovio.checkin.login.views.VerifyPhoneNumberComponent
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.organization.StoreEntity
import com.ralrovio.checkin.model.user.UserEntity
import com.ralrovio.checkin.repository.auth.AuthResult
import java.net.URI
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.runBlocking

/** New accounts through the login flow: sign-up, e-mail and phone checks, first store, blocked users (issue: Base UI kit and the sign-in screens). */
class SignUpTest {
    private val flow = LoginFlow()

    private fun SignUpComponent.Model.fill(email: String) = onUi {
        onUserChange(UserEntity(firstName = "Ann", lastName = "Lee", email = email, confirmEmail = email, password = "secret-1", confirmPassword = "secret-1"))
        listOf(this::onFirstNameError, this::onLastNameError, this::onEmailError, this::onPasswordError, this::onConfirmPasswordError).forEach { it(ErrorStatus.SUCCESS) }
        onCheckTermsPrivacy(true)
        onCreateUser()
    }

    @Test
    fun signUpThenConfirmEmailAddress() {
        flow.on<LoginEmailComponent> { model.onRegister() }
        val signUp = flow.child<SignUpComponent>().model
        val blocked = "ann${System.nanoTime()}@cpr.com"
        signUp.fill(blocked)
        awaitValue({ signUp.state.value.showCprModal }) { it }
        awaitValue({ StandInBackend.control("mails") }) { "<$blocked>" in it }

        val email = "ann${System.nanoTime()}@shop.test"
        signUp.fill(email)
        val confirm = flow.child<ConfirmEmailAddressComponent>().model
        awaitValue({ confirm.state.value }) { it.userEmail == email && it.showCountDown }
        onUi { confirm.onResendLink() }
        val link = Regex("\"link\":\"([^\"]+)\"").find(awaitValue({ mailsTo(email) }) { it.size == 2 }.last())!!.groupValues[1]
        assertEquals("E-mail address confirmed.", URI(link).toURL().readText())
        assertIs<AuthResult.Error.BadEmailOrPassword>(runBlocking { Dependencies().authRepository.signIn(blocked, "secret-1") })
    }

    @Test
    fun phoneNumberIsAddedAndVerified() {
        flow.signIn(newUser())
        val add = flow.child<SignUpPhoneNumberComponent>().model
        val phone = System.nanoTime().toString().takeLast(7)
        onUi { add.onPhoneNumberChange(phone); add.onSave() }
        val verify = flow.child<VerifyPhoneNumberComponent>().model
        awaitValue({ verify.state.value.showCountDown }) { it }
        onUi { verify.onCodeChange(code("000000")); verify.onVerifyCode() }
        flow.awaitMessage(MR.strings.notifications_invalid_code.localized())
        onUi { verify.onCodeChange(code(StandInBackend.lastSmsCode())); verify.onVerifyCode() }
        flow.child<StoreComponent>()
        val user = runBlocking { flow.deps.userRepository.get() }
        assertEquals(phone to true, user.phoneNumber to user.isPhoneVerified)
    }

    @Test
    fun firstStoreThenAccountNeedsAttention() {
        flow.signIn(newUser(phone = System.nanoTime().toString().takeLast(7)))
        val store = flow.child<StoreComponent>().model
        onUi {
            store.onStoreChange(StoreEntity(name = "Fix It", email = "shop@shop.test", countryName = "United States", address = "1 Main Street", zipCode = "10001", cityName = "New York", stateName = "NY"))
            listOf(store::onNameError, store::onEmailError, store::onAddressValidation, store::onCityError, store::onStateError).forEach { it(ErrorStatus.SUCCESS) }
            store.onSave()
        }
        awaitValue({ flow.screen }) { it == LoginComponent.Screen.AccountDisabled }
        val user = runBlocking { flow.deps.userRepository.get() }
        val stores = runBlocking { flow.deps.organizationRepository.getAllAssignedStores(user.id) }
        assertEquals(listOf("Fix It" to false), stores.map { it.name to it.active })
        awaitValue({ mailsTo(user.email).map { Regex("\"subject\":\"([^\"]+)\"").find(it)!!.groupValues[1] } }) { "Welcome" in it }
    }

    @Test
    fun blockedUserGetsTheNotice() {
        val email = newUser("ann${System.nanoTime()}@cpr-boston.com", phone = System.nanoTime().toString().takeLast(7))
        flow.signIn(email)
        val blocked = flow.awaitOutput<LoginComponent.Output.EmailNotMigrated>()
        assertEquals("Ann Lee" to email, blocked.userName to blocked.email)
        // Root shows the notice as it does on this output.
        val notice = onUi {
            EmailNotMigratedComponent(blocked.userName, blocked.email, DefaultComponentContext(LifecycleRegistry().apply { resume() }),
                object : EmailNotMigratedComponent.Dependencies { override val userRepository = flow.deps.userRepository })
        }
        assertEquals(email, notice.model.state.value.email)
        awaitValue({ StandInBackend.control("mails") }) { "<$email>" in it }
    }
}
