/*
 * Hosts the TV box around one remembered ExoPlayer, with a single nav state switching between the
 * hub, a title's detail and settings. TvBoxScreen owns all the state; the pick classes and tab
 * composables write into it. tvPlayTarget turns what is playing into a target, and a
 * LaunchedEffect hands that target to startPlayback. TvPlayerListener reports the player's state
 * back and adds a failed stream's key to the failed list, which makes tvPlayTarget choose the
 * channel's canvas board on the next composition. The track sheet reads and overrides the player's
 * track selection directly.
 */
package com.qualeno.messenger.ui.tvbox

import android.net.Uri
import android.view.SurfaceView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import com.qualeno.messenger.data.TvBoxPrefs
import com.qualeno.messenger.data.TvDownloadRow
import com.qualeno.messenger.ui.theme.GlColors
import java.io.File

/** The screens' dark backdrop (the canvas board's last gradient stop). */
internal val TvBoxBackdrop = Color(0xFF0A1520)

/**
 * TV box: a player on top (live channel, movie or cartoon, or a channel's canvas board), the hub's
 * tabs (Home, Live, Movies, Cartoons, For You) below; a movie opens its detail, the gear the settings.
 */
@Composable
fun TvBoxScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Built once for the screen and shared with the detail, settings and For You screens.
    val prefs = remember { TvBoxPrefs(context) }
    val nav = remember { mutableStateOf<TvNav>(TvNav.Main) }
    val tab = remember { mutableStateOf(TvHubTab.Home) }
    // Null means nothing is playing, and then no player panel is drawn.
    val now = remember { mutableStateOf<TvNowPlaying?>(null) }
    // When true, the player panel grows and the tabs below it are hidden.
    val big = remember { mutableStateOf(false) }
    // TvTrackSheet treats the value "captions" as the text-track sheet and any other value as the
    // quality sheet; null keeps the sheet closed.
    val sheet = remember { mutableStateOf<String?>(null) }
    // The Movies and Cartoons tabs share this one query, so a search typed in one still filters
    // the other.
    val query = remember { mutableStateOf("") }
    val muted = remember { mutableStateOf(false) }
    // Null lists every shelf on the Live tab; a category lists only its own shelf.
    val chip = remember { mutableStateOf<TvCategory?>(null) }
    // Bumped when My list or the downloads change, so the For You tab reads them again.
    val libraryTick = remember { mutableIntStateOf(0) }
    val playback = remember { mutableStateOf(TvPlaybackUi.Idle) }
    // Streams that failed to play (their fail keys): such a channel shows its canvas board instead.
    val failed = remember { mutableStateListOf<String>() }
    // Fail key of the stream now loaded, which the listener reads when an error arrives; it is
    // null for the board or an offline file, so their errors are never added to failed.
    val failKey = remember { mutableStateOf<String?>(null) }
    // One player lives as long as the screen stays in composition; it is released only by the
    // effect below.
    val player = remember { ExoPlayer.Builder(context).build() }
    // Keyed on the remembered player, so the listener is added once; on leaving composition it is
    // removed before the player is released.
    DisposableEffect(player) {
        val listener = TvPlayerListener(playback, failKey, failed)
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }
    val playing = now.value
    // Recomputed on every composition, so a new entry in failed turns a failing channel's target
    // into the board without any change to now.
    val target = playing?.let { tvPlayTarget(it, failed) }
    // Reruns whenever the playing item or its target changes. For example, when a channel's stream
    // errors, its code enters failed, target becomes Canvas, and this effect runs again to stop
    // and clear the player.
    LaunchedEffect(playing, target) { startPlayback(player, playing, target, playback, failKey, failed) }
    // Remembered so every screen gets the same lambda; each call bumps the tick that the For You
    // tab keys its reads on.
    val onLibraryChanged = remember { { libraryTick.intValue += 1 } }

    // Enabled only away from Main, so on the hub the back press is left to other handlers; on any
    // other screen it returns to Main.
    BackHandler(enabled = nav.value != TvNav.Main) { nav.value = TvNav.Main }

    when (val n = nav.value) {
        is TvNav.Detail -> {
            val item = TvMoviesCatalog.byId(n.id)
            // An id the catalog does not know makes this branch draw nothing, though back still
            // leads to Main.
            if (item != null) {
                // Playing from the detail sets what plays and returns to Main in the same click,
                // and the panel there picks it up.
                TvMovieDetailScreen(
                    item = item,
                    prefs = prefs,
                    onBack = { nav.value = TvNav.Main },
                    onPlay = { vod, localPath ->
                        now.value = TvNowPlaying.Vod(vod, localPath)
                        nav.value = TvNav.Main
                    },
                    onLibraryChanged = onLibraryChanged,
                )
            }
        }
        TvNav.Settings -> TvBoxSettingsScreen(prefs = prefs, onBack = { nav.value = TvNav.Main }, onLibraryChanged = onLibraryChanged)
        TvNav.Main -> Scaffold(
            containerColor = TvBoxBackdrop,
            topBar = {
                TopAppBar(
                    title = { Text("TV Box") },
                    navigationIcon = { TvBoxScreenBackButton(onBack).invoke() },
                    actions = { TvBoxSettingsAction(nav).invoke(this) },
                )
            },
        ) { padding ->
            Column(Modifier.fillMaxSize().padding(padding)) {
                // target is non-null whenever playing is; checking both lets both be used as
                // non-null.
                if (playing != null && target != null) {
                    TvPlayerPanel(playing, target, player, playback.value, now, big, muted, sheet)
                }
                // In full-size mode the tabs are dropped so the panel has the room.
                if (!big.value) {
                    ScrollableTabRow(selectedTabIndex = tab.value.ordinal, containerColor = TvBoxBackdrop, contentColor = Color.White, edgePadding = 8.dp) {
                        // Remembered without a key, so it holds the same tab state for the life of
                        // the screen.
                        val onTab = remember { TvBoxTabSelected(tab) }
                        TvHubTab.entries.forEach { t ->
                            Tab(selected = tab.value == t, onClick = { onTab(t) }, text = { Text(t.title) })
                        }
                    }
                    // Only a playing channel has a code; for a title, or when nothing plays, it is
                    // null and no channel card is outlined.
                    val currentCode = (playing as? TvNowPlaying.Channel)?.channel?.code
                    when (tab.value) {
                        TvHubTab.Home -> TvHomeTab(currentCode, remember { TvBoxHomeChannelPick(now) }, remember { TvBoxHomeDetailPick(nav) })
                        TvHubTab.Live -> TvLiveTab(chip, currentCode, remember { TvBoxLiveChannelPick(now) })
                        TvHubTab.Movies -> TvVodTab(query, TvVodKind.Movie, remember { TvBoxMoviesDetailPick(nav) })
                        TvHubTab.Cartoons -> TvVodTab(query, TvVodKind.Cartoon, remember { TvBoxCartoonsDetailPick(nav) })
                        TvHubTab.ForYou -> TvForYouTab(prefs, libraryTick, remember { TvBoxForYouDetailPick(nav) }, remember { TvBoxDownloadRowPlay(now, big) })
                    }
                }
            }
            // Drawn outside the column, so the sheet covers whichever tab is showing.
            sheet.value?.let { TvTrackSheet(it, player, sheet) }
        }
    }
}

/** What the player shows for [now]: a stream, the downloaded file, or the channel's board. */
private fun tvPlayTarget(now: TvNowPlaying, failed: List<String>): TvPlayTarget = when (now) {
    is TvNowPlaying.Channel -> {
        val ch = now.channel
        // A live URL wins over a VOD URL; a channel with only a VOD URL loops it.
        val url = ch.liveUrl ?: ch.vodUrl
        // A channel with no URL at all, or whose code is in failed, shows the board; otherwise its
        // code becomes the fail key. A title with a local path plays offline with no fail key;
        // without one it streams once, keyed by its id.
        if (url == null || ch.code in failed) TvPlayTarget.Canvas
        else TvPlayTarget.Stream(url, looping = ch.liveUrl == null, failKey = ch.code)
    }
    is TvNowPlaying.Vod ->
        if (now.localPath != null) TvPlayTarget.Offline
        else TvPlayTarget.Stream(now.item.vodUrl, looping = false, failKey = now.item.id)
}

/** Hands the target to the player; a stream the player cannot take is marked failed. */
private fun startPlayback(
    player: ExoPlayer,
    now: TvNowPlaying?,
    target: TvPlayTarget?,
    playback: MutableState<TvPlaybackUi>,
    failKey: MutableState<String?>,
    failed: SnapshotStateList<String>,
) {
    // Only a stream or an offline title has something to load: a stream gives its URL, offline
    // gives a file URI built from the title's local path, and the board or null gives no URI.
    val uri = when (target) {
        is TvPlayTarget.Stream -> target.url
        TvPlayTarget.Offline -> (now as? TvNowPlaying.Vod)?.localPath?.let { Uri.fromFile(File(it)).toString() }
        else -> null
    }
    // Set before the early return, so the listener always holds the current target's key, or null
    // when the target is not a stream.
    failKey.value = (target as? TvPlayTarget.Stream)?.failKey
    // Stopping and clearing keeps the previous stream from playing on behind the board.
    if (uri == null) {
        player.stop()
        player.clearMediaItems()
        playback.value = TvPlaybackUi.Idle
        return
    }
    // Loading is shown before the player itself reports buffering.
    playback.value = TvPlaybackUi.Loading
    // Only exceptions thrown while the item is being set up land here; errors during playback
    // arrive later through onPlayerError.
    runCatching {
        player.setMediaItem(MediaItem.fromUri(uri))
        // Only a looping stream repeats its single item; every other target plays once.
        player.repeatMode = if ((target as? TvPlayTarget.Stream)?.looping == true) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        player.prepare()
        player.playWhenReady = true
    }.onFailure {
        playback.value = TvPlaybackUi.Error
        // A key is added once at most; repeating it would not change the target.
        failKey.value?.let { key -> if (key !in failed) failed += key }
    }
}

/** The player's state as the screen shows it; a failed stream's key is remembered. */
private class TvPlayerListener(
    private val playback: MutableState<TvPlaybackUi>,
    private val failKey: MutableState<String?>,
    private val failed: SnapshotStateList<String>,
) : Player.Listener {
    /**
     * Maps the player's four playback states onto what the screen shows.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> playback.value = TvPlaybackUi.Loading
            Player.STATE_READY -> playback.value = TvPlaybackUi.Playing
            // The player goes idle after an error, so keeping Error here keeps the failure on
            // screen.
            Player.STATE_IDLE, Player.STATE_ENDED ->
                if (playback.value != TvPlaybackUi.Error) playback.value = TvPlaybackUi.Idle
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        playback.value = TvPlaybackUi.Error
        // Records the key the same way startPlayback does; for a channel this sends tvPlayTarget
        // to the board.
        failKey.value?.let { key -> if (key !in failed) failed += key }
    }
}

/** The channel after or before the playing one in its row (wrapping); anything else stays. */
internal fun neighborPlaying(now: TvNowPlaying?, offset: Int): TvNowPlaying? {
    // A title, or nothing playing, is returned unchanged.
    val current = (now as? TvNowPlaying.Channel)?.channel ?: return now
    val row = TvCatalog.neighbors(current)
    if (row.isEmpty()) return now
    val i = row.indexOfFirst { it.code == current.code }
    // mod keeps negative offsets in range: in a row of 5, index 0 with offset -1 gives 4, and
    // index 4 with +1 gives 0. A channel missing from its row moves to the row's first.
    val next = if (i < 0) row.first() else row[(i + offset).mod(row.size)]
    return TvNowPlaying.Channel(next)
}

/**
 * Draws the board or a video surface, a loading spinner, the title with its honesty line, and a
 * control row whose buttons write into now, big, muted and sheet.
 */
@Composable
private fun TvPlayerPanel(
    playing: TvNowPlaying,
    target: TvPlayTarget,
    player: ExoPlayer,
    playback: TvPlaybackUi,
    now: MutableState<TvNowPlaying?>,
    big: MutableState<Boolean>,
    muted: MutableState<Boolean>,
    sheet: MutableState<String?>,
) {
    val title = when (playing) {
        is TvNowPlaying.Channel -> playing.channel.name
        is TvNowPlaying.Vod -> playing.item.title
    }
    val honesty = when (playing) {
        is TvNowPlaying.Channel -> playing.channel.honesty
        is TvNowPlaying.Vod -> playing.item.honesty
    }
    Column(Modifier.fillMaxWidth()) {
        // The panel is 360 dp tall in full-size mode and 200 dp otherwise.
        Box(Modifier.fillMaxWidth().height(if (big.value) 360.dp else 200.dp).background(Color.Black)) {
            // The board appears only for a channel; a title's target is never Canvas.
            if (target == TvPlayTarget.Canvas && playing is TvNowPlaying.Channel) {
                TvCanvasBoard(playing.channel)
            } else {
                // The surface is handed to the player in update, which runs again on
                // recomposition, so the player stays bound to the current view.
                AndroidView(
                    factory = { SurfaceView(it) },
                    update = { player.setVideoSurfaceView(it) },
                    modifier = Modifier.fillMaxSize(),
                )
            }
            if (playback == TvPlaybackUi.Loading) {
                CircularProgressIndicator(Modifier.padding(12.dp), color = Color.White)
            }
        }
        Column(Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) {
            Text(title, color = Color.White, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(honesty, color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.labelSmall)
            if (target == TvPlayTarget.Offline) {
                Text("Offline", color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.labelSmall)
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Previous and next appear only while a channel plays.
            if (playing is TvNowPlaying.Channel) {
                IconButton(onClick = remember { TvBoxPreviousChannel(now) }) {
                    Icon(Icons.Filled.SkipPrevious, contentDescription = "Previous channel", tint = Color.White)
                }
                IconButton(onClick = remember { TvBoxNextChannel(now) }) {
                    Icon(Icons.Filled.SkipNext, contentDescription = "Next channel", tint = Color.White)
                }
            }
            // Keyed on the player, so the handler keeps the player in use.
            IconButton(onClick = remember(player) { TvBoxToggleMute(player, muted) }) {
                Icon(
                    if (muted.value) Icons.AutoMirrored.Filled.VolumeOff else Icons.AutoMirrored.Filled.VolumeUp,
                    contentDescription = if (muted.value) "Unmute" else "Mute",
                    tint = Color.White,
                )
            }
            IconButton(onClick = remember { TvBoxOpenCaptionsSheet(sheet) }) {
                Icon(Icons.Filled.ClosedCaption, contentDescription = "Captions", tint = Color.White)
            }
            IconButton(onClick = remember { TvBoxOpenQualitySheet(sheet) }) {
                Icon(Icons.Filled.HighQuality, contentDescription = "Quality", tint = Color.White)
            }
            IconButton(onClick = remember { TvBoxToggleBigClick(big) }) {
                Icon(
                    if (big.value) Icons.Filled.FullscreenExit else Icons.Filled.Fullscreen,
                    contentDescription = if (big.value) "Exit full screen" else "Full screen",
                    tint = Color.White,
                )
            }
        }
    }
}

/** Captions or quality: the player's text or video tracks, with Off / Auto. */
@Composable
private fun TvTrackSheet(kind: String, player: ExoPlayer, sheet: MutableState<String?>) {
    val type = if (kind == "captions") C.TRACK_TYPE_TEXT else C.TRACK_TYPE_VIDEO
    // Options are read once per kind, from the tracks the player has when the sheet opens; tracks
    // that load later are not listed.
    val options = remember(kind) { tvTrackOptions(player, type) }
    val close = remember { TvBoxCloseSheet(sheet) }
    ModalBottomSheet(onDismissRequest = remember { TvBoxDismissSheet(sheet) }) {
        Column(Modifier.padding(16.dp)) {
            Text(if (kind == "captions") "Captions" else "Quality", fontWeight = FontWeight.SemiBold)
            // Passing null turns captions off by disabling text tracks; for quality it clears
            // video overrides so the player chooses again.
            TextButton(onClick = { applyTrack(player, type, null); close() }) {
                Text(if (kind == "captions") "Off" else "Auto")
            }
            options.forEach { option ->
                TextButton(onClick = { applyTrack(player, type, option); close() }) { Text(option.label) }
            }
        }
    }
}

/**
 * Lists each supported track of the type across all groups, keeping the group's index among all
 * groups, not just the matching ones, so applyTrack can find it in currentTracks.groups.
 */
private fun tvTrackOptions(player: ExoPlayer, type: Int): List<TvTrackOption> =
    player.currentTracks.groups.withIndex().filter { it.value.type == type }.flatMap { (groupIndex, group) ->
        (0 until group.length).filter { group.isTrackSupported(it) }.map { trackIndex ->
            val format = group.getTrackFormat(trackIndex)
            // A video track 720 pixels high reads "720p"; other tracks use their label, then their
            // language, then a 1-based number, so index 1 reads "Track 2".
            val label = if (type == C.TRACK_TYPE_VIDEO && format.height > 0) "${format.height}p"
            else format.label ?: format.language ?: "Track ${trackIndex + 1}"
            TvTrackOption(groupIndex, trackIndex, label)
        }
    }

private fun applyTrack(player: ExoPlayer, type: Int, option: TvTrackOption?) {
    // Starts from the current parameters, so other track types keep their settings.
    val params = player.trackSelectionParameters.buildUpon()
    if (option == null) {
        if (type == C.TRACK_TYPE_TEXT) params.setTrackTypeDisabled(type, true) else params.clearOverridesOfType(type)
    } else {
        // If the stored group index no longer exists, nothing is applied.
        val group = player.currentTracks.groups.getOrNull(option.groupIndex) ?: return
        // Re-enables the type first, so a caption picked after Off is not still disabled.
        params.setTrackTypeDisabled(type, false)
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, option.trackIndex))
    }
    player.trackSelectionParameters = params.build()
}

/** Home: the featured channels, then the movies and cartoons shelves. */
@Composable
private fun TvHomeTab(currentCode: String?, onChannel: (TvChannel) -> Unit, onOpenVod: (TvVodItem) -> Unit) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp)) {
        item { TvShelfTitle(TvCategory.Featured.title) }
        // The featured row gets currentCode, so the playing channel is outlined.
        item { LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), content = ChannelRowContent(TvCatalog.row(TvCategory.Featured), currentCode, onChannel)) }
        item { TvShelfTitle("Movies") }
        item { TvVodRow(TvMoviesCatalog.movies, onOpenVod) }
        item { TvShelfTitle("Cartoons") }
        item { TvVodRow(TvMoviesCatalog.cartoons, onOpenVod) }
    }
}

/** Live: the category chips, then a row of channels per shelf (only the chosen category's once one is picked). */
@Composable
private fun TvLiveTab(chip: MutableState<TvCategory?>, currentCode: String?, onChannel: (TvChannel) -> Unit) {
    // With a chip picked, only that category is listed; otherwise TvCatalog.shelfOrder sets the
    // shelves and their order.
    val categories = chip.value?.let { listOf(it) } ?: TvCatalog.shelfOrder
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp)) {
        // The chips come first in the list, above every shelf.
        item { TvLiveTabChipsItem(chip).invoke(this) }
        items(categories.size, LiveTabKeyAt(TvCategorySlug, categories), LiveTabContentTypeAt(LiveTabNullKey, categories)) { index ->
            val category = categories[index]
            TvShelfTitle(category.title)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), content = ChannelRowContent(TvCatalog.row(category), currentCode, onChannel))
        }
    }
}

/** Movies or cartoons: search, then the matching titles of that kind. */
@Composable
private fun TvVodTab(query: MutableState<String>, kind: TvVodKind, onOpenVod: (TvVodItem) -> Unit) {
    // The search covers the whole catalog and then keeps only this tab's kind; it runs again on
    // every composition.
    val found = TvMoviesCatalog.search(query.value).filter { it.kind == kind }
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        OutlinedTextField(
            value = query.value,
            onValueChange = remember { TvBoxQueryChanged(query) },
            label = { Text("Search") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        LazyVerticalGrid(
            columns = GridCells.Adaptive(96.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Titles are keyed by id, so ids must be unique among the results.
            items(found, key = { it.id }) { vod ->
                TvPosterCard(vod.title, vod.badge, vod.color, false, { onOpenVod(vod) }, Modifier)
            }
        }
    }
}

/** For You: my list and the offline library. */
@Composable
private fun TvForYouTab(
    prefs: TvBoxPrefs,
    libraryTick: MutableIntState,
    onOpenVod: (TvVodItem) -> Unit,
    onPlayDownload: (TvDownloadRow) -> Unit,
) {
    // Reading intValue here ties this tab to the tick, and the two remember calls below reload
    // from prefs each time the tick changes.
    val tick = libraryTick.intValue
    // My list follows catalog order; saved ids missing from the catalog are dropped.
    val myList = remember(tick) { prefs.myListIds().let { ids -> TvMoviesCatalog.all.filter { it.id in ids } } }
    val downloads = remember(tick) { prefs.downloads() }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp)) {
        item { MyListSection(myList).invoke(this) }
        item { VodRowSection(myList, onOpenVod).invoke(this) }
        item { DownloadsSection(downloads).invoke(this) }
        items(downloads, key = { it.id }) { row ->
            Row(
                Modifier.fillMaxWidth().clickable(onClick = PlayDownloadAction(onPlayDownload, row)).padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(row.title, color = Color.White)
                // The size shown is bytes divided by 1024.
                Text("${row.bytes / 1024} KB", color = Color.White.copy(alpha = 0.6f))
            }
        }
    }
}

@Composable
private fun TvVodRow(items: List<TvVodItem>, onOpenVod: (TvVodItem) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(items, key = { it.id }) { vod ->
            TvPosterCard(vod.title, vod.badge, vod.color, false, { onOpenVod(vod) }, Modifier.width(96.dp))
        }
    }
}

@Composable
private fun TvShelfTitle(title: String) {
    Text(title, color = Color.White, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 10.dp, bottom = 6.dp))
}

/** A channel's or title's card: its colour, badge and name; the current one is outlined. */
@Composable
internal fun TvPosterCard(
    title: String,
    badge: String,
    color: Color,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val shape = RoundedCornerShape(10.dp)
    // clickable comes before padding, so the whole 120 dp card, padding included, takes the tap.
    Column(
        modifier
            .height(120.dp)
            .background(color, shape)
            .border(if (selected) 2.dp else 0.dp, if (selected) Color.White else Color.Transparent, shape)
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(badge, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall)
        Text(title, color = Color.White, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/** The category the Live tab's chips have picked, if any. */
internal fun selectedChipCategory(chip: MutableState<TvCategory?>): TvCategory? = chip.value

/** A chip picks its category; tapping the picked one again shows every shelf. */
internal class TvCategoryChipClick(
    private val category: TvCategory,
    private val chip: MutableState<TvCategory?>,
) : () -> Unit {
    override fun invoke() {
        // The comparison is by reference.
        chip.value = if (chip.value === category) null else category
    }
}

internal class TvCategoryChipLabel(private val category: TvCategory) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(category.title)
    }
}

/**
 * These give GlColors' values lowercase names inside this module.
 */
internal val GlColors.primary: Color get() = Primary
internal val GlColors.primaryDark: Color get() = PrimaryDark
internal val GlColors.secondaryWarm: Color get() = SecondaryWarm
internal val GlColors.hubAccent: Color get() = HubAccent
