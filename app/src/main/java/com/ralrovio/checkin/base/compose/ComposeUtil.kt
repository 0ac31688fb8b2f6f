/*
 * Loads images, SVGs and text from the classpath and turns them into Compose ImageBitmaps,
 * Painters or strings. The composable wrappers cache results with remember, keyed on path and, for
 * SVGs, on density, so decoding repeats only when a key changes. Asset-based loaders read through
 * the asset's own class loader instead of the system one. Painter loading goes through
 * getPainterResource, which picks a decoder, runs the suspending decode with runBlocking and maps
 * the result to a Painter. Most loaders throw MissingResourceException for an absent stream and
 * FailedToDecodeException when decoding yields null.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asComposeImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.seiko.imageloader.component.decoder.DecodeResult
import com.seiko.imageloader.component.decoder.SkiaImageDecoder
import com.seiko.imageloader.component.decoder.SvgDecoder
import com.seiko.imageloader.model.DataSource
import com.seiko.imageloader.model.ImageRequest
import com.seiko.imageloader.model.ImageResult
import com.seiko.imageloader.option.Options
import com.seiko.imageloader.toPainter
import dev.icerock.moko.resources.AssetResource
import java.io.InputStream
import kotlinx.coroutines.runBlocking
import okio.buffer
import okio.source
import org.jetbrains.skia.Image

/**
 * One Skia decoder factory is shared by both bitmap decoding paths.
 */
val bitmapFactoryDecoder = SkiaImageDecoder.Factory()

@Composable
fun imageResource(path: String): ImageBitmap {
    // Keyed on path only, so each distinct path is read and decoded once while this call stays in
    // the composition.
    return remember(path) { imageFromResource(path) }
}

fun imageFromResource(path: String): ImageBitmap {
    val inputStream = ClassLoader.getSystemResourceAsStream(path)
        ?: throw MissingResourceException(path)
    // use closes the stream after readAllBytes, and Skia detects the encoded format from the
    // bytes.
    return inputStream.use { Image.makeFromEncoded(it.readAllBytes()).toComposeImageBitmap() }
}

@Composable
fun svgResource(path: String): Painter {
    val density = LocalDensity.current
    // Density is a key because SVG rendering depends on it, so a density change triggers a fresh
    // decode.
    return remember(path, density) {
        val stream = ClassLoader.getSystemResourceAsStream(path)
            ?: throw MissingResourceException(path)
        getPainterResource(path, stream, density)
    }
}

fun lottieResource(path: String): String {
    // A missing resource yields an empty string rather than an exception.
    return ClassLoader.getSystemResourceAsStream(path)?.bufferedReader()?.use { it.readText() } ?: ""
}

fun svgDecoder(density: Density): SvgDecoder.Factory = SvgDecoder.Factory(density)

@Composable
fun imageBitmapResource(asset: AssetResource): ImageBitmap {
    // Only the decoding block is remembered; the decode itself runs on every call
    val result = runBlocking(
        block = remember(asset) {
            {
                // A null stream fails here with a NullPointerException, not
                // MissingResourceException.
                asset.resourcesClassLoader.getResourceAsStream(asset.filePath)!!.source().buffer().use { source ->
                    bitmapFactoryDecoder.create(
                        ImageResult.Source(
                            ImageRequest(asset.originalPath), source,
                            DataSource.Engine,
                        ),
                        Options(),
                    ).decode()
                }
                    ?: throw FailedToDecodeException(asset.originalPath)
            }
        },
    )
    // The cast assumes the Skia decoder produced a bitmap result.
    return (result as DecodeResult.Bitmap).bitmap.asComposeImageBitmap()
}

@Composable
@ReadOnlyComposable
fun imagePainterResource(asset: AssetResource): Painter {
    val density = LocalDensity.current

    // Nothing is remembered here, so the stream is opened and decoded on every call.
    val stream = asset.resourcesClassLoader.getResourceAsStream(asset.filePath)
        ?: throw MissingResourceException(asset.originalPath)

    return getPainterResource(asset.originalPath, stream, density)
}

// Paths ending in "svg" go through the SVG decoder, everything else is decoded as a bitmap
private fun getPainterResource(path: String, stream: InputStream, density: Density = Density(2f)): Painter {
    // runBlocking holds the calling thread, the composition thread for composable callers, until
    // the decode finishes, and use closes the stream after either branch.
    val result = stream.use { runBlocking {
        if (path.endsWith("svg")) {
            // The safe call lets a null from the SVG factory reach the throw below.
            svgDecoder(density).create(
                ImageResult.Source(
                    ImageRequest(path), stream.source().buffer(),
                    DataSource.Engine,
                ),
                Options(),
            )?.decode()
        } else {
            bitmapFactoryDecoder.create(
                ImageResult.Source(
                    ImageRequest(path), stream.source().buffer(),
                    DataSource.Engine,
                ),
                Options(),
            ).decode()
        } ?: throw FailedToDecodeException(path)
    } }
    // Each decode result kind becomes a Painter: bitmaps are wrapped, images converted and
    // painters returned unchanged.
    return when (result) {
        is DecodeResult.Bitmap -> BitmapPainter(result.bitmap.asComposeImageBitmap())
        is DecodeResult.Image -> result.image.toPainter()
        is DecodeResult.Painter -> result.painter
    }
}
