package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.StickerPackDto
import kotlinx.coroutines.launch

/** The sticker packs of the store; each can be added to or removed from the tray. */
@Composable
fun StickerPackBrowseScreen(repository: StickerPackRepository, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val packs = remember { mutableStateOf<List<StickerPackDto>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(repository) {
        runCatching { repository.browse() }
            .onSuccess { packs.value = it }
            .onFailure { error.value = ApiError.message(it) }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Sticker packs") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(12.dp)) }
            LazyColumn {
                items(packs.value) { pack ->
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text(pack.title ?: pack.name ?: "Stickers", modifier = Modifier.weight(1f))
                        val uuid = pack.uuid
                        if (uuid != null) {
                            val installed = pack.installed == true
                            TextButton(onClick = {
                                scope.launch {
                                    runCatching {
                                        if (installed) repository.uninstall(uuid) else repository.install(uuid)
                                    }.onFailure { error.value = ApiError.message(it) }
                                    packs.value = runCatching { repository.browse() }.getOrDefault(packs.value)
                                }
                            }) { Text(if (installed) "Remove" else "Add") }
                        }
                    }
                }
            }
        }
    }
}
