package com.ralrovio.checkin.checkIn

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import com.adcentral.client.model.checkin.Lead
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.parcelable.Parcelable
import com.arkivanov.essenty.parcelable.Parcelize
import java.io.File

/**
 *  Sharing DATA between the components in a module
 */
interface CheckInComponent {
    val model: Value<Model>

    /**************************
     ***** DATA BEHAVIOR ******
     **************************/
    interface Dependencies {
        fun newGroupKioskSettings(onFinish: () -> Unit): KioskSettingsComponent
        fun newKioskSettings(kioskData: KioskData, onFinish: () -> Unit): KioskSettingsComponent
        fun newErrorComponent(
            uiText: UIText, exception: Throwable?, stackTrace: String?, onBack: () -> Unit
        ): ErrorComponent

        fun savePrinter(printer: String)
        fun getPrinter(): String?
        fun newLabelPrintingSettingsComponent(
            onBack: () -> Unit
        ): LabelPrintingSettingsComponent

        suspend fun testCheckInProduct(
            groupId: String, genId: String, incrementStats: Boolean
        ): Result<Boolean>

        fun newPhotoCollectionComponent(onDone: (Boolean, File, Bitmap?) -> Unit): PhotoCollectionComponent

    }

    sealed class Screen : Parcelable {
        /****************************
         ***** SCREEN BEHAVIOR ******
         ****************************/
        @Parcelize object CheckIn : Screen()
        @Parcelize object AdminSettings : Screen()
        @Parcelize object GroupKioskSettings : Screen()
        @Parcelize object KioskSettings : Screen()
        @Parcelize object PrintingSettings : Screen()

        @Parcelize object TestCheckIns : Screen()
        @Parcelize object CheckInStats : Screen()

        @Parcelize object PhotoCollection : Screen()
        /**
         * Carries its text, throwable and trace so the error screen can be rebuilt from the
         * configuration alone.
         */
        @Parcelize data class Error(
            val uiText: UIText,
            val throwable: Throwable?,
            val stackTrace: String?
        ) : Screen()
    }

    interface Model {
        val state: Value<State>
        val child: Value<ChildStack<Screen, @Composable () -> Unit>>
        fun onLogOut()
        fun onChangeStore()
        fun onAccountInfo()
        fun onStatusAutomation()
        fun onPrintingSettings()
        fun onStopCheckInTestJobs()
    }

    /**
     * The message lists default to empty and testCheckInPassed to false; every other field, even
     * the nullable ones, must be passed explicitly.
     */
    data class State(
        val titleMessage: UIText?,
        val isLoading: Boolean,
        val isTesting: Boolean,
        val badgeErrorMessages: List<UIText> = emptyList(),
        val leadErrorMessages: List<UIText> = emptyList(),
        val testCheckInPassed: Boolean = false,
        val stackTrace: String?,
        val user: User?,
        val store: Store?,
        val organization: Organization?
    )

    /**
     * Store, user and organization are nullable here, though the factory below requires them to be
     * non-null.
     */
    sealed class Output {
        data object LogOut : Output()
        data object ChangeStore : Output()
        data class AccountInfo(val store: Store?, val user: User?) : Output()
        data class StatusAutomation(
            val store: Store?, val user: User?, val organization: Organization?
        ) : Output()

        data class PrintingSettings(
            val store: Store?, val user: User?, val organization: Organization?
        ) : Output()

        /**
         * The model sends IsTesting(false) ahead of each navigation output.
         */
        data class IsTesting(val isTesting: Boolean) : Output()
    }
}



/**
 * checkInId and lead default to null, so callers may leave them out.
 */
fun CheckInComponent(
    user: User,
    organization: Organization,
    store: Store,
    checkInId: String? = null,
    context: ComponentContext,
    dependencies: CheckInComponent.Dependencies,
    lead: Lead? = null,
): CheckInComponent =
    CheckInComponentImpl(
        user,
        organization,
        store,
        checkInId,
        context,
        dependencies,
        lead
    )
