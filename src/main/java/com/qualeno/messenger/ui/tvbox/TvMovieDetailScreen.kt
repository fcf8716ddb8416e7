/*
 * Renders the detail page of one TvVodItem in a Scaffold: a coloured banner with its badge,
 * genres, description and a fainter note, then three full-width buttons for play, My list and
 * download. Their click handlers and button contents come from helper functions that are handed
 * the state holders built here. Every holder is remembered under item.id, so opening another item
 * starts from fresh state. The download handler receives the progress, message and localTick
 * holders; a new localTick value makes the stored local path be read again from prefs, and the
 * play action gets that path along with the item.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.TvBoxPrefs

/** A movie or cartoon: play (offline when downloaded), add to My list, download for offline. */
@Composable
internal fun TvMovieDetailScreen(
    item: TvVodItem,
    prefs: TvBoxPrefs,
    onBack: () -> Unit,
    onPlay: (TvVodItem, String?) -> Unit,
    onLibraryChanged: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read from prefs only when item.id changes; after that the list button follows this holder,
    // which the toggle action receives.
    val inList = remember(item.id) { mutableStateOf(prefs.isInMyList(item.id)) }
    val downloading = remember(item.id) { mutableStateOf(false) }
    // A fraction for the determinate bar; it is drawn only while hasKnownLength is true.
    val progress = remember(item.id) { mutableFloatStateOf(0f) }
    val hasKnownLength = remember(item.id) { mutableStateOf(false) }
    // An empty string means no message, so the text below is hidden until the download action sets
    // one.
    val downloadMsg = remember(item.id) { mutableStateOf("") }
    // Only a counter: a new value re-keys the remember below, which is how a finished download
    // becomes visible on this screen.
    val localTick = remember(item.id) { mutableIntStateOf(0) }
    // Keyed on item.id and localTick.intValue, so prefs are read again only when one of them
    // changes; otherwise a newly stored path would not appear until another item is opened.
    val local = remember(item.id, localTick.intValue) { prefs.localPathFor(item.id) }
    Scaffold(
        containerColor = TvBoxBackdrop,
        topBar = {
            TopAppBar(
                title = { TvMovieDetailTitle(item).invoke() },
                navigationIcon = { TvMovieDetailBackButton(onBack).invoke() },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Box(
                Modifier.fillMaxWidth().height(160.dp).background(item.color, RoundedCornerShape(12.dp)).padding(12.dp),
                contentAlignment = Alignment.BottomStart,
            ) {
                Text(item.badge, color = Color.White, fontWeight = FontWeight.SemiBold)
            }
            // Genres joined with a middle dot, for example listOf("Drama", "Family") gives "Drama
            // · Family".
            Text(item.genres.joinToString(" · "), color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.labelMedium)
            Text(item.description, color = Color.White)
            Text(item.honesty, color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.labelSmall)
            // The play action gets local as well, so it can play the stored copy when one exists.
            Button(
                onClick = TvMovieDetailPlayAction(onPlay, item, local),
                modifier = Modifier.fillMaxWidth(),
            ) { TvMovieDetailPlayButtonContent(local).invoke(this) }
            OutlinedButton(
                onClick = TvMovieDetailToggleListAction(prefs, item, onLibraryChanged, inList),
                modifier = Modifier.fillMaxWidth(),
            ) { TvMovieDetailListButtonContent(inList).invoke(this) }
            OutlinedButton(
                onClick = DownloadClickAction(
                    item, local, scope, downloading, progress, hasKnownLength, downloadMsg, context, prefs,
                    onLibraryChanged, localTick,
                ),
                modifier = Modifier.fillMaxWidth(),
                content = downloadButtonContent(local, item, downloading),
            )
            // The bar shows only during a download: determinate when the total length is known,
            // otherwise an indeterminate bar.
            if (downloading.value) {
                if (hasKnownLength.value) {
                    LinearProgressIndicator(progress = ProgressProvider(progress), modifier = Modifier.fillMaxWidth())
                } else {
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
            }
            if (downloadMsg.value.isNotEmpty()) {
                Text(downloadMsg.value, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}
