/*
 * Declares the contract for a Decompose-based FAQ screen about diagnostic credits. The UI reads
 * `State` through the observable `Value` in `Model` and sends user actions through `Events`.
 * `Dependencies` supplies a repository and an `output` callback that takes `Output` results.
 */
package com.ralrovio.checkin.diagnostic.faq

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.ToggleItem
import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticCreditsCurrency

interface DiagnosticFaqComponent {

    val model: Model

    /**
     * `Model` extends `Events`, so a single object both holds the observable state and receives
     * the UI's actions.
     */
    interface Model: Events {
        val state: Value<State>
    }

    interface Events {
        fun onShowCreditsModal(value: Boolean)
        fun onRequestCredits()
        fun onCreditsChange(value: String)
        fun onCloseSuccessModal()
    }

    /**
     * With the defaults, the screen starts in USD with no credits entered, submission disabled and
     * credits counted as valid.
     */
    data class State(
        val showCreditsModal: Boolean = false,
        val faqItems: List<ToggleItem> = emptyList(),
        val diagnosticCredits: String = "",
        val creditValue: Double = DiagnosticCreditsCurrency.getCurrencyValue(DiagnosticCreditsCurrency.USD),
        val totalCreditsValue: String = "USD 0.00",
        val validCredits: Boolean = true,
        val actualDiagnosticCredits: Int = 0,
        val diagnosticCreditsCurrency: DiagnosticCreditsCurrency = DiagnosticCreditsCurrency.USD,
        val allowSubmitCredits: Boolean = false,
        val showSucceedSubmit: Boolean = false
    )

    /**
     * These are the values passed to `Dependencies.output`; `Error` carries a title and message to
     * display.
     */
    sealed class Output {
        data object Success : Output()
        data object RedirectToDiagnostic : Output()
        class Error(val title: String, val message: String) : Output()
    }


    interface Dependencies {
        val output: (Output) -> Unit
        val diagnosticRepository: DiagnosticRepository
    }
}
