package com.ralrovio.reply.central

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.socialMedia.SocialMediaCheckInStatus
import com.ralrovio.checkin.base.AdCentralScreenTransition
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.base.uiControls.BorderButtonV2
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.base.uiControls.NotificationUI
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.uiControls.TitleText
import com.ralrovio.checkin.base.withLocalPop
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.checkin.checkIn.tickets.summary.ReviewsTicketsSummaryScreen
import com.ralrovio.checkin.keyvalue.CompositionLocalProvider
import com.ralrovio.checkin.keyvalue.compositionLocalValueOrNull
import com.ralrovio.checkin.model.replycentral.ReviewTypeFilter
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import java.awt.Desktop
import java.net.URI

/**
 * Root of the Reviews AI module (opened from the dashboard): a navigator starting at the store's
 * reviews. Its notification host is the tickets' one, so a review's ticket opens here as it does there.
 */
class ReplyCentralScreen : Screen {
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val notification = remember { NotificationHostState() }
        CompositionLocalProvider(TicketsDashboard.Notification, notification) {
            Navigator(ReviewsAiScreen()) { navigator ->
                Box(Modifier, contentAlignment = Alignment.TopStart) {
                    withLocalPop(navigator) {
                        AdCentralScreenTransition(navigator) { screen -> screen.Content() }
                    }
                    NotificationUI(notification, Modifier.align(Alignment.TopEnd).padding(top = 100.dp, end = 26.dp))
                }
            }
        }
    }
}

/** The store's Reviews AI: the set-up step it is at, or its reviews, review requests and analytics. */
internal class ReviewsAiScreen : Screen {
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = LocalStore.currentOrThrow
        val user = LocalUser.currentOrThrow
        val repository = LocalReplyCentralRepository.current
        val checkInRepository = LocalCheckInRepository.current
        val navigator = LocalNavigator.currentOrThrow
        val notification = compositionLocalValueOrNull(TicketsDashboard.Notification)
        val screenModel = rememberScreenModel { ReplyCentralScreenModel(store, user, repository, checkInRepository) }
        val state by screenModel.state.collectAsState()

        LaunchedEffect(Unit) {
            screenModel.load()
            screenModel.eventsFlow.onEach {
                when (it) {
                    is ReplyCentralScreenModel.Events.Notification -> notification?.showNotification(it.title, it.message, it.type)
                    is ReplyCentralScreenModel.Events.OpenUrl ->
                        if (Desktop.isDesktopSupported()) runCatching { Desktop.getDesktop().browse(URI(it.url)) }
                    is ReplyCentralScreenModel.Events.OpenTicket -> navigator.push(ReviewsTicketsSummaryScreen(it.ticket))
                }
            }.collect()
        }

        Column(Modifier.fillMaxSize().then(ScreenBackground).padding(horizontal = 53.dp, vertical = 30.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                TitleText("Reviews AI")
                state.page?.let { BodyText(it.name, Grey) }
            }
            Spacer(Modifier.height(20.dp))
            when {
                state.loading && state.status == null -> LoadingComposableUI()
                state.status == SocialMediaCheckInStatus.MISSING_ACCOUNT -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    BodyText("Connect the store's business account to read and answer its reviews. The sign-in page opens in your browser.")
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        ThemeButton(onClick = screenModel::onConnectAccount, text = "Connect account", width = 200.dp)
                        BorderButtonV2(name = "Check again", width = 160.dp) { screenModel.load() }
                    }
                }
                state.status == SocialMediaCheckInStatus.MISSING_PAGE -> PagesStep(state, screenModel)
                state.status == SocialMediaCheckInStatus.MISSING_SETUP -> TrainingStep(state, screenModel)
                state.status == SocialMediaCheckInStatus.READY_TO_REVIEWS -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Chip("Reviews", state.tab == ReplyCentralScreenModel.Tab.REVIEWS) { screenModel.onTab(ReplyCentralScreenModel.Tab.REVIEWS) }
                        Chip("Review requests", state.tab == ReplyCentralScreenModel.Tab.REQUESTS) { screenModel.onTab(ReplyCentralScreenModel.Tab.REQUESTS) }
                        Chip("Analytics", state.tab == ReplyCentralScreenModel.Tab.ANALYTICS) { screenModel.onTab(ReplyCentralScreenModel.Tab.ANALYTICS) }
                    }
                    Spacer(Modifier.height(16.dp))
                    when (state.tab) {
                        ReplyCentralScreenModel.Tab.REVIEWS -> ReviewsTab(state, screenModel)
                        ReplyCentralScreenModel.Tab.REQUESTS -> ReviewRequestsTab(state, screenModel)
                        ReplyCentralScreenModel.Tab.ANALYTICS -> AnalyticsTab(state, screenModel)
                    }
                }
            }
        }
    }
}

@Composable
private fun PagesStep(state: ReplyCentralScreenModel.State, screenModel: ReplyCentralScreenModel) {
    SectionTitle("Choose the store's page")
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        SearchBarComposable(placeholder = "Search pages", onChange = screenModel::onSearchPages)
        BorderButtonV2(name = "Refresh pages", width = 170.dp, callback = screenModel::onRefreshPages)
    }
    BoxWithScrollBarComposable(items = state.pages, modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) { _, page ->
        Row(Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            BodyText(page.name, modifier = Modifier.width(400.dp))
            ThemeButton(onClick = { screenModel.onChoosePage(page) }, text = "Choose", width = 120.dp)
        }
    }
}

@Composable
private fun TrainingStep(state: ReplyCentralScreenModel.State, screenModel: ReplyCentralScreenModel) {
    SectionTitle("Teach the AI how you answer")
    BodyText("Pick the answers that sound like you (edit them as you like); the AI answers your reviews the same way.", Grey)
    BoxWithScrollBarComposable(items = state.training, modifier = Modifier.fillMaxWidth().height(420.dp).padding(vertical = 12.dp)) { _, item ->
        Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
            Checkbox(item.selected, { screenModel.onTrainingSelect(item.trainingId, it) })
            Column(Modifier.weight(1f)) {
                BodyText("${stars(item.rating)}  ${item.comment}")
                ThemeTextField(
                    value = item.response, onValueChange = { screenModel.onTrainingEdit(item.trainingId, it) },
                    singleLine = false, height = 80.dp, modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
    ThemeButton(onClick = screenModel::onFinishTraining, text = "Finish set-up", width = 200.dp)
}

@Composable
private fun ReviewsTab(state: ReplyCentralScreenModel.State, screenModel: ReplyCentralScreenModel) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        (listOf(null) + ReviewReviewStatus.entries).forEach { status ->
            Chip(status.label(), state.statusFilter == status) { screenModel.onFilter(status, state.typeFilter, state.ratingFilter) }
        }
        Spacer(Modifier.weight(1f))
        BorderButtonV2(name = "Refresh reviews", width = 170.dp, callback = screenModel::onRefreshReviews)
    }
    Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        ReviewTypeFilter.entries.forEach { type ->
            Chip(type.name.lowercase().replaceFirstChar { it.uppercase() }, state.typeFilter == type) {
                screenModel.onFilter(state.statusFilter, type, state.ratingFilter)
            }
        }
        Spacer(Modifier.width(16.dp))
        (listOf(null) + (5 downTo 1)).forEach { rating ->
            Chip(rating?.let { "$it★" } ?: "Any rating", state.ratingFilter == rating) { screenModel.onFilter(state.statusFilter, state.typeFilter, rating) }
        }
    }
    val tickets = state.tickets
    BoxWithScrollBarComposable(items = state.reviews, modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) { _, review ->
        ReviewCard(
            review = review,
            draft = state.drafts[review.id],
            hasTicket = review.reviewId in tickets,
            onDraftChange = { screenModel.onDraftChange(review, it) },
            onSuggest = { screenModel.onSuggestAnswer(review, state.drafts[review.id]?.takeIf { review.id !in state.aiDrafts }) },
            onReply = { screenModel.onReply(review) },
            onSaveForApproval = { screenModel.onSaveForApproval(review) },
            onDiscard = { screenModel.onDiscard(review) },
            onOpenTicket = { screenModel.onOpenTicket(review) },
        )
    }
}

@Composable
private fun AnalyticsTab(state: ReplyCentralScreenModel.State, screenModel: ReplyCentralScreenModel) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf(7, 30, 90, 365).forEach { days -> Chip("Last $days days", state.analyticsDays == days) { screenModel.onAnalyticsDays(days) } }
    }
    state.analytics?.let {
        SectionTitle("Sentiment: ${it.sentimentType.name.lowercase()}")
        BodyText(it.summary.orEmpty())
    }
}
