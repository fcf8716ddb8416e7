/*
 * Copies content-URI media into the app cache and turns images into size-bounded WebP files (JPEG
 * when WebP fails) for upload, while videos go to a transcode helper. prepareImageForUpload first
 * tries to decode HEIC straight from the URI, then copies the data with copyToCache and passes the
 * copy to prepareImageFile, which samples, decodes and compresses it. compressWebp and
 * compressJpegFallback share the same quality, byte and dimension limits, chosen by the hd flag. A
 * raw copy is deleted once a different output file exists, and almost every failure is caught by
 * runCatching and returned as null.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import java.io.File
import java.util.Locale

object UriFileHelper {

    /**
     * Returns null when the stream cannot be opened or any step throws. Because runCatching is
     * inline, the return at the next line leaves copyToCache itself.
     */
    fun copyToCache(context: Context, uri: Uri, prefix: String = "msg_file"): File? {
        return runCatching {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            val displayName = queryDisplayName(context, uri)
            val mimeRaw = context.contentResolver.getType(uri)?.lowercase(Locale.ROOT).orEmpty()
            // Takes the text after the last dot only if it is 1 to 8 characters long, so "README"
            // gives no extension and falls through to the MIME subtype, where "image/svg+xml"
            // yields "svg".
            val extFromName = displayName?.substringAfterLast('.', "")?.takeIf { it.length in 1..8 }
            val ext = extFromName
                ?: mimeRaw.substringAfterLast('/').substringBefore('+').takeIf { it.length in 2..8 }
                ?: "bin"

            // Voice recordings in an mp4 container, and mp4/aac audio types, are stored as .m4a.
            val voiceLike =
                ((mimeRaw.startsWith("audio/") || mimeRaw == "video/mp4" || mimeRaw.isBlank()) && ext == "mp4" &&
                    (prefix.contains("voice") ||
                        (displayName?.contains("voice", ignoreCase = true) == true)))
            // A known MIME type overrides the name's extension, so "photo.png" served as
            // image/jpeg is saved as photo.jpg. Otherwise both inner cases keep ext unchanged.
            val forcedExt: String =
                when {
                    voiceLike || mimeRaw in listOf("audio/mp4", "audio/m4a", "audio/x-m4a", "audio/aac") ->
                        "m4a"
                    mimeRaw == "image/jpeg" || mimeRaw == "image/jpg" ->
                        "jpg"
                    mimeRaw == "image/png" -> "png"
                    mimeRaw == "image/webp" -> "webp"
                    mimeRaw == "image/heic" || mimeRaw == "image/heif" -> "heic"
                    else -> {
                        val tryExt = ext
                        when {
                            listOf("heic", "heif").contains(tryExt) -> tryExt
                            else -> tryExt
                        }
                    }
                }

            val name =
                when {
                    // Every character outside letters, digits, dot, underscore and hyphen becomes
                    // '_', so "my photo (1).jpg" becomes "my_photo__1_.jpg".
                    displayName != null -> displayName.replace(Regex("[^A-Za-z0-9._-]"), "_")
                    else -> "${prefix}_${System.currentTimeMillis()}.$forcedExt"
                }

            // The name's last extension is swapped for forcedExt, or forcedExt is appended when
            // there is no dot. The same display name maps to the same cache file, so a later copy
            // overwrites an earlier one.
            val out =
                File(context.cacheDir, if (name.contains('.')) "${name.substringBeforeLast('.')}.$forcedExt" else "$name.$forcedExt")
            input.use { stream ->
                out.outputStream().use { stream.copyTo(it) }
            }
            out
        }.getOrNull()
    }

    fun prepareImageFromBitmap(context: Context, bitmap: Bitmap, hd: Boolean = false): File? =
        runCatching {
            // compressWebp already retries as JPEG internally, so the fallback here runs only if
            // that also yields null.
            compressWebp(bitmap, context.cacheDir, hd)
                ?: compressJpegFallback(bitmap, context.cacheDir, hd)
        }.getOrNull()

    fun saveCameraBitmapJpeg(context: Context, bitmap: Bitmap): Uri? =
        runCatching {
            // Saved at quality 92 with no scaling, unlike the upload paths.
            val f = File(context.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
            f.outputStream().use { fos ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 92, fos)) error("jpeg compress failed")
            }
            if (f.length() <= 0L) {
                f.delete()
                null
            } else {
                // The authority must match a FileProvider configured for this package, or
                // getUriForFile throws and the result is null.
                FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", f)
            }
        }.getOrNull()

    /** Copy picked image to cache and compress for upload. */
    fun prepareImageForUpload(context: Context, uri: Uri, hd: Boolean = false): File? {
        val mime = context.contentResolver.getType(uri)?.lowercase(Locale.ROOT).orEmpty()
        // HEIC is first detected by MIME type or display name and decoded from the URI without a
        // raw copy. Below API 28 this returns null and the generic path runs.
        if (isHeicMime(mime) || looksHeicName(queryDisplayName(context, uri))) {
            decodeHeicUriToJpeg(context, uri, hd)?.let { return it }
        }
        val raw = copyToCache(context, uri, "img") ?: return null
        // Sniffs the file header, which catches HEIC data whose MIME type or name does not reveal
        // it.
        if (fileLooksHeic(raw)) {
            decodeHeicUriToJpeg(context, uri, hd)?.let {
                raw.delete()
                return it
            }
            decodeHeicFileToBitmap(raw)?.let { bmp ->
                val out = compressWebp(bmp, context.cacheDir, hd)
                bmp.recycle()
                raw.delete()
                if (out != null) return out
            }
        }
        return prepareImageFile(raw, hd, mime, uri, context)
    }

    /**
     * Without a URI or context, HEIC can only be decoded from the file itself.
     */
    fun prepareImageFile(raw: File, hd: Boolean = false, sourceMime: String? = null): File? =
        prepareImageFile(raw, hd, sourceMime, null, null)

    private fun prepareImageFile(
        raw: File,
        hd: Boolean,
        sourceMime: String?,
        sourceUri: Uri?,
        context: Context?,
    ): File? {
        // A missing or empty file returns null before anything is decoded or written.
        if (!raw.exists() || raw.length() <= 0L) return null
        return runCatching {
            val mime = sourceMime?.lowercase(Locale.ROOT).orEmpty()
            // GIFs are returned as the same file, with no recompression.
            if (mime == "image/gif" || raw.extension.equals("gif", ignoreCase = true)) return@runCatching raw

            val ftypHeic = fileLooksHeic(raw)
            // Every input that enters this block and cannot be decoded here returns null at the
            // two checks below, so BitmapFactory only ever sees non-HEIC input.
            if (isHeicMime(mime) || raw.extension.lowercase(Locale.ROOT) in listOf("heic", "heif") || ftypHeic) {
                if (context != null && sourceUri != null) {
                    decodeHeicUriToJpeg(context, sourceUri, hd)?.let { return@runCatching it }
                }
                decodeHeicFileToBitmap(raw)?.let { bmp ->
                    val jpeg = compressWebp(bmp, raw.parentFile ?: raw, hd)
                    bmp.recycle()
                    if (jpeg != null) {
                        if (raw.absolutePath != jpeg.absolutePath) raw.delete()
                        return@runCatching jpeg
                    }
                }
                if (ftypHeic || isHeicMime(mime)) return@runCatching null
                if (raw.extension.lowercase(Locale.ROOT) in listOf("heic", "heif")) return@runCatching null
            }

            // inJustDecodeBounds reads only the width and height and allocates no pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(raw.absolutePath, bounds)
            // Non-positive bounds mean BitmapFactory cannot parse the header, so ImageDecoder is
            // tried next.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                if (context != null && sourceUri != null) {
                    decodeHeicUriToJpeg(context, sourceUri, hd)?.let { return@runCatching it }
                }
                val bmp = decodeHeicFileToBitmap(raw)
                if (bmp == null) {
                    // An undecodable file with a common image extension and more than 100 bytes is
                    // passed on unchanged.
                    if (raw.extension.lowercase(Locale.ROOT) in listOf("jpg", "jpeg", "png", "webp") && raw.length() > 100L && !ftypHeic) {
                        return@runCatching raw
                    }
                    return@runCatching null
                }
                val jpeg = compressWebp(bmp, raw.parentFile ?: raw, hd)
                bmp.recycle()
                if (jpeg != null && raw.absolutePath != jpeg.absolutePath) raw.delete()
                return@runCatching jpeg
            }
            val maxDim = if (hd) 1600 else 1080
            var sample = 1
            // Power-of-two sampling: a 4000x3000 image with maxDim 1080 goes 1→2 (2000x1500, still
            // too large)→4 (1000x750) and is decoded at 1000x750. compressWebp then scales that to
            // 960x720.
            while (bounds.outWidth / sample > maxDim || bounds.outHeight / sample > maxDim) sample *= 2
            val opts = BitmapFactory.Options().apply { inSampleSize = sample }
            val bitmap = BitmapFactory.decodeFile(raw.absolutePath, opts)
                ?: decodeHeicFileToBitmap(raw)
                ?: return@runCatching null
            val jpeg = compressWebp(bitmap, raw.parentFile ?: raw, hd)
            bitmap.recycle()
            // The source is kept if the output somehow has the same path.
            if (jpeg != null && raw.absolutePath != jpeg.absolutePath) raw.delete()
            jpeg
        }.getOrNull()
    }

    private fun isHeicMime(mime: String): Boolean =
        mime.contains("heic") || mime.contains("heif")

    private fun looksHeicName(name: String?): Boolean {
        val n = name?.lowercase(Locale.ROOT).orEmpty()
        return n.endsWith(".heic") || n.endsWith(".heif")
    }

    /**
     * Reads the first 16 bytes and expects "ftyp" at bytes 4 to 7, with the brand at bytes 8 to 11
     * checked against the list below. A short read or any I/O error gives false.
     */
    private fun fileLooksHeic(file: File): Boolean =
        runCatching {
            file.inputStream().use { input ->
                val header = ByteArray(16)
                if (input.read(header) < 12) return@use false
                if (String(header, 4, 4, Charsets.US_ASCII) != "ftyp") return@use false
                val brand = String(header, 8, 4, Charsets.US_ASCII).lowercase(Locale.ROOT)
                brand in listOf("heic", "heif", "mif1", "msf1", "hevx", "heim", "heis")
            }
        }.getOrDefault(false)

    /**
     * ImageDecoder needs API 28 (P). The bitmap is decoded at full size and only scaled inside
     * compressWebp, whose WebP (or JPEG fallback) file is what this returns.
     */
    private fun decodeHeicUriToJpeg(context: Context, uri: Uri, hd: Boolean): File? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
        return runCatching {
            val source = ImageDecoder.createSource(context.contentResolver, uri)
            val bitmap = ImageDecoder.decodeBitmap(source)
            val out = compressWebp(bitmap, context.cacheDir, hd)
            bitmap.recycle()
            out
        }.getOrNull()
    }

    private fun decodeHeicFileToBitmap(file: File): Bitmap? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
        return runCatching {
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(file))
        }.getOrNull()
    }

    /**
     * Non-hd targets quality 58, at most 480,000 bytes and a 960-pixel plane, while hd targets 72,
     * 2,000,000 bytes and 1600.
     */
    private fun compressWebp(bitmap: Bitmap, dir: File, hd: Boolean): File? {
        val out = File(dir, "img_up_${System.currentTimeMillis()}.webp")
        var quality = if (hd) 72 else 58
        val maxBytes = if (hd) 2_000_000L else 480_000L
        val maxPlane = if (hd) 1600 else 960
        val scaled = scaleToMaxPlane(bitmap, maxPlane, maxPlane)
        // WEBP_LOSSY exists from API 30 (R). Older devices use the deprecated WEBP constant.
        val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bitmap.CompressFormat.WEBP_LOSSY
        } else {
            @Suppress("DEPRECATION")
            Bitmap.CompressFormat.WEBP
        }
        var ok: Boolean
        // Each pass rewrites the file and lowers quality by 10 while it stays too large. Non-hd
        // tries 58 and then 48, and after 38 the loop ends, keeping the quality-48 file even if it
        // is still too large. Hd tries 72, 62, 52 and 42.
        do {
            ok = out.outputStream().use { fos -> scaled.compress(format, quality, fos) }
            if (!ok) break
            if (out.length() <= maxBytes) break
            quality -= 10
        } while (quality >= 40 && out.length() > maxBytes)
        // Only the scaled copy is recycled. The caller still owns the bitmap it passed in.
        if (scaled != bitmap) scaled.recycle()
        // A failed or empty WebP write is deleted and retried as JPEG from the original, unscaled
        // bitmap.
        return if (ok && out.length() > 0L) out else {
            out.delete()
            compressJpegFallback(bitmap, dir, hd)
        }
    }

    private fun compressJpegFallback(bitmap: Bitmap, dir: File, hd: Boolean): File? {
        val out = File(dir, "img_up_${System.currentTimeMillis()}.jpg")
        var quality = if (hd) 72 else 58
        val maxBytes = if (hd) 2_000_000L else 480_000L
        val maxPlane = if (hd) 1600 else 960
        val scaled = scaleToMaxPlane(bitmap, maxPlane, maxPlane)
        // Unlike compressWebp, the compress result is ignored, so only an empty file counts as
        // failure.
        do {
            out.outputStream().use { fos ->
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, fos)
            }
            if (out.length() <= maxBytes) break
            quality -= 10
        } while (quality >= 40 && out.length() > maxBytes)
        if (scaled != bitmap) scaled.recycle()
        return if (out.length() > 0L) out else null.also { out.delete() }
    }

    private fun scaleToMaxPlane(bitmap: Bitmap, maxW: Int, maxH: Int): Bitmap {
        if (bitmap.width <= maxW && bitmap.height <= maxH) return bitmap
        // One ratio keeps the aspect ratio: 1920x1080 with a 960 limit gives 0.5, so the result is
        // 960x540.
        val ratio = minOf(maxW.toFloat() / bitmap.width, maxH.toFloat() / bitmap.height)
        // coerceAtLeast(1) keeps extreme shapes valid: 10000x5 scales to a height of 0.48, which
        // becomes 1 instead of 0.
        val nw = (bitmap.width * ratio).toInt().coerceAtLeast(1)
        val nh = (bitmap.height * ratio).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, nw, nh, true)
    }

    fun prepareVideoForUpload(
        context: Context,
        uri: Uri,
        hd: Boolean = false,
        onProgress: ((Double) -> Unit)? = null,
    ): File? {
        val raw = copyToCache(context, uri, "vid") ?: return null
        val maxBytes = MediaUploadQuality.videoMaxBytes(hd)
        // Oversized videos must transcode successfully. If they do not, the copy is deleted and
        // null is returned.
        if (raw.length() > maxBytes) {
            val compressed = VideoTranscodeHelper.prepareBlocking(
                context,
                raw,
                hd = hd,
                maxBytes = maxBytes,
                onProgress = onProgress,
            )
            if (compressed == null) {
                raw.delete()
                return null
            }
            if (compressed.absolutePath != raw.absolutePath) raw.delete()
            return compressed
        }
        // Videos within the limit are transcoded too, but keep the raw copy when the helper
        // returns null.
        val transcoded = VideoTranscodeHelper.prepareBlocking(
            context,
            raw,
            hd = hd,
            maxBytes = maxBytes,
            onProgress = onProgress,
        )
        val finalFile = transcoded ?: raw
        if (finalFile.absolutePath != raw.absolutePath && raw.exists()) raw.delete()
        return finalFile
    }

    /** Guess a MIME type from the file extension, or return [fallback] for unknown extensions. */
    fun mimeForFile(file: File, fallback: String): String {
        // "webm" maps to an audio type, and HEIC or other unlisted extensions get the fallback.
        return when (file.extension.lowercase(Locale.ROOT)) {
            "aac", "m4a" -> "audio/mp4"
            "gif" -> "image/gif"
            "jpeg", "jpg" -> "image/jpeg"
            "mp3" -> "audio/mpeg"
            "mp4" -> "video/mp4"
            "oga", "ogg" -> "audio/ogg"
            "pdf" -> "application/pdf"
            "png" -> "image/png"
            "wav" -> "audio/wav"
            "webm" -> "audio/webm"
            "webp" -> "image/webp"
            else -> fallback
        }
    }

    /**
     * Reads only the first row. A null cursor, an empty result or a missing column gives null, and
     * use closes the cursor.
     */
    fun queryDisplayName(context: Context, uri: Uri): String? {
        context.contentResolver.query(
            uri,
            arrayOf(OpenableColumns.DISPLAY_NAME),
            null,
            null,
            null,
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (idx >= 0) return cursor.getString(idx)
            }
        }
        return null
    }
}
