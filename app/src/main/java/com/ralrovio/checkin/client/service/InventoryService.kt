/*
 * Sends inventory requests to the check-in server: creating, updating, deleting and searching
 * items, duplicate checks, moves, device types, SKUs, brand configurations and models. Every URL
 * is serverConfig.baseCheckInUrl followed by a fixed path, and JSON bodies are built from the
 * request model types. Some methods call the typed post and get helpers of HttpWrapper. The others
 * call its inner httpClient directly, catch ServiceException.Http, and on status 401 call
 * authManager.signInWithRefreshToken before sending the same request again. That retry sits
 * outside the try, so a failed sign-in or another status rethrows the original exception, and a
 * failure of the retry itself goes to the caller.
 */
package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceBrandConfiguration
import com.ralrovio.checkin.server.model.inventory.BrandConfigurationRequest
import com.ralrovio.checkin.server.model.inventory.BrandConfigurationResponse
import com.ralrovio.checkin.server.model.inventory.CreateInventoryBulkRequest
import com.ralrovio.checkin.server.model.inventory.CreateInventoryItemRequest
import com.ralrovio.checkin.server.model.inventory.CreateInventoryItemResponse
import com.ralrovio.checkin.server.model.inventory.CreateOtherDeviceRequest
import com.ralrovio.checkin.server.model.inventory.DeleteInventoryItemRequest
import com.ralrovio.checkin.server.model.inventory.DeleteInventoryItemResponse
import com.ralrovio.checkin.server.model.inventory.FindAllInventoryItemsForStoreRequest
import com.ralrovio.checkin.server.model.inventory.FindAllInventoryItemsForStoreResponse
import com.ralrovio.checkin.server.model.inventory.FindCatalogInventoryItemsRequest
import com.ralrovio.checkin.server.model.inventory.FindCatalogInventoryItemsResponse
import com.ralrovio.checkin.server.model.inventory.FindCatalogInventoryOtherItemsRequest
import com.ralrovio.checkin.server.model.inventory.FindInventoryItemsForStoreRequest
import com.ralrovio.checkin.server.model.inventory.FindInventoryItemsForStoreResponse
import com.ralrovio.checkin.server.model.inventory.FindInventoryOtherPartsRequest
import com.ralrovio.checkin.server.model.inventory.FindInventoryOtherPartsResponse
import com.ralrovio.checkin.server.model.inventory.FindOtherDeviceTypesItemResponse
import com.ralrovio.checkin.server.model.inventory.GetInventoryItemResponse
import com.ralrovio.checkin.server.model.inventory.InventoryItem
import com.ralrovio.checkin.server.model.inventory.InventoryItemsModel
import com.ralrovio.checkin.server.model.inventory.InventoryModelsResponse
import com.ralrovio.checkin.server.model.inventory.InventorySkusResponse
import com.ralrovio.checkin.server.model.inventory.MoveInventoryItem
import com.ralrovio.checkin.server.model.inventory.MoveInventoryItemsRequest
import com.ralrovio.checkin.server.model.inventory.MoveInventoryItemsResponse
import com.ralrovio.checkin.server.model.inventory.UpdateInventoryItemRequest
import com.ralrovio.checkin.server.model.inventory.VerifyInventoryItemNameRequest
import com.ralrovio.checkin.server.model.inventory.VerifyInventoryItemNameResponse
import com.ralrovio.checkin.server.model.inventory.VerifyInventoryItemSkuRequest
import com.ralrovio.checkin.server.model.inventory.VerifyInventoryItemSkuResponse
import com.ralrovio.logger.d
import com.ralrovio.logger.w
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType


/**
 * Holds no mutable state of its own; every method reads only the wrapper and the base URL from
 * serverConfig, and builds its request anew on each call.
 */
class InventoryService(
    /** HTTP 客户端，用于发送请求到服务端 */
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // Posts a new inventory item. When the server answers 401, HttpWrapper signs in with
    // the refresh token and sends the request once more.
    suspend fun createInventoryItem(req: CreateInventoryItemRequest): InventoryItem {
        // The declared type fixes the type parameter of the wrapper's generic post, so the body is
        // read as CreateInventoryItemResponse; only its inventoryItem is returned.
        val createInventoryItemResponse: CreateInventoryItemResponse =
            httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/create")
                contentType(ContentType.Application.Json)
                setBody(req)
            }

        return createInventoryItemResponse.inventoryItem
    }

    // Posts the update; on a 401 signs in again with the refresh token and retries once.
    suspend fun updateInventoryItem(req: UpdateInventoryItemRequest): InventoryItem {
        // The update is answered with the same response type as create, and only its inventoryItem
        // is kept. The try is an expression, so the first call or the retry inside the catch
        // supplies response.
        val response = try {
            httpClient.httpClient
                .post {
                    url(serverConfig.baseCheckInUrl + "/inventory/items/update")
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }
                .body<CreateInventoryItemResponse>()

        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // Only SignInResponse.Success leads to the retry; any other sign-in result
                // rethrows the original 401 exception. The retry is not inside the try, so a
                // second 401 is not retried.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success ->
                        httpClient.httpClient
                            .post {
                                url(serverConfig.baseCheckInUrl + "/inventory/items/update")
                                contentType(ContentType.Application.Json)
                                setBody(req)
                            }
                            .body<CreateInventoryItemResponse>()
                    else -> throw e
                }
            } else {
                throw e
            }
        }

        return response.inventoryItem
    }

    suspend fun deleteInventoryItem(id: Int): Boolean {
        try {
            // The DELETE carries a JSON body holding the id instead of putting it in the path; the
            // returned Boolean is the value field of the response.
            return httpClient.httpClient.delete {
                url(serverConfig.baseCheckInUrl + "/inventory/items/delete")
                contentType(ContentType.Application.Json)
                setBody(DeleteInventoryItemRequest(id))
            }.body<DeleteInventoryItemResponse>().value
        } catch (ex: ServiceException.Http) {
            // A 401 gets one sign-in with the refresh token and a single retry
            HttpWrapper.logger.w(ex)
            // Guard clauses: any status other than 401, and then any failed sign-in, rethrow ex
            // before the retry below can run.
            if (ex.statusCode != HttpStatusCode.Unauthorized.value)
                throw ex
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success)
                throw ex
            // The retry builds a new DeleteInventoryItemRequest with the same id; an exception
            // here is not caught again and reaches the caller.
            return httpClient.httpClient.delete {
                url(serverConfig.baseCheckInUrl + "/inventory/items/delete")
                contentType(ContentType.Application.Json)
                setBody(DeleteInventoryItemRequest(id))
            }.body<DeleteInventoryItemResponse>().value
        }
    }

    /**
     * Posts the inventory search for a store. On a 401 it signs in again with the
     * refresh token and retries the request once.
     */
    suspend fun findInventoryItemsForStore(query: String, storeId: Int, categoryId: String, partType: List<String>, deviceType: List<String>?, brands: List<String>?, models: List<String>?, limit: Int = 20, offset: Int = 0): FindInventoryItemsForStoreResponse {
        // With the default arguments the body carries limit 20 and offset 0. Named arguments keep
        // the two Int values, and the several list filters, from being mixed up.
        return try {
            val response = httpClient.httpClient.post(block = {
                url(serverConfig.baseCheckInUrl + "/inventory/items/get")

                contentType(ContentType.Application.Json)
                setBody(
                    FindInventoryItemsForStoreRequest(
                        offset = offset,
                        limit = limit,
                        storeId = storeId,
                        query = query,
                        categoryId = categoryId,
                        partType = partType,
                        deviceType = deviceType,
                        brands = brands,
                        models = models,
                    )
                )
            })
            response.body<FindInventoryItemsForStoreResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // The retry builds the same request again from the unchanged method arguments,
                    // so the paging and filters match the first attempt.
                    val response = httpClient.httpClient.post(block = {
                        url(serverConfig.baseCheckInUrl + "/inventory/items/get")

                        contentType(ContentType.Application.Json)
                        setBody(
                            FindInventoryItemsForStoreRequest(
                                offset = offset,
                                limit = limit,
                                storeId = storeId,
                                query = query,
                                categoryId = categoryId,
                                partType = partType,
                                deviceType = deviceType,
                                brands = brands,
                                models = models,
                            )
                        )
                    })
                    response.body<FindInventoryItemsForStoreResponse>()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    // Posted through the wrapper, which signs in again with the refresh token and retries once on a 401
    suspend fun findInventoryOtherPartByStore(
        partType: String,
        storeId: Int,
    ): FindInventoryOtherPartsResponse = httpClient.post {
        url("${serverConfig.baseCheckInUrl}/inventory/items/getOtherParts")
        contentType(ContentType.Application.Json)
        // FindInventoryOtherPartsRequest takes storeId and then partType by position, the reverse
        // of this method's parameter order.
        setBody(FindInventoryOtherPartsRequest(storeId, partType))
    }

    suspend fun bulkCreateInventoryItem(req: CreateInventoryBulkRequest): Boolean {
        return try {
            // body() takes its type from the Boolean return type, so the response body is decoded
            // straight into a Boolean.
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/bulk-insert")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(t = e)

            // On 401, refresh the session once and repeat the request
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val res = httpClient.authManager.signInWithRefreshToken()
                if (res is SignInResponse.Success) {
                    return httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/inventory/items/bulk-insert")
                        contentType(ContentType.Application.Json)
                        setBody(req)
                    }.body()
                }
            }

            // Reached for every status other than 401, and for a 401 whose sign-in did not
            // succeed.
            throw e
        }
    }

    /**
     * Unlike findInventoryItemsForStore this sends no offset or limit, so the request uses
     * FindInventoryItemsForStoreRequest's default values for those fields.
     */
    suspend fun findAllInventoryItems(
        query: String,
        storeId: Int,
        categoryId: String,
        partType: List<String>,
        deviceType: List<String>?,
        brands: List<String>?,
        models: List<String>?
    ): FindInventoryItemsForStoreResponse {
        return try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/findAll")
                contentType(ContentType.Application.Json)
                setBody(FindInventoryItemsForStoreRequest(
                    storeId = storeId,
                    query = query,
                    categoryId = categoryId,
                    partType = partType,
                    deviceType = deviceType,
                    brands = brands,
                    models = models,
                ))
            }.body()
        } catch (e: ServiceException.Http) {
            // On 401 the session is refreshed and the request is sent once more
            HttpWrapper.logger.w(throwable = e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            HttpWrapper.logger.d(message = "Received 401, trying to sign in with refresh token")

            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            if (signInResponse !is SignInResponse.Success) throw e

            // The catch block's last expression is the retried, decoded response, and it becomes
            // the method's result.
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/findAll")
                contentType(ContentType.Application.Json)
                setBody(FindInventoryItemsForStoreRequest(
                    storeId = storeId,
                    query = query,
                    categoryId = categoryId,
                    partType = partType,
                    deviceType = deviceType,
                    brands = brands,
                    models = models,
                ))
            }.body()
        }
    }

// Store-scoped SKU duplicate check: posts the request, retries once after a refresh-token
// sign-in on a 401, and returns the result flag.
    suspend fun verifySkuDuplicatedForStore(storeId: Int, sku: String): Boolean {
        // Defined locally so that the first attempt and the retry send an identical request built
        // from the captured storeId and sku.
        suspend fun verify(): VerifyInventoryItemSkuResponse {
            return httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/sku/verify")
                contentType(ContentType.Application.Json)
                setBody(VerifyInventoryItemSkuRequest(storeId = storeId, sku = sku))
            }.body()
        }
        return try {
            verify().result
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    when (httpClient.authManager.signInWithRefreshToken()) {
                        is SignInResponse.Success -> verify().result
                        else -> throw e
                    }
                }
                else -> throw e
            }
        }
    }

// Inventory requests to the check-in server; the duplicate-name check retries once after
// refreshing the sign-in when the server answers unauthorized.
    suspend fun verifyItemDuplicatedForStore(
        id: Int,
        storeId: Int,
        name: String,
    ): Boolean = try {
        // This post overload takes the URL as its first argument instead of calling url() in the
        // block; VerifyInventoryItemNameRequest receives id, storeId and name by position.
        httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/inventory/items/name/verify") {
            contentType(ContentType.Application.Json)
            setBody(VerifyInventoryItemNameRequest(id, storeId, name))
        }.body<VerifyInventoryItemNameResponse>().result
    } catch (e: ServiceException.Http) {
        HttpWrapper.logger.w(e)
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/inventory/items/name/verify") {
                    contentType(ContentType.Application.Json)
                    setBody(VerifyInventoryItemNameRequest(id, storeId, name))
                }.body<VerifyInventoryItemNameResponse>().result
                else -> throw e
            }
        } else {
            throw e
        }
    }

    // Sets the track-in-inventory flag of one inventory item. On an unauthorized response it
    // signs in with the refresh token and sends the request once more before reading the item.
    suspend fun updateTrackInventoryInventoryItem(
        id: Int,
        trackInInventory: Boolean
    ): InventoryItem {
        // Only id and trackInInventory are set, so every other field of UpdateInventoryItemRequest
        // keeps its default value.
        val result: GetInventoryItemResponse = try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/update/trackInventory")
                contentType(ContentType.Application.Json)
                setBody(
                    UpdateInventoryItemRequest(
                        id = id,
                        trackInInventory = trackInInventory,
                    )
                )
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            } else {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val res = httpClient.authManager.signInWithRefreshToken()
                if (res !is SignInResponse.Success) {
                    throw e
                } else {
                    val retried = httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/inventory/items/update/trackInventory")
                        contentType(ContentType.Application.Json)
                        setBody(
                            UpdateInventoryItemRequest(
                                id = id,
                                trackInInventory = trackInInventory,
                            )
                        )
                    }
                    retried.body()
                }
            }
        }
        // If the response carries no inventoryItem, the !! throws NullPointerException instead of
        // returning.
        return result.inventoryItem!!
    }

    suspend fun updateTaxableInventoryItem(
        id: Int,
        taxable: Boolean
    ): InventoryItem {
        // send() lets the first attempt and the retry share one request. It returns the raw
        // HttpResponse, and each call site decodes it with body() into the declared
        // GetInventoryItemResponse.
        suspend fun send(): HttpResponse =
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/update/taxable")
                contentType(ContentType.Application.Json)
                // Only id and taxable are set; the other fields of the request keep their
                // defaults.
                setBody(
                    UpdateInventoryItemRequest(
                        id = id,
                        taxable = taxable
                    )
                )
            }
        // On a 401 the request is retried once after a refresh-token sign-in.
        val result: GetInventoryItemResponse = try {
            send().body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val response = httpClient.authManager.signInWithRefreshToken()
                if (response is SignInResponse.Success) {
                    send().body()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
        // A response without an inventoryItem throws NullPointerException here, as in
        // updateTrackInventoryInventoryItem.
        return result.inventoryItem!!
    }

    // On a 401 the request is sent once more after signing in with the refresh token.
    suspend fun moveInventoryItem(items: List<MoveInventoryItem>): Boolean {
        return try  {
            // All moves travel in one MoveInventoryItemsRequest, and an empty list is still
            // posted; the response's result flag is returned.
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/move")
                contentType(ContentType.Application.Json)
                setBody(MoveInventoryItemsRequest(items))
            }.body<MoveInventoryItemsResponse>()
            response.result
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                    val signInResponse = httpClient.authManager.signInWithRefreshToken()
                    if (signInResponse is SignInResponse.Success) {
                        // The retry wraps the same items list again; its result becomes the value
                        // of the when branch and of the method.
                        val response = httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/inventory/items/move")
                            contentType(ContentType.Application.Json)
                            setBody(MoveInventoryItemsRequest(items))
                        }.body<MoveInventoryItemsResponse>()
                        response.result
                    } else {
                        throw e
                    }
                }
                else -> {
                    throw e
                }
            }
        }
    }

    // Search; a 401 is retried once after signing in again with the refresh token
    suspend fun searchAllInventoryItemsForStore(
        query: String,
        storeId: Int,
        limit: Int,
        offset: Int,
    ): FindAllInventoryItemsForStoreResponse =
        httpClient.post {
            url(serverConfig.baseCheckInUrl + "/inventory/items/get/all")
            contentType(ContentType.Application.Json)
            // The positional order is offset, limit, storeId, query, which differs from this
            // method's parameter order. limit and offset are both Int, so swapping them would
            // still compile.
            setBody(FindAllInventoryItemsForStoreRequest(offset, limit, storeId, query))
        }

    /**
     * The defaults give limit 20 and offset 0, the same paging defaults as
     * findInventoryItemsForStore.
     */
    suspend fun searchAllInventoryItemsForModel(
        model: String,
        categoryId: String,
        categoryItem: String,
        storeId: Int,
        limit: Int = 20,
        offset: Int = 0,
    ): FindCatalogInventoryItemsResponse {
        // HttpWrapper.post retries once after a refresh-token sign-in on 401
        return httpClient.post {
            url("${serverConfig.baseCheckInUrl}/inventory/items/get/catalog")
            contentType(ContentType.Application.Json)
            // Arguments go by position as offset, limit, storeId, model, categoryId, categoryItem;
            // this order must match the request type's constructor.
            setBody(
                FindCatalogInventoryItemsRequest(
                    offset,
                    limit,
                    storeId,
                    model,
                    categoryId,
                    categoryItem,
                )
            )
        }
    }

    suspend fun searchAllInventoryOtherItems(
            deviceType: List<String>,
            categoryId: String,
            categoryItem: String,
            storeId: Int,
            limit: Int,
            offset: Int
    ): FindCatalogInventoryItemsResponse {
        // request() covers both attempts, so the retry resends the same deviceType list and paging
        // values and decodes the same response type.
        suspend fun request() =
                httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/inventory/items/get/catalog/other") {
                    contentType(ContentType.Application.Json)
                    setBody(
                            FindCatalogInventoryOtherItemsRequest(
                                    offset,
                                    limit,
                                    storeId,
                                    deviceType,
                                    categoryId,
                                    categoryItem
                            )
                    )
                }.body<FindCatalogInventoryItemsResponse>()

        return try {
            request()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            // On 401 refresh the session once and repeat the request
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }

                val authManager = httpClient.authManager
                val signInResponse = authManager.signInWithRefreshToken()

                // The when is the value of the if branch, so the retried response becomes the
                // method's result.
                when (signInResponse) {
                    is SignInResponse.Success -> request()
                    else -> throw e
                }
            } else {
                throw e
            }
        }
    }

    suspend fun findInventoryItemById(id: Int): InventoryItem {
        return try {
            // The id goes into the path: for id 42 the URL ends in /inventory/items/get/42.
            val response: GetInventoryItemResponse = httpClient.httpClient.get {
                url("${serverConfig.baseCheckInUrl}/inventory/items/get/$id")
            }.body<GetInventoryItemResponse>()
            // The return inside the try leaves the method at once. A null inventoryItem throws
            // NullPointerException, which is not a ServiceException.Http and so bypasses the
            // catch.
            return response.inventoryItem!!
        }
        catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Any status other than 401 is rethrown before the sign-in is tried.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            // On 401, refresh the session and retry the request once
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val signedIn = httpClient.authManager.signInWithRefreshToken()
            if(signedIn is SignInResponse.Success) {
                // The retry repeats the same GET and applies the same !! to inventoryItem; if the
                // sign-in fails, control falls through to the throw below.
                return httpClient.httpClient.get {
                    url("${serverConfig.baseCheckInUrl}/inventory/items/get/$id")
                }.body<GetInventoryItemResponse>().inventoryItem!!
            }
            throw e
        }
    }

    // A 401 answer makes the wrapper sign in with the refresh token and send the request once more.
    suspend fun createOtherDeviceType(storeId: Int, deviceName: String): String {
        // The wrapper's post decodes the response body as a plain String, which is returned
        // unchanged.
        val response: String = httpClient.post {
            url("${serverConfig.baseCheckInUrl}/inventory/devices/create")
            contentType(ContentType.Application.Json)
            setBody(CreateOtherDeviceRequest(storeId, deviceName))
        }
        return response
    }

    suspend fun findOtherDeviceType(storeId: Int): List<String> {
        // storeId is appended by string concatenation: storeId 7 gives a URL ending in
        // /inventory/devices/get/7. Only the devices list of the response is returned.
        httpClient.get<FindOtherDeviceTypesItemResponse> {
            url(serverConfig.baseCheckInUrl + "/inventory/devices/get/" + storeId)
        }.let {
            return it.devices
        }
    }

    /**
     * Gets a list of SKUs that exist in a given store.
     *
     * @param storeId The store ID to check
     * @return List of SKUs available in the store
     * @throws ServiceException.Http on failure
     */
    suspend fun findSkusByStore(storeId: Int): List<String> {
        // request() is called for the first attempt and again after sign-in; the declared
        // InventorySkusResponse type drives body().
        suspend fun request(): InventorySkusResponse = httpClient.httpClient.get {
            url("${serverConfig.baseCheckInUrl}/inventory/skus/stores/$storeId")
        }.body()
        val response = try {
            request()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Reauth if Unauthorized
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            } else {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) {
                    throw e
                }
            }
            // try again
            request()
        }
        // Only the skus list of whichever response succeeded is returned.
        return response.skus
    }

    /**
     * Fetches the device brand configurations for a list of brand ids. On a 401
     * the request is retried once after signing in with the refresh token.
     */
    suspend fun findDeviceBrandsConfigurationByIds(brandIds: List<Int>): List<DeviceBrandConfiguration> {
        // All ids travel in one BrandConfigurationRequest, and an empty list is still posted; only
        // brandConfigurations is returned.
        val response: BrandConfigurationResponse = httpClient.post {
            url("${serverConfig.baseCheckInUrl}/inventory/brands/configuration")
            contentType(ContentType.Application.Json)
            setBody(BrandConfigurationRequest(brandIds))
        }
        return response.brandConfigurations
    }

    // A 401 answer makes the wrapper sign in again with the refresh token and retry once.
    suspend fun findInventoryModelsByItemId(itemId: Int): List<InventoryItemsModel> {
        // The item id is part of the path, so itemId 5 gives a URL ending in /inventory/models/5;
        // the inventoryModels list is unwrapped from the response.
        val result = httpClient.get<InventoryModelsResponse> {
            url("${serverConfig.baseCheckInUrl}/inventory/models/$itemId")
        }
        return result.inventoryModels
    }
}
