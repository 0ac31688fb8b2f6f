/*
 * Backs a diagnostic FAQ screen that holds a fixed list of question and answer toggle items and a
 * form for requesting credits, all kept in one State value that the model exposes to observers.
 * Each model callback changes the screen by replacing that state with a copy. onCreditsChange
 * parses the typed amount and recomputes the price shown. onRequestCredits checks the amount and
 * sends the request through diagnosticRepository. onShowCreditsModal first checks feature access
 * and may emit a redirect output instead of changing the modal.
 */
package com.ralrovio.checkin.diagnostic.faq

import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.arkivanov.decompose.value.getValue
import com.arkivanov.decompose.value.setValue
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.model.ToggleItem
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticCreditsCurrency
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticFeatureResponse
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticRequestCreditsInfo
import kotlin.math.roundToInt
import com.ralrovio.checkin.diagnostic.verifiedId
import com.ralrovio.checkin.diagnostic.faq.DiagnosticFaqComponent.Output
import com.ralrovio.checkin.diagnostic.faq.DiagnosticFaqComponent.State

internal class DiagnosticFaqComponentImpl(
    context: ComponentContext,
    dependencies: DiagnosticFaqComponent.Dependencies,
    private val stateBase: DiagnosticComponent.State,
    private val user: User,
) : DiagnosticFaqComponent, ComponentContext by context, DiagnosticFaqComponent.Dependencies by dependencies {
    /**
     * This is the single source of screen state, and model.state hands this same instance to
     * observers.
     */
    private val state = MutableValue(State())

    /**
     * Reading or assigning data reads or replaces state.value, so each data = data.copy(...)
     * publishes a whole new State rather than changing one field in place.
     */
    var data by state

    /**
     * There are fourteen ask/answer pairs, built once when the component is constructed, and they
     * reach State.faqItems in the order listed here.
     */
    private val faqItems = listOf(
        ToggleItem(
            MR.strings.diagnostic_faq_form_information_get_ask.localized(),
            MR.strings.diagnostic_faq_form_information_get_answer.localized(),
        ),
        ToggleItem(
            MR.strings.diagnostic_faq_form_difference_between_ask.localized(),
            MR.strings.diagnostic_faq_form_difference_between_answer.localized(),
        ),
        ToggleItem(
            MR.strings.diagnostic_faq_form_devices_compatible_ask.localized(),
            MR.strings.diagnostic_faq_form_devices_compatible_answer.localized(),
        ),
        ToggleItem(
            MR.strings.diagnostic_faq_form_functions_automatically_ask.localized(),
            MR.strings.diagnostic_faq_form_functions_automatically_answer.localized(),
        ),
        ToggleItem(
            MR.strings.diagnostic_faq_form_what_ad_coin_ask.localized(),
            MR.strings.diagnostic_faq_form_what_ad_coin_answer.localized(),
        ),
        ToggleItem(
            MR.strings.diagnostic_faq_form_buy_ad_coins_ask.localized(),
            MR.strings.diagnostic_faq_form_buy_ad_coins_answer.localized(),
        ),
        ToggleItem(
            MR.strings.diagnostic_faq_form_ad_coins_expire_ask.localized(),
            MR.strings.diagnostic_faq_form_ad_coins_expire_answer.localized(),
        ),
        ToggleItem(
            MR.strings.diagnostic_faq_form_minimum_spend_ask.localized(),
            MR.strings.diagnostic_faq_form_minimum_spend_answer.localized(),
        ),
        ToggleItem(
            MR.strings.diagnostic_faq_form_batches_work_ask.localized(),
            MR.strings.diagnostic_faq_form_batches_work_answer.localized(),
        ),
        ToggleItem(
            MR.strings.diagnostic_faq_form_check_icloud_ask.localized(),
            MR.strings.diagnostic_faq_form_check_icloud_answer.localized(),
        ),
        ToggleItem(
            MR.strings.diagnostic_faq_form_check_mdm_ask.localized(),
            MR.strings.diagnostic_faq_form_check_mdm_answer.localized(),
        ),
        ToggleItem(
            MR.strings.diagnostic_faq_form_check_imei_ask.localized(),
            MR.strings.diagnostic_faq_form_check_imei_answer.localized(),
        ),
        ToggleItem(
            MR.strings.diagnostic_faq_form_print_reports_ask.localized(),
            MR.strings.diagnostic_faq_form_print_reports_answer.localized(),
        ),
        ToggleItem(
            MR.strings.diagnostic_faq_form_label_need_use_ask.localized(),
            MR.strings.diagnostic_faq_form_label_need_use_answer.localized(),
        )
    )

    init {
        // Copying the list into state here means the first State observers see already holds the
        // FAQ items, while every other field keeps its State() default.
        data = data.copy(
            faqItems = faqItems
        )
    }

    // Credits may only be requested in positive multiples of 50
    private fun areCreditsValid(): Boolean {
        // toIntOrNull yields null for empty, non-numeric or out-of-range text, so such input
        // counts as invalid. For example, "150" passes, while "0", "-50" and "75" fail.
        val diagnosticCredits = data.diagnosticCredits.toIntOrNull()
        return if (diagnosticCredits != null) {
            diagnosticCredits % 50 == 0 && diagnosticCredits > 0
        } else false
    }

    /**
     * The model is an anonymous object over the outer component's state. Its callbacks reach outer
     * members through this@DiagnosticFaqComponentImpl.
     */
    override val model: DiagnosticFaqComponent.Model = object : DiagnosticFaqComponent.Model {
        // The qualified this is required because this object's own state property would otherwise
        // shadow the outer one.
        override val state: Value<State> = this@DiagnosticFaqComponentImpl.state

        override fun onShowCreditsModal(value: Boolean) {
            this@DiagnosticFaqComponentImpl.resumePauseLaunch {
                // Stores that already have credit logs go straight to the diagnostic screen
                if (!stateBase.store.verifiedId().let { verifiedId ->
                    when (val accessResponse = diagnosticRepository.findDiagnosticFeatureAccess(verifiedId)) {
                        is DiagnosticFeatureResponse.Success -> {
                            // The block returns true only after emitting the redirect, and the
                            // negation then skips the modal update. An access error or zero credit
                            // logs returns false, so the modal still opens or closes.
                            if (accessResponse.diagnosticAccess.creditLogs > 0) {
                                output(Output.RedirectToDiagnostic)
                                true
                            } else false
                        }
                        is DiagnosticFeatureResponse.Error -> false
                    }
                }) {
                    // Whether opening or closing, the amount is cleared and the total reset. The
                    // reset text is always "USD 0.00", whatever diagnosticCreditsCurrency is.
                    data = data.copy(showCreditsModal = value, diagnosticCredits = "", totalCreditsValue = "USD 0.00")
                }
            }
        }

        override fun onRequestCredits() {
            // The credits modal closes before the request is launched; the success modal shows
            // only once the request went through, a failure is reported to the host.
            if (areCreditsValid()) {
                data = data.copy(
                    showCreditsModal = false
                )

                this@DiagnosticFaqComponentImpl.resumePauseLaunch {
                    // The request is built inside the coroutine, so it uses the credits and total
                    // held in data when the launch runs. A true result shows the success modal,
                    // and false emits an Error output with two localized texts.
                    if (diagnosticRepository.requestDiagnosticCredits(
                        DiagnosticRequestCreditsInfo(
                            user.id,
                            stateBase.store.verifiedId(),
                            stateBase.store.organizationId,
                            "${user.firstName} ${user.lastName}",
                            user.email,
                            stateBase.store.email,
                            data.diagnosticCredits,
                            data.totalCreditsValue,
                            stateBase.store.name
                        )
                    )) data = data.copy(showSucceedSubmit = true)
                    else output(Output.Error(MR.strings.unexpected_error.localized(), MR.strings.notifications_unexpected_error_occurred.localized()))
                }

            }else data = data.copy(
                validCredits = false,
            )
        }

        // Any edit recomputes the amount, the total, validCredits and allowSubmitCredits together,
        // all from the new text.
        override fun onCreditsChange(value: String) {
            val diagnosticCredits = value.toIntOrNull()
            val currencyName = DiagnosticCreditsCurrency.getCurrencyName(data.diagnosticCreditsCurrency)

            // For example, with creditValue 0.5 and input "150", the total is 150 × 0.5 × 100 =
            // 7500, rounded to 7500, then divided by 100.0, giving "USD 75.0". Non-numeric input
            // such as "abc" clears the amount, shows a total of "0.00", leaves validCredits
            // unchanged and turns allowSubmitCredits off. Any parsed number sets validCredits back
            // to true, which clears an earlier rejection.
            data = data.copy(
                diagnosticCredits = diagnosticCredits?.let { value.ifEmpty { "" } } ?: "",
                totalCreditsValue = diagnosticCredits?.let {
                    "$currencyName ${(it * data.creditValue * 100.0).roundToInt() / 100.0}"
                } ?: run { "$currencyName 0.00" },
                validCredits = if (diagnosticCredits != null) true else data.validCredits,
                allowSubmitCredits = diagnosticCredits?.let { value.isNotEmpty() } ?: false
            )
        }

        // This hides only the success modal and leaves the amount and total as they were.
        override fun onCloseSuccessModal() {
            data = data.copy(
                showSucceedSubmit = false
            )
        }
    }
}
