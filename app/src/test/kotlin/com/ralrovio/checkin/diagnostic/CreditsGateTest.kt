package com.ralrovio.checkin.diagnostic

import com.ralrovio.checkin.onUi
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.diagnostic.DiagnosticComponent.Screen
import com.ralrovio.checkin.diagnostic.faq.DiagnosticFaqComponent
import com.ralrovio.checkin.diagnostic.table.DiagnosticTableComponent
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/** Opening diagnostics is gated by the organization's credits (issue: Phone testing and diagnostics). */
class CreditsGateTest {
    private val signedIn = StandInBackend.signedInStore()

    @Test
    fun withoutCreditsTheFaqRequestsThemAndTheTableOpensOnceTheyArrive() {
        val flow = DiagnosticFlow(signedIn)
        flow.awaitScreen<Screen.Faq>()
        val faq = flow.child<DiagnosticFaqComponent>().model
        onUi { faq.onCreditsChange("75"); faq.onRequestCredits() } // not a multiple of 50
        assertFalse(faq.state.value.validCredits)
        onUi { faq.onCreditsChange("100"); faq.onRequestCredits() }
        awaitValue({ StandInBackend.control("mails") }) { "<${signedIn.user.email}> asks for 100 credits" in it }

        DiagnosticFlow(signedIn).awaitScreen<Screen.Waiting>() // the request is on hold: no table yet

        StandInBackend.control("store/${signedIn.store.id}", """{"credits":100}""")
        onUi { faq.onShowCreditsModal(true) } // the FAQ left open sends the user on to the table
        flow.awaitScreen<Screen.Table>()
        val table = DiagnosticFlow(signedIn).run { awaitScreen<Screen.Table>(); child<DiagnosticTableComponent>().model }
        assertEquals(100, awaitValue({ table.state.value.actualDiagnosticCredits }) { it == 100 })
    }

    @Test
    fun theTableRequestsMoreCredits() {
        StandInBackend.control("store/${signedIn.store.id}", """{"credits":3}""")
        val table = DiagnosticFlow(signedIn).run { awaitScreen<Screen.Table>(); child<DiagnosticTableComponent>().model }
        onUi { table.onCreditsClick(true); table.onCreditsChange("0"); table.onRequestCredits() }
        assertFalse(table.state.value.validCredits)
        onUi { table.onCreditsChange("150"); table.onRequestCredits() }
        awaitValue({ StandInBackend.control("mails") }) { "<${signedIn.user.email}> asks for 150 credits (USD" in it }
        assertFalse(table.state.value.showCreditsModal)
    }
}
