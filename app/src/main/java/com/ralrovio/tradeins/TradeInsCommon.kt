/*
 * These are the shared pieces of the trade-in screens: a base screen model, money and country
 * helpers, and the composables that lay out a screen and its rows. A screen model built on
 * TradeInScreenModel posts notes through notify. TradeInFrame collects that stream while it is
 * shown and hands each note to the trade-ins notification host, when one is provided. The
 * repository reaches the screens through LocalTradeInsRepository, which has to be provided above
 * them.
 */
package com.ralrovio.tradeins

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import com.adcentral.client.model.tradeins.getColor
import com.ralrovio.checkin.base.formatShortV2
import com.ralrovio.checkin.model.tradeins.translate
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.LocalPop
import com.ralrovio.checkin.base.TradeInsDashboard
import com.ralrovio.checkin.base.uiControls.LinkText
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.TitleText
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.keyvalue.compositionLocalValueOrNull
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.tradeins.TradeInsRepository
import com.ralrovio.coroutines.launchDefault
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

/**
 * If this is read with no provider above it, it fails with "Not Provided" instead of giving a
 * default.
 */
val LocalTradeInsRepository = staticCompositionLocalOf<TradeInsRepository> { error("Not Provided") }

/** A message a trade-in screen model shows in the module's notification host. */
data class TradeInNote(val title: String, val message: String, val type: NotificationType)

/**
 * Screen model of the trade-in screens: a state, a stream of notifications and the jobs it runs
 * on the screen model's scope.
 */
abstract class TradeInScreenModel<S>(initial: S) : StateScreenModel<S>(initial) {
    /**
     * tryEmit never suspends. When a collector exists and eight notes are already buffered, a new
     * note is dropped. When no frame is collecting, notes are lost.
     */
    private val notes = MutableSharedFlow<TradeInNote>(extraBufferCapacity = 8)
    val notesFlow = notes.asSharedFlow()

    protected fun notify(message: String, type: NotificationType = NotificationType.ERROR) {
        // Only errors get the localized unexpected-error title, and every other type is titled
        // "Trade-ins".
        val title = if (type == NotificationType.ERROR) MR.strings.unexpected_error.localized() else "Trade-ins"
        notes.tryEmit(TradeInNote(title, message, type))
    }

    /**
     * The change may run more than once if the state changes meanwhile, so it should only compute
     * the new state from the one it is given.
     */
    protected fun update(change: (S) -> S) = mutableState.update(change)

    /**
     * Jobs run in screenModelScope, so they are cancelled once the screen model is disposed.
     */
    protected fun launch(block: suspend CoroutineScope.() -> Unit) = launchDefault(screenModelScope, block)
}

/** Where prices are looked up: the store's country, else the organization's. */
fun tradeInCountry(store: Store, organization: Organization?): String =
    store.country?.code?.ifEmpty { null } ?: organization?.countryCode.orEmpty()

/**
 * The value is shown with two decimals in the default locale, and null shows as zero: null gives
 * "0.00" and 19.5 gives "19.50".
 */
fun Double?.money(): String = "%.2f".format(this ?: 0.0)

/**
 * The frame of a trade-in screen: back link, title, the model's notifications shown in the
 * module's host and a spinner while [loading].
 */
@Composable
fun TradeInFrame(
    title: String,
    model: TradeInScreenModel<*>,
    loading: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The host may be absent, in which case the frame still collects the notes and discards each
    // one.
    val notification = compositionLocalValueOrNull(TradeInsDashboard.Notification)
    val pop = LocalPop.current
    // This is keyed on the model, so a new model restarts the collection, and the collection stops
    // when the frame leaves the composition.
    LaunchedEffect(model) {
        model.notesFlow.collect { notification?.showNotification(it.title, it.message, it.type) }
    }
    Column(Modifier.fillMaxSize().background(Color(0xFFF7F8FC)).padding(horizontal = 53.dp, vertical = 30.dp)) {
        // The back link is shown only when LocalPop gives a pop action.
        if (pop != null) LinkText(stringResource(MR.strings.back), pop)
        Spacer(Modifier.height(12.dp))
        TitleText(title)
        Spacer(Modifier.height(20.dp))
        // While loading, the spinner replaces the content instead of covering it.
        if (loading) LoadingComposableUI() else content()
    }
}

/** A grey label and its value on one line. */
@Composable
fun InfoLine(label: String, value: String?) {
    // A null value shows as "-": the label "IMEI" with null gives "IMEI: -".
    Text(
        "$label: ${value ?: "-"}", fontFamily = Roboto.regular, fontSize = 15.sp, color = Color(0xFF434343),
        modifier = Modifier.padding(vertical = 3.dp)
    )
}

/**
 * This is a medium-weight heading in the same color as InfoLine, with 16 dp above it and 8 dp
 * below.
 */
@Composable
fun SectionTitle(text: String) {
    Text(text, fontFamily = Roboto.regular, fontWeight = FontWeight.W500, fontSize = 17.sp, color = Color(0xFF434343),
        modifier = Modifier.padding(top = 16.dp, bottom = 8.dp))
}

/** One trade-in in a list: number, device, IMEI, offer, status and date; clicked to open it. */
@Composable
fun BuyBackRow(buyBack: com.adcentral.client.model.tradeins.BuyBack, onClick: () -> Unit) {
    androidx.compose.material.Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, Color(0xFFE0E0E0)),
        color = Color.White
    ) {
        // Fixed widths keep the columns lined up from row to row, and only the device column takes
        // the width that is left over.
        Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("#${buyBack.id}", Modifier.width(80.dp), fontFamily = Roboto.regular, fontSize = 15.sp)
            // A missing maker or model is left out, and if both are missing the column shows "-".
            // Only a model "X1" gives "X1".
            Text(
                listOfNotNull(buyBack.deviceManufacturer, buyBack.deviceModel).joinToString(" ").ifEmpty { "-" },
                Modifier.weight(1f), fontFamily = Roboto.regular, fontSize = 15.sp
            )
            Text(buyBack.imei ?: "-", Modifier.width(170.dp), fontFamily = Roboto.light, fontSize = 14.sp)
            Text(buyBack.cost.money(), Modifier.width(100.dp), fontFamily = Roboto.regular, fontSize = 15.sp)
            Text(buyBack.status.translate(), Modifier.width(120.dp), fontSize = 14.sp, color = Color(buyBack.status.getColor()))
            // A trade-in with no creation time leaves the date column blank instead of showing
            // "-".
            Text(buyBack.createTime?.formatShortV2() ?: "", Modifier.width(110.dp), fontFamily = Roboto.light, fontSize = 13.sp)
        }
    }
}
