package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.MediaUrlHelper

/** Title text of a tools screen's top bar. */
@Composable
fun ToolsTopAppBarTitle(title: String) {
    Text(title)
}

/** Back arrow of a tools screen's top bar. */
@Composable
fun ToolsBackIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
}

@Composable
fun ToolsIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
    enabled: Boolean = true,
    contentDescription: String? = null,
) {
    IconButton(onClick = onClick, enabled = enabled) { Icon(icon, contentDescription) }
}

/** An empty or gated state: the message, and an action when one is given. */
@Composable
fun ToolsStorageEmpty(
    message: String,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
        Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        if (actionLabel != null && onAction != null) {
            TextButton(onClick = onAction) { Text(actionLabel) }
        }
    }
}

/** A small spinner with its label, beside content that stays on screen. */
@Composable
fun ToolsStorageInlineBusy(label: String) {
    Row(
        Modifier.padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        Text(label, style = MaterialTheme.typography.bodySmall)
    }
}

/** The loader that stands in for content not loaded yet. */
@Composable
fun ToolsStorageLoading(label: String) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        CircularProgressIndicator()
        Text(label, style = MaterialTheme.typography.bodySmall)
    }
}

/** A small label over a media tile. */
@Composable
fun ToolsMediaBadge(label: String) {
    Text(
        label,
        modifier = Modifier
            .padding(4.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.85f))
            .padding(horizontal = 5.dp, vertical = 2.dp),
        color = Color.White,
        style = MaterialTheme.typography.labelSmall,
    )
}

object ToolsImages {
    /** A stored path as a full URL on the media host; null when there is none. */
    fun absoluteImageUrl(raw: String?): String? = MediaUrlHelper.absolute(raw)
}

/** A tools page: the top bar with the back arrow, the title and its subtitle, then the page. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ToolsScaffold(
    title: String,
    subtitle: String? = null,
    onBack: () -> Unit,
    content: @Composable () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        ToolsTopAppBarTitle(title)
                        if (subtitle != null) {
                            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                },
                navigationIcon = { ToolsBackIcon(onBack) },
            )
        },
    ) { inner ->
        Box(Modifier.fillMaxSize().padding(inner).padding(horizontal = 16.dp)) { content() }
    }
}
