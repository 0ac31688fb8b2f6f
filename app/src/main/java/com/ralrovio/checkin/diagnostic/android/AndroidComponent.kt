/*
 * Defines the Decompose component contract for the Android device diagnostic flow. Callers supply
 * a ComponentContext, a Dependencies bundle of repositories and an output callback, and the
 * parent's DiagnosticComponent.State to the same-named factory, which returns an
 * AndroidComponentImpl. The Model exposes a child stack keyed by Screen configurations, and each
 * entry carries its own composable. The component reports results only as Output values through
 * dependencies.output, and it receives the event to stop device test jobs through Events.
 */
package com.ralrovio.checkin.diagnostic.android

import androidx.compose.runtime.Composable
import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.parcelable.Parcelable
import com.arkivanov.essenty.parcelable.Parcelize
import com.ralrovio.checkin.checkIn.test.CheckInTestAndroidComponent
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.diagnostic.DiagnosticComponent

interface AndroidComponent {

    val model: Model

    interface Dependencies {

        /**
         * Results leave this component only as Output values passed to this callback.
         */
        val output: (Output) -> Unit
        val deviceDataRepository: AndroidDataRepository
        val deviceDataPresentation: AndroidDeviceDataPresentation
        val organizationRepository: OrganizationRepository
        val utilRepository: UtilRepository
        val customerRepository: CustomerRepository
        val checkInRepository: CheckInRepository


    }

    /**
     * Every field has a default, so State() can be built with no arguments; testComponent and
     * store are nullable and can be absent.
     */
    data class State(
        val storeId: Int = 0,
        val testComponent: CheckInTestAndroidComponent? = null,
        val store: Store? = null,
        val uuid: String = ""
    )

    /**
     * The Screen configurations are Parcelable so the child stack that holds them can be saved and
     * restored.
     */
    sealed class Screen : Parcelable {
        @Parcelize
        data object LoadingDevice : Screen()

        /**
         * Not a data class, so two instances with the same uuid are not equal.
         */
        @Parcelize
        class ConnectDevice(val uuid: String) : Screen()

        /**
         * Unlike ConnectDevice, this configuration carries a whole test data repository rather
         * than a plain id.
         */
        @Parcelize
        class TestDevice(val deviceTest: AndroidDeviceTestDataRepository) : Screen()
    }

    /**
     * Model extends Events, so a holder of the model can also call onStopDeviceTestJobs.
     */
    interface Model : Events {

        /**
         * Each stack entry pairs a Screen configuration with the composable that renders it.
         */
        val child: Value<ChildStack<Screen, @Composable () -> Unit>>

    }


    sealed class Output {
        data object FactoryResetSuccess : Output()
        /**
         * A plain class carrying a title and a message, so two errors with the same text are not
         * equal.
         */
        class FactoryResetError(val title: String, val message: String) : Output()
        data object Back : Output()
    }

    interface Events {
        fun onStopDeviceTestJobs()
    }
}

/**
 * Callers see only the AndroidComponent type; AndroidComponentImpl stays behind this same-named
 * factory.
 */
fun AndroidComponent(
    context: ComponentContext,
    dependencies: AndroidComponent.Dependencies,
    stateBase: DiagnosticComponent.State
): AndroidComponent = AndroidComponentImpl(context, dependencies, stateBase)
