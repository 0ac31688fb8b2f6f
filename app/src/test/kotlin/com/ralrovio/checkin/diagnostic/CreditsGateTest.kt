package com.ralrovio.checkin.diagnostic

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsActions
import com.ralrovio.checkin.await
import com.ralrovio.checkin.onUi
import com.ralrovio.checkin.text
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
import kotlin.test.assertTrue

/** Opening diagnostics is gated by the organization's credits. */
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
    fun aFailedAccessLookupIsReported() {
        try {
            StandInBackend.control("min-client-version", """{"version":"1"}""") // the server refuses this client's calls
            DiagnosticFlow(signedIn).awaitOutput<DiagnosticComponent.Output.Error>()
        } finally {
            StandInBackend.control("min-client-version", """{"version":null}""")
        }
    }

    @Test
    fun aFailedCreditRequestFromTheFaqIsReportedNotShownAsSent() {
        val flow = DiagnosticFlow(signedIn)
        flow.awaitScreen<Screen.Faq>()
        val faq = flow.child<DiagnosticFaqComponent>().model
        try {
            StandInBackend.control("min-client-version", """{"version":"1"}""") // the server refuses this client's calls
            onUi { faq.onCreditsChange("100"); faq.onRequestCredits() }
            flow.awaitOutput<DiagnosticComponent.Output.Error>()
            assertFalse(faq.state.value.showSucceedSubmit)
        } finally {
            StandInBackend.control("min-client-version", """{"version":null}""")
        }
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

    /** The channels (red, green, blue) of each pixel drawn in [bounds] now. */
    private fun ImageComposeScene.pixels(bounds: Rect): List<List<Int>> = onUi { render(System.nanoTime()).toComposeImageBitmap().toPixelMap() }.let { map ->
        (bounds.left.toInt() until bounds.right.toInt()).flatMap { x -> (bounds.top.toInt() until bounds.bottom.toInt()).map { y -> map[x, y] } }
            .map { c -> listOf(c.red, c.green, c.blue).map { (it * 255).toInt() } }
    }

    /** How far apart the lightest and darkest pixels in [bounds] are, in the channel where they differ most: text that can be read stands out. */
    private fun ImageComposeScene.contrast(bounds: Rect) = pixels(bounds).let { px -> (0..2).maxOf { ch -> px.maxOf { it[ch] } - px.minOf { it[ch] } } }

    @Test
    fun theCreditRequestShowsTheBalanceTheAmountFieldAndTheRuleTheCodeChecks() {
        StandInBackend.control("store/${signedIn.store.id}", """{"credits":3}""")
        val table = DiagnosticFlow(signedIn).table()
        val scene = table.scene()
        scene.click("3") // the balance opens the request
        val request = scene.await { it.text == MR.strings.default_request.localized() }.boundsInWindow
        val field = scene.await { SemanticsActions.SetText in it.config }.boundsInWindow
        assertTrue(field.width > 0 && !field.overlaps(request), "the amount field is drawn clear of the buttons: $field, $request")
        awaitValue({ scene.contrast(field) }) { it > 60 }
        awaitValue({ scene.contrast(scene.await { it.text == "3" }.boundsInWindow) }) { it > 60 } // the balance can be read on the card

        val rule = scene.await { "multiples of" in it.text }
        val multiple = Regex("multiples of (\\d+)").find(rule.text)!!.groupValues[1]
        val dark = { scene.pixels(rule.boundsInWindow).any { it.sum() < 150 } }
        awaitValue({ dark() }) { !it } // white while nothing was refused (once the popup has faded in)
        scene.type("30")
        scene.click(MR.strings.default_request.localized())
        assertFalse(table.state.value.validCredits)
        awaitValue({ dark() }) { it } // the rule turns black: the amount was refused
        scene.type(multiple)
        scene.click(MR.strings.default_request.localized()) // the rule the card states is the one the code checks
        awaitValue({ StandInBackend.control("mails") }) { "<${signedIn.user.email}> asks for $multiple credits" in it }
        onUi { scene.close() }
    }
}
