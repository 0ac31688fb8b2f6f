/*
 * Declares the contract of a login flow: the repositories and output callback it needs, the
 * results it reports to its parent, the parcelable screens of its navigation stack and its UI
 * state. The model exposes a state value and a child stack whose entries pair a Screen with the
 * composable that renders it, plus event methods. Hosts build it through the factory function at
 * the end, which returns a LoginComponentImpl.
 */
package com.ralrovio.checkin.login

import androidx.compose.runtime.Composable
import com.adcentral.client.model.core.Organization
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.parcelable.Parcelable
import com.arkivanov.essenty.parcelable.Parcelize
import com.ralrovio.checkin.base.uiControls.Notification
import com.ralrovio.checkin.model.login.VerificationCodeSource
import com.ralrovio.checkin.model.user.UserEntity
import com.ralrovio.checkin.model.user.UserIsReadyResult
import com.ralrovio.checkin.repository.auth.AuthRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.logger.Logger

interface LoginComponent {
	val model: Model

	interface Dependencies {
		/**
		 * Only way results leave the component; it receives either Authorized or EmailNotMigrated.
		 */
		val output: (Output) -> Unit

		val authRepository: AuthRepository

		val userRepository: UserRepository

		val organizationRepository: OrganizationRepository

		val utilRepository: UtilRepository

		val pusherRepository: PusherRepository
	}

	sealed class Output {
		class Authorized(val userReady: UserIsReadyResult.Success) : Output()

		class EmailNotMigrated(val userName: String, val email: String) : Output()
	}

	/**
	 * Screens are Parcelable so the stack can be saved and restored, which requires every
	 * constructor property to be parcelable as well.
	 */
	sealed class Screen : Parcelable {
		@Parcelize
		data object Loading : Screen()

		@Parcelize
		data object LoginPhoneNumber : Screen()

		@Parcelize
		data object LoginEmail : Screen()

		@Parcelize
		data object SignUp : Screen()

		@Parcelize
		data object SignUpPhoneNumber : Screen()

		@Parcelize
		data object ConfirmEmailAddress : Screen()

		/**
		 * The organization may be null, so the screen must handle having none.
		 */
		@Parcelize
		class Store(val organization: Organization?) : Screen()

		@Parcelize
		data object AccountDisabled : Screen()

		@Parcelize
		class VerificationCode(
			val source: VerificationCodeSource,
			val countryCode: String,
			val phoneNumber: String,
		) : Screen()

		@Parcelize
		data object ForgotPassword : Screen()

		@Parcelize
		class ResetPassword(
			val user: UserEntity,
			val verificationCode: String,
			val phoneNumber: String,
		) : Screen()

		@Parcelize
		data object ConfirmPassword : Screen()

		@Parcelize
		class PasswordPhoneCode(
			val countryCode: String,
			val phoneNumber: String,
		) : Screen()
	}

	/**
	 * The defaults describe an idle screen: not loading, no notification, no organizations loaded,
	 * no redirect to email confirmation.
	 */
	data class State(
		val loading: Boolean = false,

		val notification: Notification? = null,

		val organizations: List<Organization> = emptyList(),

		val redirectedToConfirmEmail: Boolean = false
	)

	interface Model : Events {
		val state: Value<State>
		val child: Value<ChildStack<Screen, @Composable () -> Unit>>
	}

	interface Events {
		fun onSetLanguage(language: String)

		fun initializeNotification()
	}
}

/**
 * The interface is named, so simpleName is never null and the assertion cannot throw.
 */
internal val logger = Logger(LoginComponent::class.simpleName!!)

/**
 * This function shares the interface's name so callers build a component as if calling a
 * constructor; onSetLanguage is passed on as setLanguage.
 */
fun LoginComponent(
    componentContext: ComponentContext,
    dependencies: LoginComponent.Dependencies,
    onSetLanguage: (String) -> Unit,
): LoginComponent = LoginComponentImpl(
    context = componentContext,
    dependencies = dependencies,
    setLanguage = onSetLanguage,
)
