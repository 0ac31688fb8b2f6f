/*
 * Runs the sign-in and sign-up flow as a Decompose child stack: resolveChild turns each
 * LoginComponent.Screen configuration into a child component with composable content, and maps
 * that child's output to stack operations, notifications or calls back into this class. Control
 * converges on verifyUser, which runs after loading, phone verification, custom-token sign-in,
 * store setup and every auth state emission. Its UserIsReadyResult either reports to the parent or
 * resets the stack to one screen. Notification, loading and confirm-email flags share one
 * MutableValue that every handler replaces by copy.
 */
package com.ralrovio.checkin.login

import androidx.compose.runtime.Composable
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.navigate
import com.arkivanov.decompose.router.stack.pop
import com.arkivanov.decompose.router.stack.push
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.asContent
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.checkin.base.login.LoadingComponent
import com.ralrovio.checkin.base.login.LoadingComposable
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.uiControls.Notification
import com.ralrovio.checkin.login.signIn.LoginEmailComponent
import com.ralrovio.checkin.login.signIn.LoginEmailComposable
import com.ralrovio.checkin.login.signIn.LoginPhoneNumberComponent
import com.ralrovio.checkin.login.signIn.LoginPhoneNumberComposable
import com.ralrovio.checkin.login.signUp.SignUpComponent
import com.ralrovio.checkin.login.signUp.SignUpComposable
import com.ralrovio.checkin.login.signUp.SignUpPhoneNumberComponent
import com.ralrovio.checkin.login.signUp.SignUpPhoneNumberComposable
import com.ralrovio.checkin.login.store.StoreComponent
import com.ralrovio.checkin.login.store.StoreComposable
import com.ralrovio.checkin.login.views.AccountDisabledComposable
import com.ralrovio.checkin.login.views.ConfirmEmailAddressComponent
import com.ralrovio.checkin.login.views.ConfirmEmailAddressComposable
import com.ralrovio.checkin.login.views.ConfirmPasswordComponent
import com.ralrovio.checkin.login.views.ConfirmPasswordComposable
import com.ralrovio.checkin.login.views.ForgotPasswordComponent
import com.ralrovio.checkin.login.views.ForgotPasswordComposable
import com.ralrovio.checkin.login.views.ResetPasswordComponent
import com.ralrovio.checkin.login.views.ResetPasswordComposable
import com.ralrovio.checkin.login.views.VerifyPasswordPhoneComponent
import com.ralrovio.checkin.login.views.VerifyPasswordPhoneComposable
import com.ralrovio.checkin.login.views.VerifyPhoneNumberComponent
import com.ralrovio.checkin.login.views.VerifyPhoneNumberComposable
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.login.VerificationCodeSource
import com.ralrovio.checkin.model.user.UserIsReadyResult
import com.ralrovio.checkin.repository.auth.AuthRepository
import com.ralrovio.checkin.repository.auth.AuthResult
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/**
 * Implements LoginComponent by delegating ComponentContext to context and
 * LoginComponent.Dependencies to dependencies, so the repositories and the output callback used
 * below come from the caller. The setLanguage parameter is invoked only inside
 * model.onSetLanguage, which child screens reach through their own setLanguage lambdas.
 */
internal class LoginComponentImpl(
    context: ComponentContext,
    dependencies: LoginComponent.Dependencies,
    setLanguage: (String) -> Unit,
) : LoginComponent, ComponentContext by context, LoginComponent.Dependencies by dependencies {

    /**
     * Starts from State() defaults and is only ever replaced whole through currentState, so each
     * change is a new copy that observers of model.state receive.
     */
    private val state: MutableValue<LoginComponent.State> =
        MutableValue(LoginComponent.State())

    /**
     * StackNavigation is a utility that handles navigation operations such as pushing new screens, popping back,
     * or any other stack operations.
     */
    internal val navigation = StackNavigation<LoginComponent.Screen>()

    /**
     * The router, the current route.
     * This holds the backstack, The current active component, and offer a welcoming api abstraction for operating with navigation.
     */
    internal val router =
        this.childStack(
            // The navigation source defines how to get new configurations.
            source = navigation,
            // The initial configuration is LoginComponent.Screen.Loading.
            initialConfiguration = LoginComponent.Screen.Loading,
            // A unique identifier for this stack.
            key = "DefaultChildStack",
            // Whether the navigation state will be saved.
            persistent = true,
            // Whether to handle the device's back button.
            handleBackButton = true,
            // The child factory to create a child for each configuration.
            childFactory = this::resolveChild,
        )

    /**
     * Every update in this class reads the current value, copies it with one field changed and
     * writes it back, so fields not named in the copy keep their previous values.
     */
    private var currentState: LoginComponent.State
        get() = state.value
        private set(newState) {
            state.value = newState
        }

    /**
     * Declared after navigation and router because Kotlin runs initializers top to bottom, so the
     * stack exists before any emission can reach verifyUser and its navigate calls. Each emission
     * runs a fresh verifyUser, whatever value it carries, and collect() keeps consuming until the
     * launch ends.
     */
    init {
        createDestroyLaunch {
            authRepository.authStateChangedFlow
                .onEach { verifyUser() }
                // Failures of the auth state flow are swallowed.
                .catch { }
                .collect()
        }
    }

    /**
     * The only surface handed to the UI: it exposes state and router themselves, so screen changes
     * made through navigation and state writes made here are what the UI observes.
     */
    override val model: LoginComponent.Model =
        object : LoginComponent.Model {
            // Same MutableValue instance as the private field, typed as read-only Value so callers
            // cannot write to it.
            override val state: Value<LoginComponent.State> = this@LoginComponentImpl.state

            // Returns router on each access, so there is one child stack for the whole lifetime of
            // this component.
            override val child: Value<ChildStack<LoginComponent.Screen, @Composable () -> Unit>>
                get() = router

            // Resets only notification to null and leaves loading and redirectedToConfirmEmail as
            // they were; sendNotification is the only other writer of this field.
            override fun initializeNotification() {
                currentState = currentState.copy(notification = null)
            }

            // Wraps the injected setLanguage between two state writes, so loading is true only
            // while that call runs and false again when it returns. If setLanguage throws, the
            // second write is skipped and loading stays true.
            override fun onSetLanguage(language: String) {
                currentState = currentState.copy(loading = true)
                setLanguage(language)
                currentState = currentState.copy(loading = false)
            }
        }

    /**
     * Child factory for the router: Decompose calls it with a configuration and that child's own
     * ComponentContext. Most branches build the screen's component, give it an anonymous
     * Dependencies object that forwards this class's repositories and maps each output to
     * navigation or notifications, and wrap it with asContent into the composable stored in the
     * stack.
     */
    internal fun resolveChild(
        config: LoginComponent.Screen,
        componentContext: ComponentContext,
    ): @Composable () -> Unit =
        when (config) {
            is LoginComponent.Screen.Loading -> {
                // Initial screen of the stack. Its repositories use getters, so they read the
                // parent's values on each access instead of capturing them once as the
                // initializers in the other branches do.
                LoadingComponent(
                    context = componentContext,
                    dependencies = object : LoadingComponent.Dependencies {
                        /** Pass parentComponent dependencies. */
                        override val authRepository: AuthRepository
                            get() = this@LoginComponentImpl.authRepository
                        override val userRepository: UserRepository
                            get() = this@LoginComponentImpl.userRepository

                        // Success is the only output this branch handles; it hands control to
                        // verifyUser, which replaces the stack according to the user's readiness.
                        override val output: (LoadingComponent.Output) -> Unit = { output ->
                            when (output) {
                                is LoadingComponent.Output.Success -> {
                                    verifyUser()
                                }
                            }
                        }
                    },
                ).asContent {
                    model.LoadingComposable()
                }
            }

            is LoginComponent.Screen.LoginPhoneNumber -> {
                // Phone sign-in screen. Its setLanguage is routed through model.onSetLanguage so
                // the parent's loading flag wraps each language change.
                LoginPhoneNumberComponent(
                    context = componentContext,
                    dependencies = object : LoginPhoneNumberComponent.Dependencies {
                        override val userRepository: UserRepository = this@LoginComponentImpl.userRepository
                        override val authRepository: AuthRepository = this@LoginComponentImpl.authRepository
                        override val utilRepository: UtilRepository = this@LoginComponentImpl.utilRepository

                        override val output: (LoginPhoneNumberComponent.Output) -> Unit = { output ->
                            when (output) {
                                // Pushes SignUp on top, so back or SignUp's Login output returns
                                // here. Example: [LoginPhoneNumber] becomes [LoginPhoneNumber,
                                // SignUp].
                                LoginPhoneNumberComponent.Output.Register -> navigation.push(LoginComponent.Screen.SignUp)

                                LoginPhoneNumberComponent.Output.LoginEmail -> {
                                    // navigate with a fixed list discards the whole back stack, so
                                    // switching between phone and email sign-in never stacks them.
                                    // Example: [LoginPhoneNumber] becomes [LoginEmail], and back
                                    // has nothing left to pop.
                                    navigation.navigate { listOf(LoginComponent.Screen.LoginEmail) }
                                }

                                is LoginPhoneNumberComponent.Output.Error -> {
                                    sendNotification(
                                        title = output.title,
                                        message = output.message,
                                        type = NotificationType.ERROR,
                                    )
                                }

                                is LoginPhoneNumberComponent.Output.Success -> {
                                    // A sent code leads to the shared verification screen with
                                    // source AUTH. This screen stays beneath it, so the
                                    // verification screen's Cancel output pops back here.
                                    navigation.push(
                                        LoginComponent.Screen.VerificationCode(
                                            source = VerificationCodeSource.AUTH,
                                            countryCode = output.countryCode,
                                            phoneNumber = output.phoneNumber,
                                        ),
                                    )
                                }

                                // A missing account only produces an error notification; the stack
                                // stays unchanged.
                                LoginPhoneNumberComponent.Output.NoAccountWithPhoneNumber -> {
                                    sendNotification(
                                        title = MR.strings.account_not_found.localized(),
                                        message = MR.strings.no_account_with_phone.localized(),
                                        type = NotificationType.ERROR,
                                    )
                                }
                            }
                        }
                    },
                    setLanguage = { this.model.onSetLanguage(it) },
                ).asContent {
                    model.LoginPhoneNumberComposable()
                }
            }

            is LoginComponent.Screen.LoginEmail -> {
                // Email sign-in screen, the target of most resets to email sign-in in this class
                // and the base of the password reset chain.
                LoginEmailComponent(
                    context = componentContext,
                    dependencies = object : LoginEmailComponent.Dependencies {
                        override val authRepository: AuthRepository = this@LoginComponentImpl.authRepository
                        override val userRepository: UserRepository = this@LoginComponentImpl.userRepository
                        override val utilRepository: UtilRepository = this@LoginComponentImpl.utilRepository

                        override val output: (LoginEmailComponent.Output) -> Unit = { output ->
                            when (output) {
                                // Wrong credentials get the same account-not-found texts that
                                // verifyUser shows for BadEmailOrPassword.
                                LoginEmailComponent.Output.BadEmailOrPassword -> {
                                    sendNotification(
                                        title = MR.strings.account_not_found.localized(),
                                        message = MR.strings.no_account_with_email.localized(),
                                        type = NotificationType.ERROR,
                                    )
                                }

                                is LoginEmailComponent.Output.Error -> {
                                    sendNotification(
                                        title = output.title,
                                        message = output.message,
                                        type = NotificationType.ERROR,
                                    )
                                }

                                LoginEmailComponent.Output.Register -> navigation.push(LoginComponent.Screen.SignUp)

                                LoginEmailComponent.Output.LoginPhone -> {
                                    // Mirror of the phone screen's LoginEmail case: the stack
                                    // becomes [LoginPhoneNumber] alone.
                                    navigation.navigate { listOf(LoginComponent.Screen.LoginPhoneNumber) }
                                }

                                // Starts the password reset chain, which is pushed screen by
                                // screen: ForgotPassword, PasswordPhoneCode, ResetPassword,
                                // ConfirmPassword. Each Cancel or Login output along the way pops
                                // one level.
                                LoginEmailComponent.Output.ForgotPassword -> navigation.push(LoginComponent.Screen.ForgotPassword)
                            }
                        }
                    },
                    setLanguage = { this.model.onSetLanguage(it) },
                ).asContent {
                    model.LoginEmailComposable()
                }
            }

            is LoginComponent.Screen.SignUp -> {
                // Email sign-up screen. It is reached either pushed from a sign-in screen or as
                // the only stack entry when verifyUser gets UserNotFound.
                SignUpComponent(
                    context = componentContext,
                    dependencies = object : SignUpComponent.Dependencies {
                        override val userRepository: UserRepository = this@LoginComponentImpl.userRepository
                        override val authRepository: AuthRepository = this@LoginComponentImpl.authRepository

                        override val output: (SignUpComponent.Output) -> Unit = { output ->
                            when (output) {
                                is SignUpComponent.Output.Error -> {
                                    sendNotification(
                                        title = output.title,
                                        message = output.message,
                                        type = NotificationType.ERROR,
                                    )
                                }

                                SignUpComponent.Output.Login -> {
                                    // backStack lists only the entries below the active child.
                                    // Example: pushed from LoginEmail, the stack is [LoginEmail,
                                    // SignUp], backStack has one entry and pop shows LoginEmail.
                                    // After verifyUser has set [SignUp], backStack is empty, so
                                    // LoginEmail is pushed, giving [SignUp, LoginEmail].
                                    if (router.value.backStack.isNotEmpty()) {
                                        navigation.pop()
                                    } else {
                                        navigation.push(LoginComponent.Screen.LoginEmail)
                                    }
                                }

                                SignUpComponent.Output.EmailExists -> {
                                    sendNotification(
                                        title = MR.strings.email_already_registered.localized(),
                                        message = MR.strings.email_associated_with_account.localized(),
                                        type = NotificationType.ERROR,
                                    )
                                }

                                is SignUpComponent.Output.Success -> {
                                    // Sign-up yields a custom token. Signing in with it then runs
                                    // verifyUser, or shows a generic error if sign-in fails.
                                    signInWithCustomToken(output.token)
                                }

                                is SignUpComponent.Output.Warning -> {
                                    // Warnings use the WARNING type and leave the stack as it is,
                                    // unlike the Success case.
                                    sendNotification(
                                        title = output.title,
                                        message = output.message,
                                        type = NotificationType.WARNING,
                                    )
                                }
                            }
                        }
                    },
                ).asContent {
                    model.SignUpComposable()
                }
            }

            is LoginComponent.Screen.SignUpPhoneNumber -> {
                // Phone step of sign-up, set as the only stack entry by verifyUser on
                // UserPhoneNotVerified. Its Login output follows the same pop-or-push rule as
                // SignUp's, so from [SignUpPhoneNumber] it pushes LoginEmail.
                SignUpPhoneNumberComponent(
                    context = componentContext,
                    dependencies = object : SignUpPhoneNumberComponent.Dependencies {
                        override val userRepository: UserRepository = this@LoginComponentImpl.userRepository

                        override val output: (SignUpPhoneNumberComponent.Output) -> Unit = { output ->
                            when (output) {
                                SignUpPhoneNumberComponent.Output.Login -> {
                                    if (router.value.backStack.isNotEmpty()) {
                                        navigation.pop()
                                    } else {
                                        navigation.push(LoginComponent.Screen.LoginEmail)
                                    }
                                }

                                is SignUpPhoneNumberComponent.Output.Error -> {
                                    sendNotification(
                                        title = output.title,
                                        message = output.message,
                                        type = NotificationType.ERROR,
                                    )
                                }

                                is SignUpPhoneNumberComponent.Output.Success -> {
                                    // Reuses the VerificationCode screen with source VERIFICATION,
                                    // where phone sign-in uses AUTH. The source travels in the
                                    // configuration to VerifyPhoneNumberComponent.
                                    navigation.push(
                                        LoginComponent.Screen.VerificationCode(
                                            source = VerificationCodeSource.VERIFICATION,
                                            countryCode = output.countryCode,
                                            phoneNumber = output.phoneNumber,
                                        ),
                                    )
                                }

                                is SignUpPhoneNumberComponent.Output.PhoneNumberAlreadyRegistered -> {
                                    // An already registered number only notifies; the stack stays
                                    // unchanged.
                                    sendNotification(
                                        title = MR.strings.phone_already_registered.localized(),
                                        message = MR.strings.phone_associated_with_account.localized(),
                                        type = NotificationType.ERROR,
                                    )
                                }
                            }
                        }
                    },
                ).asContent {
                    model.SignUpPhoneNumberComposable()
                }
            }

            is LoginComponent.Screen.ConfirmEmailAddress -> {
                // Set as the only stack entry by verifyUser, at most once while
                // redirectedToConfirmEmail is true.
                ConfirmEmailAddressComponent(
                    context = componentContext,
                    dependencies = object : ConfirmEmailAddressComponent.Dependencies {
                        override val userRepository: UserRepository = this@LoginComponentImpl.userRepository

                        override val output: (ConfirmEmailAddressComponent.Output) -> Unit = { output ->
                            when (output) {
                                ConfirmEmailAddressComponent.Output.Login -> {
                                    // Clearing the flag before resetting the stack lets the next
                                    // UserEmailNotVerified result redirect here again. While the
                                    // flag stays true, verifyUser leaves the stack alone for that
                                    // result.
                                    currentState = currentState.copy(redirectedToConfirmEmail = false)
                                    navigation.navigate { listOf(LoginComponent.Screen.LoginPhoneNumber) }
                                }

                                is ConfirmEmailAddressComponent.Output.Error -> {
                                    sendNotification(
                                        title = output.title,
                                        message = output.message,
                                        type = NotificationType.ERROR,
                                    )
                                }
                            }
                        }
                    },
                ).asContent {
                    model.ConfirmEmailAddressComposable()
                }
            }

            is LoginComponent.Screen.Store -> {
                // Organization and store setup. config.organization is null when verifyUser saw
                // OrganizationNotFound, and it is the existing organization when verifyUser saw
                // StoreNotFound.
                StoreComponent(
                    context = componentContext,
                    dependencies = object : StoreComponent.Dependencies {
                        override val userRepository: UserRepository = this@LoginComponentImpl.userRepository
                        override val organizationRepository: OrganizationRepository = this@LoginComponentImpl.organizationRepository
                        override val utilRepository: UtilRepository = this@LoginComponentImpl.utilRepository

                        override val output: (StoreComponent.Output) -> Unit = { output ->
                            when (output) {
                                // Cancel drops setup entirely: the stack becomes [LoginEmail]
                                // alone.
                                StoreComponent.Output.Cancel -> {
                                    navigation.navigate { listOf(LoginComponent.Screen.LoginEmail) }
                                }

                                StoreComponent.Output.Success -> {
                                    // verifyUser is called first. triggerEmailWelcome follows
                                    // unconditionally, whatever readiness result verifyUser later
                                    // gets.
                                    verifyUser()
                                    triggerEmailWelcome()
                                }

                                is StoreComponent.Output.Error -> {
                                    // After the error notification the stack is reset to
                                    // [LoginPhoneNumber], so the user leaves store setup.
                                    sendNotification(
                                        title = output.title,
                                        message = output.message,
                                        type = NotificationType.ERROR,
                                    )

                                    navigation.navigate { listOf(LoginComponent.Screen.LoginPhoneNumber) }
                                }
                            }
                        }
                    },
                    organization = config.organization,
                    setLanguage = { this.model.onSetLanguage(it) },
                ).asContent {
                    model.StoreComposable()
                }
            }

            // No component is created for this screen: the content is a plain composable whose
            // only action signs out. That sign-out is started through resumePauseLaunch on this
            // class, not through componentContext.
            LoginComponent.Screen.AccountDisabled -> {
                {
                    AccountDisabledComposable(
                        {
                            resumePauseLaunch {
                                authRepository.signOut()
                            }
                        },
                    )
                }
            }

            is LoginComponent.Screen.VerificationCode -> {
                // Kept in a local so the content lambda can read component.model explicitly. The
                // configuration's countryCode, phoneNumber and source are passed straight through.
                val component = VerifyPhoneNumberComponent(
                    countryCode = config.countryCode,
                    phoneNumber = config.phoneNumber,
                    source = config.source,
                    context = componentContext,
                    dependencies = object : VerifyPhoneNumberComponent.Dependencies {
                        override val authRepository: AuthRepository = this@LoginComponentImpl.authRepository
                        override val userRepository: UserRepository = this@LoginComponentImpl.userRepository

                        override val output: (VerifyPhoneNumberComponent.Output) -> Unit = { output ->
                            when (output) {
                                // Both Success and the Auth case end in verifyUser; Auth first
                                // signs in with the custom token.
                                VerifyPhoneNumberComponent.Output.Success -> verifyUser()

                                // Pops back to whichever screen pushed the code, phone sign-in or
                                // phone sign-up.
                                VerifyPhoneNumberComponent.Output.Cancel -> navigation.pop()

                                is VerifyPhoneNumberComponent.Output.Error -> {
                                    sendNotification(
                                        title = output.title,
                                        message = output.message,
                                        type = NotificationType.ERROR,
                                    )
                                }

                                is VerifyPhoneNumberComponent.Output.Auth -> signInWithCustomToken(output.customToken)

                                // A resent code is confirmed with a SUCCESS notification and no
                                // navigation.
                                VerifyPhoneNumberComponent.Output.ResendCode -> {
                                    sendNotification(
                                        title = MR.strings.verification_code_sent.localized(),
                                        message = MR.strings.code_was_sent.localized(),
                                        type = NotificationType.SUCCESS,
                                    )
                                }
                            }
                        }
                    },
                )
                component.asContent {
                    component.model.VerifyPhoneNumberComposable()
                }
            }

            is LoginComponent.Screen.ForgotPassword -> {
                // First reset step, pushed from email sign-in; its Login output pops back there.
                ForgotPasswordComponent(
                    context = componentContext,
                    dependencies = object : ForgotPasswordComponent.Dependencies {
                        override val userRepository: UserRepository = this@LoginComponentImpl.userRepository

                        override val output: (ForgotPasswordComponent.Output) -> Unit = { output ->
                            when (output) {
                                is ForgotPasswordComponent.Output.Success -> {
                                    // Carries the phone number forward in the configuration.
                                    // Example stack after this push: [LoginEmail, ForgotPassword,
                                    // PasswordPhoneCode].
                                    navigation.push(
                                        LoginComponent.Screen.PasswordPhoneCode(
                                            countryCode = output.countryCode,
                                            phoneNumber = output.phoneNumber,
                                        ),
                                    )
                                }

                                ForgotPasswordComponent.Output.Login -> navigation.pop()

                                is ForgotPasswordComponent.Output.Error -> {
                                    sendNotification(
                                        title = output.title,
                                        message = output.message,
                                        type = NotificationType.ERROR,
                                    )
                                }

                                // A number without an account only notifies; the stack stays
                                // unchanged.
                                ForgotPasswordComponent.Output.NoAccountWithNumber -> {
                                    sendNotification(
                                        title = MR.strings.account_not_found.localized(),
                                        message = MR.strings.no_account_with_phone.localized(),
                                        type = NotificationType.ERROR,
                                    )
                                }
                            }
                        }
                    },
                ).asContent {
                    model.ForgotPasswordComposable()
                }
            }

            is LoginComponent.Screen.ResetPassword -> {
                // Receives user, verificationCode and phoneNumber from the PasswordPhoneCode
                // Success output through its configuration.
                ResetPasswordComponent(
                    user = config.user,
                    verificationCode = config.verificationCode,
                    phoneNumber = config.phoneNumber,
                    context = componentContext,
                    dependencies = object : ResetPasswordComponent.Dependencies {
                        override val userRepository: UserRepository = this@LoginComponentImpl.userRepository

                        override val output: (ResetPasswordComponent.Output) -> Unit = { output ->
                            when (output) {
                                ResetPasswordComponent.Output.Success -> {
                                    // The reset screens stay below ConfirmPassword until its
                                    // Success output replaces the whole stack.
                                    navigation.push(LoginComponent.Screen.ConfirmPassword)
                                }

                                is ResetPasswordComponent.Output.Error -> {
                                    sendNotification(
                                        title = output.title,
                                        message = output.message,
                                        type = NotificationType.ERROR,
                                    )
                                }
                            }
                        }
                    },
                ).asContent {
                    model.ResetPasswordComposable()
                }
            }

            is LoginComponent.Screen.ConfirmPassword -> {
                // Its only output is Success, so these dependencies carry no repositories.
                ConfirmPasswordComponent(
                    context = componentContext,
                    dependencies = object : ConfirmPasswordComponent.Dependencies {
                        override val output: (ConfirmPasswordComponent.Output) -> Unit = { output ->
                            when (output) {
                                ConfirmPasswordComponent.Output.Success -> {
                                    // Ends the reset chain by replacing the stack. Example:
                                    // [LoginEmail, ForgotPassword, PasswordPhoneCode,
                                    // ResetPassword, ConfirmPassword] becomes [LoginEmail], so
                                    // back cannot return into the reset steps.
                                    navigation.navigate { listOf(LoginComponent.Screen.LoginEmail) }
                                }
                            }
                        }
                    },
                ).asContent {
                    model.ConfirmPasswordComposable()
                }
            }

            is LoginComponent.Screen.PasswordPhoneCode -> {
                // Checks the code sent during password reset. Only Success advances, carrying the
                // user and code into ResetPassword.
                VerifyPasswordPhoneComponent(
                    countryCode = config.countryCode,
                    phoneNumber = config.phoneNumber,
                    context = componentContext,
                    dependencies = object : VerifyPasswordPhoneComponent.Dependencies {
                        override val userRepository: UserRepository = this@LoginComponentImpl.userRepository

                        override val output: (VerifyPasswordPhoneComponent.Output) -> Unit = { output ->
                            when (output) {
                                is VerifyPasswordPhoneComponent.Output.Success -> {
                                    navigation.push(
                                        LoginComponent.Screen.ResetPassword(
                                            user = output.user,
                                            verificationCode = output.verificationCode,
                                            phoneNumber = output.phoneNumber,
                                        ),
                                    )
                                }

                                // Cancel pops back to ForgotPassword.
                                VerifyPasswordPhoneComponent.Output.Cancel -> navigation.pop()

                                is VerifyPasswordPhoneComponent.Output.Error -> {
                                    sendNotification(
                                        title = output.title,
                                        message = output.message,
                                        type = NotificationType.ERROR,
                                    )
                                }

                                // A non-matching code only notifies; the stack is unchanged.
                                VerifyPasswordPhoneComponent.Output.CodeNotExist -> {
                                    sendNotification(
                                        title = MR.strings.invalid_code.localized(),
                                        message = MR.strings.code_not_match.localized(),
                                        type = NotificationType.ERROR,
                                    )
                                }
                            }
                        }
                    },
                ).asContent {
                    model.VerifyPasswordPhoneComposable()
                }
            }
        }

    /**
     * Replaces any notification that has not yet been cleared, so two calls in a row leave only
     * the second one in state.
     */
    private fun sendNotification(title: String, message: String, type: NotificationType) {
        currentState = currentState.copy(
            notification = Notification(
                title = title,
                message = message,
                type = type,
            ),
        )
    }

    /**
     * Central decision point, reached from every success path and from each auth state emission.
     * It asks userRepository.userIsReady and maps each result. Success and CPRUserBlocked go to
     * the parent through output. Every other case, except a repeated unverified email, replaces
     * the stack with one screen via navigate and discards its history.
     */
    private fun verifyUser() {
        resumePauseLaunch {
            when (val res = userRepository.userIsReady()) {
                is UserIsReadyResult.Success -> {
                    // Rebuilds the Success result from its user, organization and stores before
                    // wrapping it in Authorized; the stack is not touched.
                    output(
                        LoginComponent.Output.Authorized(
                            UserIsReadyResult.Success(
                                user = res.user,
                                organization = res.organization,
                                stores = res.stores,
                            ),
                        ),
                    )
                }

                is UserIsReadyResult.Error.UserNotFound -> {
                    // The stack becomes [SignUp] alone, which is why SignUp's Login output has to
                    // handle an empty back stack.
                    navigation.navigate { listOf(LoginComponent.Screen.SignUp) }
                }

                is UserIsReadyResult.Error.UserPhoneNotVerified -> {
                    // The stack becomes [SignUpPhoneNumber] alone.
                    navigation.navigate { listOf(LoginComponent.Screen.SignUpPhoneNumber) }
                }

                is UserIsReadyResult.Error.UserEmailNotVerified -> {
                    // Makes the confirm-email redirect one-shot. Example: the first such result
                    // redirects and sets the flag. A later emission with the same result changes
                    // nothing, so a user who has moved to another screen stays there.
                    // ConfirmEmailAddress's Login output clears the flag again.
                    if (!currentState.redirectedToConfirmEmail) {
                        navigation.navigate { listOf(LoginComponent.Screen.ConfirmEmailAddress) }
                        currentState = currentState.copy(redirectedToConfirmEmail = true)
                    }
                }

                is UserIsReadyResult.Error.OrganizationNotFound -> {
                    // No organization: store setup starts with organization null.
                    navigation.navigate { listOf(LoginComponent.Screen.Store(organization = null)) }
                }

                is UserIsReadyResult.Error.StoreNotFound -> {
                    // Store missing but organization known: the found organization is passed in
                    // with the configuration.
                    navigation.navigate { listOf(LoginComponent.Screen.Store(organization = res.organization)) }
                }

                is UserIsReadyResult.Error.AccountDisabled -> {
                    // The stack becomes [AccountDisabled] alone; its only action is signing out.
                    navigation.navigate { listOf(LoginComponent.Screen.AccountDisabled) }
                }

                // Steps run in order: sign out, report the failure with the same texts as email
                // sign-in, then reset the stack to [LoginEmail].
                UserIsReadyResult.Error.BadEmailOrPassword -> {
                    authRepository.signOut()

                    sendNotification(
                        title = MR.strings.account_not_found.localized(),
                        message = MR.strings.no_account_with_email.localized(),
                        type = NotificationType.ERROR,
                    )

                    navigation.navigate { listOf(LoginComponent.Screen.LoginEmail) }
                }
                is UserIsReadyResult.Error.CPRUserBlocked -> {
                    // Leaves the stack as it is and reports userName and email to the parent as
                    // EmailNotMigrated.
                    output(
                        LoginComponent.Output.EmailNotMigrated(
                            userName = res.userName,
                            email = res.email,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Signs in with a token from sign-up or phone verification. Success runs verifyUser; every
     * other AuthResult shows one generic error and leaves the stack unchanged.
     */
    private fun signInWithCustomToken(customToken: String) {
        resumePauseLaunch {
            when (authRepository.signInWithCustomToken(customToken)) {
                is AuthResult.Success -> verifyUser()
                else -> {
                    sendNotification(
                        title = MR.strings.unexpected_error.localized(),
                        message = MR.strings.something_went_wrong_oops.localized(),
                        type = NotificationType.ERROR,
                    )
                }
            }
        }
    }

    /**
     * Called only after store setup succeeds. The result of triggerEmailWelcome is not used, and
     * no notification or navigation follows it.
     */
    private fun triggerEmailWelcome() {
        resumePauseLaunch {
            userRepository.triggerEmailWelcome()
        }
    }
}
