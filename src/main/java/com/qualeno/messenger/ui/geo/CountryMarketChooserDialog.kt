/*
 * Shows a modal dialog that loads countries from the repository, filters them by the search text,
 * and lets the user tap one to select it. It then hands a normalized GeoLadderPath for the
 * selected code to one of the caller's callbacks. Loading runs in a coroutine from the
 * composition's scope and writes into remembered state (loading, error, countries), and each write
 * recomposes the list. When requireSelection is true, outside taps do nothing and no Cancel button
 * is shown, so closing is left to onPicked, onContinueToCity or onNearMe.
 */
package com.qualeno.messenger.ui.geo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.GeoCountryDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.data.geo.GeoLadderRepository
import com.qualeno.messenger.data.geo.ladderLabel
import com.qualeno.messenger.ui.theme.GlColors

import kotlinx.coroutines.launch

/**
 * Country → option to brand-default to country, drill to city, or use Near me (by GPS).
 */
@Composable
fun CountryMarketChooserDialog(
  repository: GeoLadderRepository,
  title: String = "Choose your market",
  initialCode: String? = null,
  requireSelection: Boolean = true,
  onDismiss: () -> Unit,
  onPicked: (GeoLadderPath) -> Unit,
  onContinueToCity: ((GeoLadderPath) -> Unit)? = null,
  onNearMe: (() -> Unit)? = null,
  externalHint: String? = null,
) {
  val scope = rememberCoroutineScope()
  var loading by remember { mutableStateOf(false) }
  var error by remember { mutableStateOf<String?>(null) }
  var query by remember { mutableStateOf("") }
  var countries by remember { mutableStateOf<List<GeoCountryDto>>(emptyList()) }
  // Starts from initialCode, trimmed and uppercased the same way as row codes (" de " becomes
  // "DE"), so a preset country is shown bold. A null initialCode gives an empty string, which
  // keeps applying disabled.
  var selectedCode by remember { mutableStateOf(initialCode?.trim()?.uppercase().orEmpty()) }

  // Asks for countries with true first and falls back to false when that call fails or returns an
  // empty list. If the fallback also fails, countries keeps whatever it held before. Retry calls
  // this again, which first clears the old error.
  fun load() {
    scope.launch {
      loading = true
      error = null
      runCatching { repository.countries(true) }
        .onSuccess { response ->
          countries = response.countries
          // An empty first result is not treated as a failure. The soft-fail message is set only
          // if the second call succeeds, so a failing fallback leaves error null and the list
          // empty.
          if (countries.isEmpty()) {
            runCatching { repository.countries(false) }
              .onSuccess {
                countries = it.countries
                error = "No active markets flagged — showing all countries (soft-fail)."
              }
          }
        }
        .onFailure {
          // The error is recorded before the fallback, so it stays visible even when the fallback
          // fills the list.
          error = ApiError.message(it)
          runCatching { repository.countries(false) }
            .onSuccess { countries = it.countries }
        }
      loading = false
    }
  }

  // The Unit key runs load once when the dialog enters composition, not on every recomposition.
  LaunchedEffect(Unit) { load() }

  // The filter is recomputed on every recomposition as a case-insensitive substring match on label
  // or code. For example, the query " fr " matches code "FR". A blank query keeps every country.
  val q = query.trim().lowercase()
  val filtered = countries.filter { dto ->
    if (q.isBlank()) true else {
      dto.ladderLabel().lowercase().contains(q) || (dto.code ?: "").lowercase().contains(q)
    }
  }

  val path = GeoLadderPath(selectedCode).normalized()
  // Depends only on a non-blank selection, not on whether that country is still in the filtered
  // list. A selection hidden by the search can therefore still be applied.
  val canApply = selectedCode.isNotBlank()

  // While requireSelection is true, a tap outside the dialog or a back press is ignored.
  AlertDialog(
    onDismissRequest = { if (!requireSelection) onDismiss() },
    title = {
      Column {
        Text(title, fontWeight = FontWeight.SemiBold)
        Text(
          "Active QualeNo markets only — not worldwide live.",
          style = MaterialTheme.typography.labelMedium,
          color = GlColors.OnSurfaceVariant,
        )
      }
    },
    text = {
      Column(
        modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
      ) {
        Text(
          "QualeNo owned geo (country → city → area) — not Google Places / Fresha Maps.",
          style = MaterialTheme.typography.labelSmall,
          color = GlColors.OnSurfaceVariant,
        )
        OutlinedTextField(
          value = query,
          onValueChange = { query = it },
          modifier = Modifier.fillMaxWidth(),
          label = { Text("Search markets") },
          singleLine = true,
        )
        if (loading) {
          CircularProgressIndicator(
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(8.dp),
            color = GlColors.Primary,
            strokeWidth = 2.dp,
          )
        }
        error?.let {
          Text(it, color = GlColors.OnSurfaceVariant, style = MaterialTheme.typography.bodySmall)
          TextButton(onClick = { load() }) { Text("Retry") }
        }
        externalHint?.let {
          Text(it, color = GlColors.OnSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 260.dp)) {
          // The empty-list message waits until loading has finished, so it does not appear while
          // countries are still being fetched.
          if (!loading && filtered.isEmpty()) {
            item { Text("No active markets match. Try worldwide or clear search.") }
          }
          items(filtered, key = { it.code ?: it.name ?: "" }) { dto ->
            val code = dto.code?.trim()?.uppercase().orEmpty()
            val label = dto.ladderLabel()
            Text(
              label,
              modifier = Modifier.fillMaxWidth().clickable { if (code.isNotBlank()) selectedCode = code }.padding(vertical = 10.dp, horizontal = 4.dp),
              fontWeight = if (code == selectedCode) FontWeight.Bold else FontWeight.Normal,
            )
          }
        }
      }
    },
    confirmButton = {
      TextButton(
        enabled = canApply,
        onClick = {
          if (!canApply) {
            error = "Pick an active country to continue."
            return@TextButton
          }
          onPicked(path)
        },
      ) { Text("Set country default") }
    },
    dismissButton = {
      Column(horizontalAlignment = Alignment.End) {
        // The city button appears only once a country is selected and the caller supplied the
        // callback. It passes the same normalized path as Set country default.
        if (onContinueToCity != null && canApply) {
          TextButton(onClick = { onContinueToCity(path) }) { Text("City on map →") }
        }
        if (onNearMe != null) {
          TextButton(onClick = { onNearMe() }) { Text("Near me (GPS)") }
        }
        // Cancel follows the same rule as outside taps, so it is shown only when a selection is
        // optional.
        if (!requireSelection) {
          TextButton(onClick = onDismiss) { Text("Cancel") }
        }
      }
    },
  )
}
