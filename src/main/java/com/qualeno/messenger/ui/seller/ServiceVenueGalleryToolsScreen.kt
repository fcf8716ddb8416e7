/*
 * Compose screen that lets a seller view and manage a profile media gallery of at most 12 URLs,
 * where position 0 is shown as the cover. On first composition it loads the business through
 * CommerceRepository, which sets the list, an explanatory note and whether the profile type
 * permits editing. Every later edit (cover, reorder, delete) builds a whole new list locally and
 * sends it to the server, and the list the server returns then replaces local state. Uploads go
 * through the photo or video picker and take the gallery from the upload response. The loading,
 * uploading and saving flags together form busy, which disables the controls while any request
 * runs.
 */
package com.qualeno.messenger.ui.seller

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.ui.common.SecondaryCtaPair
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.theme.GlIcons
import com.qualeno.messenger.ui.tools.ToolsBackIcon
import com.qualeno.messenger.ui.tools.ToolsIconButton
import com.qualeno.messenger.ui.tools.ToolsImages
import com.qualeno.messenger.ui.tools.ToolsMediaBadge
import com.qualeno.messenger.ui.tools.ToolsStorageEmpty
import com.qualeno.messenger.ui.tools.ToolsStorageInlineBusy
import com.qualeno.messenger.ui.tools.ToolsStorageLoading
import com.qualeno.messenger.ui.tools.ToolsTopAppBarTitle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Up to 12 profile gallery items in QualeNo seller storage.
 * First item = public cover.
 */
@Composable
fun ServiceVenueGalleryToolsScreen(
    commerce: CommerceRepository,
    onBack: () -> Unit,
    onOpenMyShop: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Ordered media URLs with blanks removed; index 0 is the cover, and every edit function
    // indexes into this list.
    var gallery by remember { mutableStateOf<List<String>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Non-null when the shop cannot be edited or could not be loaded; it also switches the
    // empty-state text and shows the unlock hint.
    var softGate by remember { mutableStateOf<String?>(null) }
    var honesty by remember { mutableStateOf<String?>(null) }
    // Starts false, so nothing is editable until refresh confirms the profile type; every mutating
    // function and most controls check it.
    var canUpload by remember { mutableStateOf(false) }
    var uploading by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    // Position of the tile whose edit toolbar is shown; refresh clears it and so does each
    // successful save, since positions shift when the list changes.
    var selectedIndex by remember { mutableStateOf<Int?>(null) }

    // Reloads everything from the server in a new coroutine; it is called once at startup, from
    // the top-bar icon, from the Retry button and from the snackbar Retry action.
    fun refresh() {
        scope.launch {
            // Clearing the selection before the reload stops the toolbar from acting on an index
            // of the old list.
            loading = true
            error = null
            softGate = null
            selectedIndex = null
            runCatching {
                // The repository call runs on the IO dispatcher, and state is written back on the
                // composition scope after withContext returns.
                withContext(Dispatchers.IO) { commerce.myBusiness() }
            }.onSuccess { b ->
                gallery = (b?.gallery ?: emptyList()).filter { it.isNotBlank() }
                // The gallery-specific note wins over the venue note, and the literal is used only
                // when both are null or the business itself is null.
                honesty = b?.galleryHonesty
                    ?: b?.venueHonesty
                    ?: "Shop gallery on QualeNo — not Fresha CDN / Google Drive / phone folders."
                // Trimming and lowercasing make the check tolerant: " Freelancer " becomes
                // "freelancer" and passes, while a null type becomes "" and fails.
                val type = b?.profileType?.trim()?.lowercase().orEmpty()
                canUpload = type == "freelancer" || type == "company"
                // A missing business and a non-seller type get different gate messages; only an
                // eligible type leaves the gate null.
                softGate = when {
                    b == null -> "Shop gallery — seller only. Open My Shop to create a freelancer or company profile. Not Fresha / Google Drive / phone gallery."
                    !canUpload -> "Shop gallery — seller only (freelancer or company). Open My Shop to switch or set up. Not Fresha / Google Drive."
                    else -> null
                }
            }.onFailure { e ->
                canUpload = false
                // A failed load locks editing and sets the gate, so the Open My Shop and Retry
                // pair stays the way forward.
                softGate = "Shop gallery unavailable — soft-fail. Open My Shop or Retry. Seller gallery only · not Fresha / Google Drive / phone folders."
                val msg = ApiError.message(e) ?: e.message ?: "Server error. Pull to refresh or try again."
                error = msg
                // showSnackbar suspends until the snackbar is dismissed or its action is tapped,
                // so loading stays true while it is on screen; tapping Retry launches a fresh
                // refresh.
                val r = snackbar.showSnackbar(msg, actionLabel = "Retry", withDismissAction = true)
                if (r == SnackbarResult.ActionPerformed) refresh()
            }
            // Runs whether the load succeeded or failed, after any snackbar wait.
            loading = false
        }
    }

    // Sends the complete replacement list; the edit helpers only compute the list, and this
    // function owns the request and the state update.
    fun persistGallery(next: List<String>, successLabel: String) {
        // Dropping the call while a save is in flight keeps two list writes from racing; a gated
        // seller cannot save at all.
        if (!canUpload || saving) return
        scope.launch {
            saving = true
            error = null
            runCatching {
                withContext(Dispatchers.IO) { commerce.updateServiceGallery(next) }
            }.onSuccess { out ->
                // An empty server list falls back to the list that was sent.
                gallery = out.gallery.orEmpty().ifEmpty { next }.filter { it.isNotBlank() }
                // Keeps the previous note when the response carries none.
                honesty = out.honesty ?: honesty
                selectedIndex = null
                // With no action label, the call suspends until the short snackbar times out, so
                // saving, and with it busy, stays true and the edit controls stay disabled until
                // then.
                snackbar.showSnackbar(out.message ?: successLabel, null, false)
            }.onFailure { e ->
                error = ApiError.message(e) ?: e.message ?: "Could not update gallery"
                snackbar.showSnackbar(error ?: "Update soft-fail", null, false)
            }
            saving = false
        }
    }

    // Moves one item to the front and keeps the others in order; for example, [a, b, c] with index
    // 2 becomes [c, a, b]. Index 0 is already the cover and is ignored.
    fun setAsCover(index: Int) {
        if (index <= 0 || index >= gallery.size) return
        val cover = listOf(gallery[index])
        val rest = gallery.filterIndexed { i, _ -> i != index }
        persistGallery(cover + rest, "Cover updated — first photo shows on public profile")
    }

    // Swaps an item with its neighbour by removing it and reinserting it at the target; for
    // example, [a, b, c] with index 0 and delta 1 becomes [b, a, c]. Moves that would leave the
    // list bounds are ignored.
    fun moveItem(index: Int, delta: Int) {
        val to = index + delta
        if (index !in gallery.indices || to !in gallery.indices) return
        val list = gallery.toMutableList()
        val item = list.removeAt(index)
        list.add(to, item)
        // The selection follows the moved tile right away; a successful save then clears it
        // through persistGallery.
        selectedIndex = to
        persistGallery(list, "Gallery order saved")
    }

    // Deleting index 0 makes the next item the new cover, because the cover is simply the first
    // position.
    fun deleteItem(index: Int) {
        if (index !in gallery.indices) return
        val rest = gallery.filterIndexed { i, _ -> i != index }
        persistGallery(rest, "Removed from Photo gallery")
    }

    // Uploads one picked item; the server adds it and returns the updated gallery, so this
    // function never inserts locally.
    fun uploadGalleryItem(uri: Uri, mediaHint: String) {
        if (!canUpload) return
        // The 12-item cap is also checked here, not only through the disabled buttons, so a pick
        // that arrives when the gallery is full shows a snackbar and skips the upload.
        if (gallery.size >= 12) {
            scope.launch { showGalleryFullSnackbar(snackbar) }
            return
        }
        scope.launch {
            uploading = true
            error = null
            runCatching {
                withContext(Dispatchers.IO) { commerce.uploadServiceVenueGalleryMedia(context, uri) }
            }.onSuccess { out ->
                gallery = (out.gallery ?: gallery).filter { it.isNotBlank() }
                honesty = out.honesty ?: honesty
                snackbar.showSnackbar(
                    out.message ?: "$mediaHint uploaded to QualeNo (max 12)",
                    null,
                    false,
                )
            }.onFailure { e ->
                error = ApiError.message(e) ?: e.message ?: "Upload soft-fail"
                snackbar.showSnackbar(error ?: "Upload soft-fail", null, false)
            }
            uploading = false
        }
    }

    // Both launchers use the same contract, and the launch request chooses the media filter; the
    // callbacks check canUpload again because it may have changed while the picker was open, and a
    // cancelled pick returns null.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null && canUpload) uploadGalleryItem(uri, "Photo")
    }
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null && canUpload) uploadGalleryItem(uri, "Video")
    }

    // The Unit key makes the first load run once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { refresh() }

    // Any request in flight marks the screen busy; every action button and tile selection checks
    // this.
    val busy = loading || uploading || saving
    // Uses the same limit of 12 as uploadGalleryItem and the counter text below.
    val atCap = gallery.size >= 12

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ToolsTopAppBarTitle("Photo & Video") },
                navigationIcon = { ToolsBackIcon(onBack) },
                actions = {
                    ToolsIconButton(
                        GlIcons.Refresh,
                        onClick = { refresh() },
                        enabled = !busy && canUpload,
                        contentDescription = "Refresh gallery",
                    )
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
        ) {
            // Info banner; the server-provided note appears under the fixed line once refresh has
            // set it.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f),
            ) {
                Column(Modifier.padding(14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(GlIcons.Photo, null, tint = GlColors.info, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp))
                        Text(
                            "Max 12 images · Cover = first · Shop gallery only",
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    honesty?.let {
                        Spacer(Modifier.height(6.dp))
                        Text(it, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // The gate message appears only when loading failed or the profile cannot edit.
            softGate?.let {
                ToolsStorageEmpty(message = it, actionLabel = null, onAction = null)
            }
            // Retry is always offered, while Open My Shop appears only when the caller passed a
            // navigation callback; the top-bar refresh, by contrast, is disabled when editing is
            // locked.
            SecondaryCtaPair(
                secondaryLabel = "Retry",
                onSecondary = { refresh() },
                primaryLabel = "Open My Shop",
                onPrimary = { onOpenMyShop?.invoke() },
                modifier = Modifier.padding(bottom = 8.dp),
                showPrimary = onOpenMyShop != null,
            )
            // This hint needs both a gate and no upload rights, which rules out any state before
            // the first load finishes.
            if (!canUpload && softGate != null) {
                Text(
                    "Photo & Video unlock after a freelancer or company shop is ready.",
                    modifier = Modifier.padding(bottom = 8.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both upload buttons share one enable rule and switch to the same label during
                // any upload, whichever picker started it.
                OutlinedButton(
                    onClick = {
                        photoPicker.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                        )
                    },
                    enabled = canUpload && !busy && !atCap,
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    shape = RoundedCornerShape(24.dp),
                ) { Text(if (uploading) "Uploading…" else "Upload photo") }
                OutlinedButton(
                    onClick = {
                        videoPicker.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly),
                        )
                    },
                    enabled = canUpload && !busy && !atCap,
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    shape = RoundedCornerShape(24.dp),
                ) { Text(if (uploading) "Uploading…" else "Upload video") }
            }
            // The full-gallery warning is shown only to sellers who could otherwise upload.
            if (atCap && canUpload) {
                Text(
                    "Gallery full (12/12) — delete a tile to add more.",
                    modifier = Modifier.padding(top = 8.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = GlColors.warning,
                )
            }
            // Upload text takes precedence if both flags are somehow true.
            if (uploading || saving) {
                ToolsStorageInlineBusy(
                    if (uploading) "Uploading to QualeNo gallery…" else "Saving gallery…",
                )
            }
            // The index is checked again because a refresh or upload can shrink the list while a
            // selection remains; labels are 1-based, so index 0 shows as #1.
            selectedIndex?.let { sel ->
                if (sel in gallery.indices && canUpload) {
                    Spacer(Modifier.height(12.dp))
                    Text("Selected #${sel + 1}", style = MaterialTheme.typography.labelLarge)
                    Row(
                        Modifier.fillMaxWidth().padding(top = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        OutlinedButton(
                            onClick = { setAsCover(sel) },
                            enabled = !busy && sel > 0,
                            modifier = Modifier.weight(1f),
                        ) { Text("Set as cover") }
                        IconButton(
                            onClick = { moveItem(sel, -1) },
                            enabled = !busy && sel > 0,
                        ) { Text("◀") }
                        IconButton(
                            onClick = { moveItem(sel, 1) },
                            enabled = !busy && sel < gallery.lastIndex,
                        ) { Text("▶") }
                        IconButton(
                            onClick = { deleteItem(sel) },
                            enabled = !busy,
                        ) { Icon(GlIcons.X, "Delete", tint = GlColors.error) }
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            Text(
                "Profile gallery (${gallery.size}/12)",
                style = MaterialTheme.typography.labelLarge,
            )
            // A spinner replaces the grid only on an empty first load; reloads with existing items
            // keep the grid visible.
            when {
                loading && gallery.isEmpty() -> {
                    ToolsStorageLoading(label = "Loading Photo gallery…")
                }
                gallery.isEmpty() -> {
                    ToolsStorageEmpty(
                        message = if (softGate != null) {
                            "No shop gallery yet — set up freelancer/company in My Shop first."
                        } else {
                            "Add Photo or Video — first item becomes the public cover."
                        },
                    )
                }
                else -> {
                    // Fixed three-column grid; it fills the remaining height, so only the grid
                    // scrolls and the controls above stay in place.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(top = 10.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        itemsIndexed(gallery) { i, raw ->
                            val absolute = ToolsImages.absoluteImageUrl(raw)
                            // Clicks are ignored rather than the card being disabled, so tiles
                            // keep their normal look while busy or gated; a second click on the
                            // selected tile deselects it.
                            val toggle = !busy && canUpload
                            Card(
                                onClick = {
                                    if (toggle) selectedIndex = if (selectedIndex == i) null else i
                                },
                                shape = RoundedCornerShape(12.dp),
                                border = if (selectedIndex == i) {
                                    BorderStroke(2.dp, GlColors.gold)
                                } else {
                                    null
                                },
                            ) {
                                Box(Modifier.aspectRatio(1f)) {
                                    // Tiles whose resolved URL is null or blank skip image loading
                                    // and show a numbered placeholder instead.
                                    if (!absolute.isNullOrBlank()) {
                                        SubcomposeAsyncImage(
                                            model = ImageRequest.Builder(LocalContext.current)
                                                .data(Uri.parse(absolute))
                                                .crossfade(true)
                                                .build(),
                                            contentDescription = "Gallery $i",
                                            modifier = Modifier.fillMaxSize(),
                                            contentScale = ContentScale.Crop,
                                            loading = {
                                                Box(
                                                    Modifier
                                                        .fillMaxSize()
                                                        .background(MaterialTheme.colorScheme.surfaceVariant),
                                                )
                                            },
                                            error = {
                                                val vid = isGalleryVideo(absolute)
                                                Box(
                                                    Modifier
                                                        .fillMaxSize()
                                                        .background(MaterialTheme.colorScheme.surfaceVariant),
                                                    contentAlignment = Alignment.Center,
                                                ) {
                                                    // A URL that fails to load as an image shows a video
                                                    // icon when isGalleryVideo matches it, and a
                                                    // broken-image icon otherwise.
                                                    Icon(
                                                        if (vid) GlIcons.Video else GlIcons.ImageOff,
                                                        null,
                                                        modifier = Modifier.size(28.dp),
                                                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                                    )
                                                }
                                            },
                                        )
                                    } else {
                                        // Placeholder numbering is 1-based, matching the selection
                                        // label.
                                        Box(
                                            Modifier
                                                .fillMaxSize()
                                                .background(MaterialTheme.colorScheme.surfaceVariant),
                                            contentAlignment = Alignment.Center,
                                        ) {
                                            Text("#${i + 1}", style = MaterialTheme.typography.labelMedium)
                                        }
                                    }
                                    // The badge is drawn after the image inside the Box, so it
                                    // sits on top; it always marks position 0, the cover.
                                    if (i == 0) ToolsMediaBadge("Cover")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Case-insensitive substring test anywhere in the URL, not an extension check: "clip.MOV" matches,
 * and so does "/videos/a.jpg" because it contains "/video".
 */
internal fun isGalleryVideo(absolute: String): Boolean =
    absolute.contains(".mp4", true) ||
        absolute.contains(".mov", true) ||
        absolute.contains(".webm", true) ||
        absolute.contains("/video", true)

/**
 * File-private extension properties give GlColors the role names used on this screen; each
 * resolves to an existing GlColors member through the extension receiver.
 */
private val GlColors.info: Color get() = HubAccent

private val GlColors.warning: Color get() = Warning

private val GlColors.error: Color get() = Danger

/**
 * Used only for the selected-tile border, and unlike the others it is a literal rather than a
 * GlColors member.
 */
private val GlColors.gold: Color get() = Color(0xFFD4A017)
