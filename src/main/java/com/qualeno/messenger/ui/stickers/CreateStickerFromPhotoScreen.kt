/*
 * Lets the user build a new sticker pack from either one photo cropped to a square or a batch of
 * up to 30 images, then uploads it through StickerPackRepository. Two picker callbacks fill the
 * shared state: pickSingle decodes a bitmap that the user positions by dragging, and pickMulti
 * copies each picked image into the cache directory. createPack reads that state, crops and writes
 * a WebP for the single path or sends the copied files for the bulk path, and can then favorite
 * the new pack. The busy flag guards every step, so only one import or create runs at a time.
 */
package com.qualeno.messenger.ui.stickers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.StickerPackDto
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen composable. All its selection, crop and progress state lives in remembered holders, so
 * the state lives as long as this composition and is lost when it leaves.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateStickerFromPhotoScreen(
    packsRepo: StickerPackRepository,
    onBack: () -> Unit,
    onCreated: (StickerPackDto) -> Unit = { onBack() },
    /** When true (default), new packs are favorited so they pin in the tray. */
    favoriteOnCreate: Boolean = true,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Picker mode: 0 means single crop and 1 means bulk. It only drives which chip is highlighted.
    val mode = remember { mutableStateOf(0) }
    val sourceBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val multiFiles = remember { mutableStateOf<List<File>>(emptyList()) }
    val packName = remember { mutableStateOf("My stickers") }
    val emoji = remember { mutableStateOf("✨") }
    val markAnimated = remember { mutableStateOf(false) }
    val autoAnimatedHint = remember { mutableStateOf<String?>(null) }
    // Drag offsets in preview pixels. centerSquareCrop scales and clamps them when it cuts the
    // real bitmap.
    val cropOffsetX = remember { mutableFloatStateOf(0f) }
    val cropOffsetY = remember { mutableFloatStateOf(0f) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Holds "create" or "import" for the latest failure. The Retry button is offered only when the
    // value is "create".
    val lastFailKind = remember { mutableStateOf<String?>(null) }
    val busyLabel = remember { mutableStateOf<String?>(null) }

    // clearSelection — reset all import/crop state
    fun clearSelection() {
        // Clear is disabled while busy, and this early return also ignores the call while an
        // import or upload is in flight, so the state it works with is never cleared under it.
        if (busy.value) return
        sourceBitmap.value = null
        multiFiles.value = emptyList()
        markAnimated.value = false
        autoAnimatedHint.value = null
        cropOffsetX.floatValue = 0f
        cropOffsetY.floatValue = 0f
        error.value = null
        busyLabel.value = null
        lastFailKind.value = null
    }

    // createPack — multi or single crop upload, then optional favorite
    fun createPack() {
        // The busy check stops a double tap from starting two uploads. A blank name returns
        // silently because the button is already disabled in that case.
        if (busy.value || packName.value.isBlank()) return

        // Nothing is selected, so the error is shown without ever setting busy. lastFailKind stays
        // null, so no Retry appears.
        if (multiFiles.value.isEmpty() && sourceBitmap.value == null) {
            error.value = "No images selected"
            lastFailKind.value = null
            return
        }

        // The busy state is set before the coroutine starts, so the controls disable on the same
        // frame as the tap.
        busy.value = true
        busyLabel.value = "Creating pack…"
        error.value = null
        lastFailKind.value = null

        scope.launch {
            // Any exception goes to onFailure: repository errors, decode or IO errors, and the
            // "Pack create failed" error raised when the repository returns null.
            runCatching {
                // When both a bulk list and a bitmap are set, the bulk list is used. Each picker
                // clears the other selection, so normally only one of them is present.
                val pack = if (multiFiles.value.isNotEmpty()) {
                    packsRepo.createFromPhotos(
                        packName.value.trim(),
                        multiFiles.value,
                        emoji.value.trim().ifBlank { null },
                        markAnimated.value,
                    )
                } else {
                    // Turns a missing bitmap into an ordinary failure inside runCatching, before
                    // the non-null assertion below.
                    if (sourceBitmap.value == null) error("No images selected")
                    // Cropping copies pixels, so it runs on the IO dispatcher to keep the frame
                    // thread free.
                    val cropped = withContext(Dispatchers.IO) {
                        centerSquareCrop(sourceBitmap.value!!, cropOffsetX.floatValue, cropOffsetY.floatValue)
                    }
                    // The timestamp in the name keeps each export apart in the cache directory.
                    val out = File(
                        context.cacheDir,
                        "sticker_crop_${System.currentTimeMillis()}.webp",
                    )
                    withContext(Dispatchers.IO) {
                        // WEBP is deprecated from API 30 in favour of the lossy and lossless
                        // variants. Quality is 90.
                        @Suppress("DEPRECATION")
                        out.outputStream().use { cropped.compress(Bitmap.CompressFormat.WEBP, 90, it) }
                    }
                    packsRepo.createFromPhoto(
                        packName.value.trim(),
                        out,
                        emoji.value.trim().ifBlank { null },
                        markAnimated.value,
                    )
                }
                    ?: error("Pack create failed")
                // Favoriting only runs when it is enabled and the created pack has a non-blank
                // uuid.
                val uuid = pack.uuid
                if (favoriteOnCreate && !uuid.isNullOrBlank()) {
                    // The inner runCatching swallows a favorite failure, so the pack still counts
                    // as created and onCreated is called.
                    runCatching { packsRepo.setFavorite(uuid, true) }
                }
                pack
            }.onSuccess { created ->
                onCreated(created)
            }.onFailure { t ->
                error.value = ApiError.message(t).ifBlank { "Couldn't create pack." }
                // Marks this as a create failure, which lets the error row offer Retry while the
                // selection is still present.
                lastFailKind.value = "create"
            }
            // Runs after either branch, so the controls re-enable on success and on failure alike.
            busy.value = false
            busyLabel.value = null
        }
    }

    /** Detects animated formats by URI mime or filename extension. */
    fun detectAnimated(
        context: Context,
        files: List<File>,
        uris: List<Uri> = emptyList(),
    ): Boolean {
        // Only the content resolver's mime type is checked, and only for "gif". A null type
        // becomes an empty string, which counts as not animated.
        val fromUri = uris.any { uri ->
            val mime = context.contentResolver.getType(uri)?.lowercase().orEmpty()
            mime == "image/gif" || mime.contains("gif")
        }
        // The file names are checked only when no URI matched.
        return fromUri || files.any { looksAnimatedStickerFile(it) }
    }

    /** Single pick replaces — clears pending multi + resets crop. */
    val pickSingle = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The multi list is dropped before decoding. If decoding fails or the stream can't be
        // opened, sourceBitmap ends up null, nothing is selected and an error is shown.
        multiFiles.value = emptyList()
        // Resets the mode to single, because this callback also runs when the picker was opened by
        // other means.
        mode.value = 0
        scope.launch {
            // A null stream gives null through ?.use, and a thrown exception gives null through
            // getOrNull. Both end in the "Couldn't open image." branch.
            val decoded = withContext(Dispatchers.IO) {
                runCatching {
                    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                }.getOrNull()
            }
            // The decoded bitmap replaces any earlier one, even when it is null.
            sourceBitmap.value = decoded
            error.value = if (decoded == null) "Couldn't open image." else null
            lastFailKind.value = if (decoded == null) "import" else null
            // The offsets are reset so a new image starts with a centred crop frame.
            cropOffsetX.floatValue = 0f
            cropOffsetY.floatValue = 0f
            // Detection uses only the URI's mime type and still runs when decoding failed.
            val animated = detectAnimated(context, emptyList(), listOf(uri))
            markAnimated.value = animated
            autoAnimatedHint.value = if (animated) "Animated image detected" else null
        }
    }

    /** Multi pick replaces the single selection and copies the images for one bulk createFromPhotos call. */
    val pickMulti = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxItems = 30),
    ) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        // The single bitmap is dropped at once. The earlier bulk list stays visible until the new
        // import succeeds.
        sourceBitmap.value = null
        mode.value = 1

        // busy stays true during the copy, which disables both pickers and the Create button.
        busy.value = true
        busyLabel.value = "Importing images…"
        error.value = null
        lastFailKind.value = null

        scope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // Each file shares one timestamp, with the index added. For example, three
                    // picks give sticker_multi_T_0.ext, sticker_multi_T_1.ext and
                    // sticker_multi_T_2.ext.
                    uris.mapIndexed { index, uri ->
                        // Keep the original extension so animated formats can be recognised by name
                        val ext = context.contentResolver.getType(uri)
                            ?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
                            ?: "img"
                        // The extension comes from the mime type through MimeTypeMap, or "img"
                        // when it is unknown. looksAnimatedStickerFile depends on it.
                        val out = File(context.cacheDir, "sticker_multi_${System.currentTimeMillis()}_$index.$ext")
                        // If any stream cannot be opened, the error fails the whole batch and
                        // multiFiles keeps its previous value.
                        context.contentResolver.openInputStream(uri)?.use { input ->
                            out.outputStream().use { input.copyTo(it) }
                        } ?: error("Couldn't read image")
                        out
                    }
                }
            }.onSuccess { files ->
                multiFiles.value = files
                // Here detection uses only the copied file names, because the URIs are not passed
                // in.
                val animated = detectAnimated(context, files)
                markAnimated.value = animated
                autoAnimatedHint.value = if (animated) "Animated image detected" else null
            }.onFailure { t ->
                error.value = ApiError.message(t).ifBlank { "Couldn't import images." }
                lastFailKind.value = "import"
            }
            busy.value = false
            busyLabel.value = null
        }
    }

    // While busy, the content column is dimmed to 0.72 alpha on top of the disabled controls.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    if (sourceBitmap.value != null || multiFiles.value.isNotEmpty()) {
                        TextButton(onClick = { clearSelection() }, enabled = !busy.value) {
                            Text("Clear")
                        }
                    }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .padding(16.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .alpha(if (busy.value) 0.72f else 1f),
        ) {
            Text(
                "Import one cropped photo or up to 30 images. GIF/WebP can play as animated stickers. New packs are " +
                    "favorited so they pin in the tray.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(12.dp))

            val busyMessage = busyLabel.value
            // The progress row needs both busy and a label. createPack and pickMulti set both
            // together.
            if (busy.value && busyMessage != null) {
                Row(
                    modifier = Modifier.padding(bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    Text(
                        busyMessage,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // "No images yet" hint until something is picked
            if (sourceBitmap.value == null && multiFiles.value.isEmpty() && !busy.value) {
                // This hint is hidden while busy, so it does not flash during a bulk import.
                Text(
                    "No images yet. Pick a photo to crop, or import several images for a multi-sticker pack.",
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Mode chips open the matching picker
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The mode is set before the picker opens, so the chip stays highlighted even if
                // the user cancels the picker.
                FilterChip(
                    selected = mode.value == 0,
                    onClick = {
                        mode.value = 0
                        pickSingle.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                        )
                    },
                    label = { Text("Single crop") },
                    enabled = !busy.value,
                )
                // The bulk picker is capped at 30 items through maxItems on the launcher contract.
                FilterChip(
                    selected = mode.value == 1,
                    onClick = {
                        mode.value = 1
                        pickMulti.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                        )
                    },
                    label = { Text("Bulk (≤30)") },
                    enabled = !busy.value,
                )
            }

            Spacer(Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // This button works the same as the Single crop chip.
                Button(
                    onClick = {
                        mode.value = 0
                        pickSingle.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                        )
                    },
                    enabled = !busy.value,
                ) {
                    Text("Pick single")
                }
                // This button works the same as the Bulk chip.
                OutlinedButton(
                    onClick = {
                        mode.value = 1
                        pickMulti.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                        )
                    },
                    enabled = !busy.value,
                ) {
                    Text("Pick many")
                }
            }

            if (multiFiles.value.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                // The count reflects the files that were copied successfully, which equals the
                // number picked when the import succeeded.
                Text("${multiFiles.value.size} images selected", style = MaterialTheme.typography.labelLarge)
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Coil loads each cached file, cropped to fill an 88 dp square.
                    items(multiFiles.value) { file ->
                        AsyncImage(
                            model = file,
                            contentDescription = null,
                            modifier = Modifier
                                .size(88.dp)
                                .background(Color.Black, RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            }

            val bitmap = sourceBitmap.value
            if (bitmap != null) {
                Spacer(Modifier.height(12.dp))
                Text("Drag to adjust crop", style = MaterialTheme.typography.labelMedium)
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(280.dp)
                        .background(Color.Black, RoundedCornerShape(12.dp))
                        .pointerInput(bitmap) {
                            // Drags add up with no bounds in preview pixels. Clamping happens only
                            // in centerSquareCrop, so the outline can move further than the final
                            // crop.
                            detectDragGestures { _, dragAmount ->
                                cropOffsetX.floatValue += dragAmount.x
                                cropOffsetY.floatValue += dragAmount.y
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // ContentScale.Fit letterboxes the photo inside the 280 dp box.
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        // The frame side is 85% of the shorter box side. For example, a 1000×700
                        // px box gives sq = 595, and with no drag left = 202.5 and top = 52.5.
                        val sq = minOf(size.width, size.height) * 0.85f
                        val left = (size.width - sq) / 2f + cropOffsetX.floatValue
                        val top = (size.height - sq) / 2f + cropOffsetY.floatValue
                        // A translucent white veil is drawn over the whole preview.
                        drawRect(
                            color = Color(0x33FFFFFF),
                            topLeft = Offset.Zero,
                            size = size,
                        )
                        // The white outline marks the crop square, shifted by the current drag.
                        drawRect(
                            color = Color.White,
                            topLeft = Offset(left, top),
                            size = Size(sq, sq),
                            style = Stroke(width = 2.dp.toPx()),
                        )
                    }
                }
            }

            if (sourceBitmap.value != null || multiFiles.value.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                // createPack trims the name before upload, and a blank name disables Create.
                OutlinedTextField(
                    value = packName.value,
                    onValueChange = { packName.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pack name") },
                    singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                // A trimmed blank emoji is sent as null.
                OutlinedTextField(
                    value = emoji.value,
                    onValueChange = { emoji.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Sticker emoji") },
                    singleLine = true,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The user can override the automatic animated detection, and the chosen value
                    // is sent with the upload.
                    Checkbox(
                        checked = markAnimated.value,
                        onCheckedChange = { markAnimated.value = it },
                    )
                    Column {
                        Text("Mark as animated (WebP / GIF)")
                        autoAnimatedHint.value?.let { hint ->
                            Text(
                                hint,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                }

                if (favoriteOnCreate) {
                    Text(
                        "Will favorite this pack so it pins in your sticker tray.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                Spacer(Modifier.height(16.dp))
                // The enabled flag mirrors createPack's own guard: not busy and the name not
                // blank.
                Button(
                    onClick = { createPack() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value && packName.value.isNotBlank(),
                ) {
                    if (busy.value) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    } else {
                        // In bulk mode the button label shows how many files will be uploaded.
                        Text(if (multiFiles.value.isNotEmpty()) "Create ${multiFiles.value.size} stickers" else "Create pack")
                    }
                }
            }

            error.value?.let { msg ->
                Spacer(Modifier.height(8.dp))
                Text(msg, color = MaterialTheme.colorScheme.error)
                // retry / dismiss error row
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Retry reruns createPack with the current state, which may have been edited
                    // since the failure.
                    if (lastFailKind.value == "create" && (multiFiles.value.isNotEmpty() || sourceBitmap.value != null)) {
                        TextButton(
                            onClick = { createPack() },
                            enabled = !busy.value,
                        ) {
                            Text("Retry")
                        }
                    }
                    // Dismiss clears only the message. The selection and crop are kept.
                    TextButton(
                        onClick = {
                            error.value = null
                            lastFailKind.value = null
                        },
                        enabled = !busy.value,
                    ) {
                        Text("Dismiss")
                    }
                }
            }
        }
    }
}

/**
 * Name-based check. For example, "sticker_multi_T_0.gif" matches by extension, "a.gif.tmp" matches
 * through ".gif" and "animgif" matches through the suffix check.
 */
fun looksAnimatedStickerFile(file: File): Boolean {
    val name = file.name.lowercase()
    val ext = file.extension.lowercase()
    if (ext == "gif") return true
    return name.contains(".gif") || name.endsWith("gif")
}

/** Center square crop (optionally shifted by preview offsets) for the single-image path. */
internal fun centerSquareCrop(src: Bitmap, offsetX: Float, offsetY: Float): Bitmap {
    // x and y start at the centred offset of the largest square. For a 1200×800 bitmap the side is
    // 800, x = 200 and y = 0.
    var x = ((src.width - minOf(src.width, src.height)) / 2)
    var y = ((src.height - minOf(src.width, src.height)) / 2)
    // The drag offset is divided by 8 and clamped to ±margin. With offsetX = 400, shift = 50 and x
    // = 250. With offsetX = 4000, shift is clamped to 200 and x = 400.
    val shift = (offsetX / 8f).coerceIn(-(x).toFloat(), x.toFloat()).toInt()
    // When a side has no margin, as with y = 0 here, the range is 0..0 and drags along that axis
    // have no effect.
    val shiftY = (offsetY / 8f).coerceIn(-(y).toFloat(), y.toFloat()).toInt()
    x += shift
    y += shiftY
    // This final clamp keeps x + size within the width, as createBitmap requires.
    x = x.coerceIn(0, src.width - minOf(src.width, src.height))
    y = y.coerceIn(0, src.height - minOf(src.width, src.height))
    val size = minOf(src.width, src.height)
    // Returns a size×size bitmap cut from src at (x, y).
    return Bitmap.createBitmap(src, x, y, size, size)
}
