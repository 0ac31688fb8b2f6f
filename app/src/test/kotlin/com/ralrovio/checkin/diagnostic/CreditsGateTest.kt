package com.ralrovio.checkin.diagnostic

import com.ralrovio.checkin.onUi
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.click
import com.ralrovio.checkin.type
import com.adcentral.localization.MR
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
        val table = DiagnosticFlow(signedIn).table()
        val scene = table.scene()
        scene.click("3") // the balance opens the request
        scene.type("0")
        scene.click(MR.strings.default_request.localized())
        assertFalse(table.state.value.validCredits)
        scene.type("150")
        scene.click(MR.strings.default_request.localized()) // the amount typed, not the price of one credit (0.5)
        awaitValue({ StandInBackend.control("mails") }) { "<${signedIn.user.email}> asks for 150 credits (USD 75.0)" in it }
        assertFalse(table.state.value.showCreditsModal)
        onUi { scene.close() }
    }
}
