package com.ralrovio.checkin.client.wrapper

import io.ktor.client.request.HttpRequestBuilder

/** Request set-up blocks, one type per HTTP call kind (the NoOp objects are their defaults). */
internal fun interface GetBlock { fun invoke(builder: HttpRequestBuilder) }
internal fun interface PostBlock { fun invoke(builder: HttpRequestBuilder) }
internal fun interface PutBlock { fun invoke(builder: HttpRequestBuilder) }
internal fun interface DeleteBlock { fun invoke(builder: HttpRequestBuilder) }
internal fun interface SubmitFormWithBinaryDataBlock { fun invoke(builder: HttpRequestBuilder) }
