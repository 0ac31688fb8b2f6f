// Stand-in for the program's backend: DeviceClient (catalogue, device tests, review-screen ads), CheckinLogsClient and the brand/model REST routes.
package com.adcentral.server

import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceLog
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceModelCapacity
import com.adcentral.client.model.device.DeviceModelColor
import com.adcentral.client.model.device.DeviceModelsCount
import com.adcentral.client.model.device.DeviceReviewAdvertising
import com.adcentral.client.model.device.DeviceReviewAdvertisingInsight
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.DeviceModelsPricingRequest
import com.ralrovio.checkin.server.model.device.DeviceModelsPricingResponse
import com.ralrovio.checkin.server.model.device.FindDeviceBrandsRequest
import com.ralrovio.checkin.server.model.device.FindDeviceBrandsResponse
import com.ralrovio.checkin.server.model.device.FindDeviceModelsRequest
import com.ralrovio.checkin.server.model.device.FindDeviceModelsResponse
import io.ktor.server.application.call
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import com.ralrovio.checkin.server.model.device.DeviceBrand as RestDeviceBrand
import com.ralrovio.checkin.server.model.device.DeviceModel as RestDeviceModel
import com.ralrovio.checkin.server.model.device.DeviceTypes as RestDeviceTypes

private val ApiCall.catalog: DeviceCatalog get() = backend.ticketData.catalog

/** A test the caller may see: one of a store of theirs. */
private fun ApiCall.ownTest(id: Int): DeviceTest =
    (backend.ticketData.tests[id] ?: notFound("device test $id")).also { backend.storeOf(userId, it.storeId) }

private fun DeviceTest.withIdentifier(imei: String?, serial: String?): DeviceTest = when (this) {
    is DeviceTest.Android -> copy(deviceId = imei ?: deviceId, deviceBasicInfo = deviceBasicInfo.copy(imei = imei ?: deviceBasicInfo.imei, serialNumber = serial ?: deviceBasicInfo.serialNumber))
    is DeviceTest.IOS -> copy(deviceId = imei ?: deviceId, deviceBasicInfo = deviceBasicInfo.copy(imei = imei ?: deviceBasicInfo.imei, serialNumber = serial ?: deviceBasicInfo.serialNumber))
    is DeviceTest.Manual -> copy(deviceId = imei ?: serial ?: deviceId)
}

private fun RestDeviceTypes.catalogTypes(): List<DeviceTypes> = when (this) {
    RestDeviceTypes.IPHONE, RestDeviceTypes.ANDROID, RestDeviceTypes.SMARTPHONE -> listOf(DeviceTypes.SMARTPHONE)
    RestDeviceTypes.LAPTOP -> listOf(DeviceTypes.LAPTOP)
    RestDeviceTypes.TABLET -> listOf(DeviceTypes.TABLET)
    RestDeviceTypes.CONSOLE -> listOf(DeviceTypes.GAME_CONSOLE)
    RestDeviceTypes.SMARTWATCH -> listOf(DeviceTypes.SMARTWATCH)
    RestDeviceTypes.COMPUTER -> listOf(DeviceTypes.COMPUTER)
    RestDeviceTypes.OTHER -> listOf(DeviceTypes.OTHER)
}

fun ApiRegistry.deviceClients() {
    client("DeviceClient") {
        method<List<DeviceBrand>>("getAllDeviceBrands") { catalog.brands.toList() }
        method<DeviceBrand?>("getDeviceBrand") { catalog.brand(arg("id")) }
        method<List<DeviceBrand>>("getDeviceBrandsByName") { arg<List<String>>("brandsName").mapNotNull { catalog.brandNamed(it) }.distinct() }
        method<List<DeviceModel>>("getAllDeviceModels") { catalog.models.toList() }
        method<DeviceModel?>("getDeviceModel") { catalog.model(arg("id")) }
        method<DeviceModel>("getDeviceModelByName") { arg<String>("name").let { catalog.modelNamed(it) ?: notFound("device model $it") } }
        method<DeviceModel?>("getDeviceModelByModelNumber") {
            val number = arg<String>("modelNumber").trim().uppercase()
            catalog.modelNumbers[number]?.let { catalog.model(it) } ?: catalog.modelNamed(number)
        }
        method<List<DeviceModel>>("getDeviceModelsByName") { arg<List<String>>("modelsName").mapNotNull { catalog.modelNamed(it) }.distinct() }
        method<List<DeviceModel>>("getDeviceModelsByBrandName") {
            val brand = catalog.brandNamed(arg("brandName")) ?: return@method emptyList()
            catalog.models.filter { it.brandId == brand.id }
        }
        method<List<DeviceModel>>("getDeviceModelsByBrandAndType") {
            val brandId = arg<Int>("brandId")
            val type = arg<DeviceTypes>("type")
            catalog.models.filter { it.brandId == brandId && it.type == type }
        }
        method<List<DeviceModel>>("getCheckedModels") { catalog.search(arg("query"), arg("deviceTypes"), arg("brandNames")) }
        method<DeviceModelsCount>("searchDeviceModels") {
            backend.storeOf(userId, arg("storeId"))
            val found = catalog.search(arg("query"), arg("deviceTypes"), arg("brandNames"))
            DeviceModelsCount(found.drop(arg<Int>("offset").coerceAtLeast(0)).take(arg<Int>("limit").coerceAtLeast(0)), found.size)
        }
        method<List<DeviceModelColor>>("getDeviceModelColorsByModel") { arg<Int>("modelId").let { id -> catalog.colors.filter { it.modelId == id } } }
        method<List<DeviceModelCapacity>>("getDeviceModelCapacities") { arg<Int>("modelId").let { id -> catalog.capacities.filter { it.modelId == id } } }
        method<DeviceModelCapacity?>("getDeviceModelCapacity") {
            val id = arg<Int>("deviceModelCapacityId")
            val model = catalog.modelNamed(arg("modelName"))?.takeIf { catalog.brand(it.brandId)?.name.equals(arg<String>("brandName").trim(), true) }
            catalog.capacities.firstOrNull { it.id == id && (model == null || it.modelId == model.id) }
        }
        method<DeviceModelCapacity?>("getDeviceInfoByCapacityId") { arg<Int>("deviceModelCapacityId").let { id -> catalog.capacities.firstOrNull { it.id == id } } }

        // Tests outside a check-in (trade-ins) keep the check-in id they were sent with.
        method<Int?>("createOrUpdateDeviceTest") {
            val test = arg<DeviceTest>("deviceTest")
            backend.storeOf(userId, test.storeId)
            backend.ticketData.tests[test.id]?.let { backend.storeOf(userId, it.storeId) }
            backend.storeTest(test, test.storeId, test.checkInId).id
        }
        method<DeviceTest?>("getDeviceTest") { backend.ticketData.tests[arg<Int>("testId")]?.let { ownTest(it.id) } }
        method<DeviceTest>("getLastDeviceTest") {
            val checkIn = backend.checkInOf(userId, arg("id"))
            backend.ticketData.tests.values.lastOrNull { it.checkInId == checkIn.id } ?: notFound("test of check-in ${checkIn.id}")
        }
        method<Int?>("getLastDeviceTestId") {
            val checkIn = backend.checkInOf(userId, arg("checkInId"))
            backend.ticketData.tests.values.lastOrNull { it.checkInId == checkIn.id }?.id
        }
        method<Unit>("updateAutomaticDeviceImei") {
            val test = ownTest(arg("testId"))
            backend.ticketData.tests[test.id] = test.withIdentifier(arg<String>("imei"), null)
        }
        method<Unit>("updateManualDeviceSerialNumber") {
            val test = ownTest(arg("testId"))
            backend.ticketData.tests[test.id] = test.withIdentifier(null, arg<String>("serial"))
        }

        // Review-screen ads: a store sees its own and its organization's, with its own view and click counts.
        method<List<DeviceReviewAdvertising>>("getDeviceReviewsAdvertising") { adsFor(arg("storeId")) }
        method<List<DeviceReviewAdvertising>>("getDeviceReviewAdvertisingByOrganization") {
            val organizationId = arg<Int>("organizationId")
            adsFor(arg("storeId")).filter { ad -> backend.ticketData.ads.any { it.second.id == ad.id && it.first in setOf(organizationId, arg<Int>("storeId")) } }
        }
        method<Unit>("createOrUpdateDeviceReviewAdvertisingInsight") {
            val insight = arg<DeviceReviewAdvertisingInsight>("insight")
            backend.storeOf(userId, insight.storeId)
            val insights = backend.ticketData.adInsights
            val old = insights.indexOfFirst { it.storeId == insight.storeId && it.deviceReviewAdvertisingId == insight.deviceReviewAdvertisingId }
            if (old >= 0) insights[old] = insight.copy(id = insights[old].id) else insights += insight.copy(id = backend.nextId())
        }
    }

    client("CheckinLogsClient") {
        method<DeviceLog?>("createDeviceLog") {
            val storeId = arg<Int>("storeId")
            backend.storeOf(userId, storeId)
            DeviceLog(backend.nextId(), storeId, arg("testId"), arg("fileName")).also { backend.ticketData.logs += it }
        }
    }
}

/** Ads kept for the store or its organization (none until the vendor adds some). */
private fun ApiCall.adsFor(storeId: Int): List<DeviceReviewAdvertising> {
    val store = backend.storeOf(userId, storeId).store
    return backend.ticketData.ads.filter { it.first == storeId || it.first == store.organizationId }.map { (_, ad) ->
        ad.copy(insights = backend.ticketData.adInsights.firstOrNull { it.storeId == storeId && it.deviceReviewAdvertisingId == ad.id })
    }
}

fun Route.deviceRoutes(backend: Backend) {
    // The trade-in model picker: phones and tablets of the catalogue whose name holds the query.
    post("/devices/models/devices-pricing") {
        call.session(backend)
        val request = call.body<DeviceModelsPricingRequest>()
        val models = backend.locked {
            ticketData.catalog.search(request.query, listOf(DeviceTypes.SMARTPHONE, DeviceTypes.TABLET), emptyList())
                .drop(request.offset.coerceAtLeast(0)).take(request.limit.coerceAtLeast(0))
        }
        call.answer(DeviceModelsPricingResponse(models))
    }
    post("/devices/brands/get") {
        call.session(backend)
        val type = call.body<FindDeviceBrandsRequest>().type
        val brands = backend.locked {
            val catalog = ticketData.catalog
            type.catalogTypes().flatMap { catalog.brandsOf(it) }.distinct().filter {
                when (type) {
                    RestDeviceTypes.IPHONE -> it.name == "Apple"
                    RestDeviceTypes.ANDROID -> it.name != "Apple"
                    else -> true
                }
            }.map { RestDeviceBrand(it.id, it.name, false) }
        }
        call.answer(FindDeviceBrandsResponse(brands))
    }
    post("/devices/models/get") {
        call.session(backend)
        val request = call.body<FindDeviceModelsRequest>()
        val models = backend.locked {
            ticketData.catalog.models.filter { it.brandId == request.brandId && it.type in request.type.catalogTypes() }
                .mapIndexed { index, it -> RestDeviceModel(it.id, it.name, it.brandId, request.type, it.colors, deviceOrder = index + 1) }
        }
        call.answer(FindDeviceModelsResponse(models))
    }
}
