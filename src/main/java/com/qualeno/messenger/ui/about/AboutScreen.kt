/*
 * Shows an About screen that fetches a server readiness report through the API and renders it as a
 * scrollable column of status lines. A local reload function drives three pieces of remembered
 * state (readiness, loading and error), and the layout reads them to decide what to show. Reload
 * runs once when the screen first composes and again from either refresh button. The last good
 * report stays on screen while a retry runs and after a retry fails.
 */
package com.qualeno.messenger.ui.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.ReadinessDto
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(
    api: MessengerApi,
    onBack: () -> Unit,
) {
    // Null until the first successful fetch and never reset to null afterwards, so after a failed
    // refresh the older report still renders below the error.
    var readiness by remember { mutableStateOf<ReadinessDto?>(null) }
    // Starts true so the loading line shows on the first frame, before the effect has launched the
    // request.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Clears the error and raises loading before launching, so the error block and its button
    // vanish while the request runs. Any exception from the call lands in the failure branch, and
    // both branches lower loading again.
    fun reload() {
        loading = true
        error = null
        // The coroutine runs in the composition's scope, so it is cancelled if the screen leaves
        // composition.
        scope.launch {
            runCatching { api.readiness().readiness }
                .onSuccess {
                    readiness = it
                    loading = false
                }
                .onFailure {
                    error = ApiError.message(it)
                    loading = false
                }
        }
    }

    // Keyed on Unit, so it fires once per entry into composition and not on recompositions.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("About") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) }
                },
            )
        },
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Falls back to a fixed name when no report has loaded yet or the report carries no
            // app name.
            Text(
                readiness?.app?.name ?: "Corvex Messenger",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
            )
            // Fixed text, not read from the report.
            Text(
                "v1.02.91 (293)",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                "Private chat, calls, and local marketplace — by Corvex.",
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                "Corvex is independent — not affiliated with Meta or WhatsApp.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            if (loading) {
                Text("Loading server readiness…", style = MaterialTheme.typography.bodySmall)
            }
            // Shown only after a failure, with text produced by ApiError.message from the caught
            // throwable.
            error?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
                Button(
                    onClick = { reload() },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Refresh readiness") }
            }

            // productionReady is nullable, and only an explicit true counts as ready. Null and
            // false both show the incomplete line.
            readiness?.let { dto ->
                Text(
                    if (dto.productionReady == true) "Server checklist: ready"
                    else "Server: checklist incomplete (see readiness)",
                    fontWeight = FontWeight.Medium,
                )
                // Detail is preferred over note. With status "ok", detail null and note "x" the
                // line reads "SFU ok — x". With all three null it reads "SFU unknown — HTTP probe
                // skipped".
                dto.sfuSmoke?.let { smoke ->
                    Text(
                        "SFU ${smoke.status ?: "unknown"} — ${smoke.detail ?: smoke.note ?: "HTTP probe skipped"}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // A null list renders nothing. Missing keys and statuses get placeholder words,
                // and a detail line appears only when the text is not blank.
                dto.checks.orEmpty().forEach { check ->
                    Text(
                        "${check.key ?: "check"} · ${check.status ?: "hold"}",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    check.detail?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            it,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // Each map entry becomes one line, in the map's own iteration order.
                dto.infraHonesty.orEmpty().forEach { (key, value) ->
                    Text("$key — $value", style = MaterialTheme.typography.bodySmall)
                }
                // The timestamp is printed as received, with no formatting.
                dto.checkedAt?.let {
                    Text("Checked $it", style = MaterialTheme.typography.labelSmall)
                }
                Spacer(Modifier.height(8.dp))
                // This button exists only once a report has loaded. Before that, the button in the
                // error block is the only way to retry.
                Button(
                    onClick = { reload() },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Refresh readiness") }
            }
        }
    }
}
