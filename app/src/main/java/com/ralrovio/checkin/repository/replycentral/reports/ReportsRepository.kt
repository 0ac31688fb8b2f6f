package com.ralrovio.checkin.repository.replycentral.reports

import com.adcentral.apiclient.core.StoreClient
import com.adcentral.apiclient.review.ReviewClient
import com.adcentral.client.model.core.StoreReviewInfo
import com.adcentral.client.model.reports.ReportFilters
import com.adcentral.client.model.reports.ReviewReportsType
import com.adcentral.client.model.reports.ReviewSummarySentimentRequest
import com.adcentral.client.model.reports.ReviewsReportsResponse
import com.adcentral.client.model.reports.SentimentSummaryResponse
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.adcentral.client.model.review.StoreSocialMediaPageReport
import com.adcentral.client.model.review.StoreSocialMediaPageReviewFilters
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone

class ReportsRepository (
    private val apiClient: CheckInServiceClient,
    internal val reviewClient: ReviewClient,
    internal val storeClient: StoreClient
): BaseRepository() {

    /**
     * Obtiene las tiendas con páginas de red social
     * @param filters parámetros para establecer fechas, organización y páginas de redes sociales
     *
     * @return la lista de tiendas por páginas de red social
     * */
    suspend fun getStoresStoreSocialMedia(filters: StoreSocialMediaPageReviewFilters): List<StoreSocialMediaPageReport> = withRepositoryContext {
        reviewClient.getStoresWithSocialMediaPage(filters)
    }

    /**
     * Obtiene las configuraciones de reviews de una organización del cliente
     *
     * @param organizationId id de la organización de la cual se van a obtener las configuraciones
     *
     * @return un objeto ReviewOrganizationConfig con las configuraciones de la organización
     * */
    suspend fun getConfigOrganization(organizationId: Int): ReviewOrganizationConfig = withRepositoryContext {
        reviewClient.getConfigOrganization(organizationId)
    }

    /**
     * Obtiene los datos para la generación de reportes dependiendo del tipo de reporte establecido
     * en los filtros
     *
     * @param filters filtros para la generación de reporte
     *
     * @return un objeto ReviewsReportsResponse con los datos generados por la API
     * */
    suspend fun getReport(filters: ReportFilters): ReviewsReportsResponse = withRepositoryContext {
        // getReviewReport is also public but uses only coroutineScope. Calling it directly
        // bypasses withRepositoryContext.
        getReviewReport(filters)
    }

    /**
     * Obtiene las tiendas indicadas en los filtros (todas las de la organización o las
     * seleccionadas) y genera con ellas los datos del reporte
     *
     * @param filters filtros para la generación de reporte
     *
     * @return un objeto ReviewsReportsResponse con los datos del reporte
     * */
    suspend fun getReviewReport(filters: ReportFilters): ReviewsReportsResponse = coroutineScope {
        // When allStores is true, storesIds is ignored. Otherwise organizationId plays no part in
        // choosing the stores.
        val stores = if (filters.allStores) {
            storeClient.getStoresReviewByOrganizationId(filters.organizationId)
        } else {
            storeClient.getStoresReviewByStoreIds(filters.storesIds)
        }

        // The dates, report type and zone are passed through unchanged and only copied into the
        // response. The store list is not filtered by date here.
        getReviewDataReport(
            stores =  stores,
            startDate = filters.startDate,
            endDate = filters.endDate,
            reportType = filters.reportType,
            timeZone = filters.zone,
        )
    }

    /**
     * Genera los datos del reporte según el tipo de reporte indicado
     *
     * @param stores tiendas de las cuales se generará el reporte
     * @param startDate fecha de creación posterior a la cual se deberán generar los reportes
     * @param endDate fecha de creación anterior a la cual se deberán generar los reportes
     * @param reportType tipo de reporte
     * @param timeZone zona horaria aplicable para el reporte
     *
     *
     * @return un objeto ReviewsReportsResponse con los datos del reporte
     * */
    internal suspend fun getReviewDataReport(
        stores: List<StoreReviewInfo>,
        startDate: Instant? = null,
        endDate: Instant? = null,
        reportType: ReviewReportsType,
        timeZone: TimeZone,
    ) : ReviewsReportsResponse = coroutineScope {
        // Every branch starts one async and awaits it at once, so the branches never run
        // concurrently. A converter failure is rethrown from await(). The when is an expression
        // over the enum, so a new ReviewReportsType will not compile until it gets a branch here.
        when (reportType){
            ReviewReportsType.REVIEW -> {
                async {
                    // REVIEW is the only type that fills the star-rating and sentiment charts and
                    // their average ratings.
                    val global = ReportsConverter.getGlobalStatsByReportType(reportType,stores)

                    val rating = ReportsConverter.getStarsRatingWithStoresFromStore(stores)
                    val sentiment = ReportsConverter.getSentimentWithStoresFromStore(stores)

                    // storesRepliesAverageReplyTime is null here because reply times are only
                    // computed for ANSWERED.
                    ReviewsReportsResponse(
                        global = global,
                        stores = stores,
                        startRange = startDate,
                        endRange = endDate,
                        timeZone = timeZone,
                        storesRepliesAverageReplyTime = null,
                        responsesType = reportType,
                        starRatingChartData = rating.chartData,
                        sentimentChartData = sentiment.chartData,
                        sentimentAverageRating = sentiment.averageRating,
                        ratingAverage = rating.averageRating,
                    )
                }
            }
            // Both types build the same response: global stats for the given type, empty chart
            // lists, and constructor defaults for the averages.
            ReviewReportsType.WITHOUT_WRITE_REVIEWS,
            ReviewReportsType.UNANSWERED -> {
                async {
                    ReviewsReportsResponse(
                        global = ReportsConverter.getGlobalStatsByReportType(reportType, stores),
                        stores = stores,
                        starRatingChartData = listOf(),
                        sentimentChartData = listOf(),
                        startRange = startDate,
                        endRange = endDate,
                        timeZone = timeZone,
                        responsesType = reportType
                    )
                }
            }
            ReviewReportsType.ANSWERED -> {
                async {
                    val stats = ReportsConverter.getGlobalStatsByReportType(reportType, stores)
                    // ANSWERED is the only branch that supplies an average reply time per store.
                    val average = ReportsConverter.getRepliesAverageReplyForStoresInfo(stores)
                    ReviewsReportsResponse(
                        global = stats,
                        stores = stores,
                        starRatingChartData = listOf(),
                        sentimentChartData = listOf(),
                        startRange = startDate,
                        endRange = endDate,
                        timeZone = timeZone,
                        responsesType = reportType,
                        storesRepliesAverageReplyTime = average
                    )
                }
            }
            // The per-store report types are built by ReviewDataReportBlock.
            else -> async { ReviewDataReportBlock(stores, reportType, this@ReportsRepository, startDate ?: Instant.DISTANT_PAST, endDate ?: Instant.DISTANT_FUTURE, timeZone)() }
        }.await()
    }

    /**
     * Obtiene el resumen de sentimientos para el reporte
     * @param filters parámetros para filtrar los sentimientos
     *
     * @return SentimentSummaryResponse con el resumen de sentimientos
     * */
    suspend fun getSummarySentiments(filters: ReviewSummarySentimentRequest): SentimentSummaryResponse = withRepositoryContext {
        apiClient.reportsService.getSentimentsSummaryResponse(filters)
    }

}
