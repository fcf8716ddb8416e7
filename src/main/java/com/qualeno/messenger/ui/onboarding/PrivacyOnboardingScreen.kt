/*
 * A one-time setup screen that collects join mode, main role, nickname, phone, location and an
 * optional industry category, then submits them through the auth repository. On first composition
 * it fetches the current user and calls onDone at once if onboarding is already marked done or
 * both nickname and name are set; otherwise it loads the category tree. The countryCode, city and
 * area state starts from tokenStore and is written back by three routes: the last-known device
 * location after permission, the country chooser and city ladder dialogs when geoLadder is given,
 * and the submit button. Submit stores the location first, then completes onboarding, and calls
 * onDone only on success.
 */
package com.qualeno.messenger.ui.onboarding

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.LocationHelper
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.data.geo.GeoLadderRepository
import com.qualeno.messenger.ui.common.PermissionRationaleDialog
import com.qualeno.messenger.ui.geo.CountryMarketChooserDialog
import com.qualeno.messenger.ui.geo.GeoLadderPickerSheet
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivacyOnboardingScreen(
  auth: AuthRepository,
  commerce: CommerceRepository,
  tokenStore: TokenStore,
  geoLadder: GeoLadderRepository? = null,
  onDone: () -> Unit,
) {
  // The context serves the SettingsPrefs instance, the last-known location lookup and the
  // permission check.
  val context = LocalContext.current
  var nickname by remember { mutableStateOf("") }
  // The phone field starts with a prefilled prefix that the user may edit; it is trimmed on
  // submit.
  var phone by remember { mutableStateOf("+971") }
  // Holds "private" or "public"; these exact strings are compared by the chips, the Industry
  // condition and the home-city save, and sent as visibilityTier.
  var visibility by remember { mutableStateOf("private") }
  // The three location fields read tokenStore only on first composition, because remember has no
  // keys; later stored changes do not reset them.
  var city by remember { mutableStateOf(tokenStore.city ?: "") }
  var countryCode by remember { mutableStateOf(tokenStore.countryCode ?: "") }
  var area by remember { mutableStateOf(tokenStore.area ?: "") }
  var showCountryPicker by remember { mutableStateOf(false) }
  var showCityLadder by remember { mutableStateOf(false) }
  // Stays empty if the tree request fails, and no error is shown for that failure.
  var tree by remember { mutableStateOf<List<CategoryTreeDto>>(emptyList()) }
  var parent by remember { mutableStateOf<CategoryTreeDto?>(null) }
  // Must be a child of parent; choosing another parent chip sets it back to null.
  var sub by remember { mutableStateOf<CategoryDto?>(null) }
  var error by remember { mutableStateOf<String?>(null) }
  var ageConfirmed by remember { mutableStateOf(false) }
  // Holds "browse" or "sell" and is sent as the role.
  var dayRole by remember { mutableStateOf("browse") }
  var loading by remember { mutableStateOf(false) }
  var showLocationWhy by remember { mutableStateOf(false) }
  val scope = rememberCoroutineScope()
  val locationPrefs = remember { SettingsPrefs(context) }

  // The Unit key runs this once while the screen stays in composition. runCatching turns a failed
  // me() into null, so the form is shown rather than skipped.
  LaunchedEffect(Unit) {
    val me = runCatching { auth.me() }.getOrNull()
    if (me?.onboardingDone == true) {
      onDone()
      return@LaunchedEffect
    }
    // Both names must be non-blank to skip. For example, a nickname with a blank name still shows
    // the form; a null user also gives false here.
    if (!me?.nickname.isNullOrBlank() && !me?.name.isNullOrBlank()) {
      onDone()
      return@LaunchedEffect
    }
    runCatching { commerce.categoryTree() }.onSuccess { tree = it }
  }

  // The launcher is registered on every composition, as Compose requires, and its callback runs
  // after the system permission dialog closes.
  val locationPermission =
    rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
      if (granted) {
        // A null result, meaning no usable last fix, leaves all fields unchanged and shows no
        // message.
        val resolved = LocationHelper.resolveLastKnown(context)
        if (resolved != null) {
          city = resolved.city
          // A missing country keeps the current code, but a missing area clears it, so an old area
          // is not kept with a new city; a blank area is stored as null.
          countryCode = resolved.countryCode ?: countryCode
          area = resolved.area ?: ""
          tokenStore.saveLocation(city, countryCode, area.takeIf { it.isNotBlank() })
        }
      } else {
        // This message stays until the next submit clears it.
        error = "Location denied — set city manually."
      }
    }

  // The rationale dialog comes before any permission request. On confirm it reads the location
  // directly if coarse permission is already granted, and only otherwise launches the request.
  if (showLocationWhy) {
    PermissionRationaleDialog(
      title = "Use your location once",
      body =
        "City is saved so Market and public rooms can show the right area. " +
          "You only need this once.",
      confirmLabel = "Allow location",
      onConfirm = {
        showLocationWhy = false
        if (
          ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION,
          ) == PackageManager.PERMISSION_GRANTED
        ) {
          val resolved = LocationHelper.resolveLastKnown(context)
          if (resolved != null) {
            city = resolved.city
            countryCode = resolved.countryCode ?: countryCode
            area = resolved.area ?: ""
            tokenStore.saveLocation(city, countryCode, area.takeIf { it.isNotBlank() })
          }
        } else {
          locationPermission.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
      },
      onDismiss = { showLocationWhy = false },
    )
  }

  // The Scaffold's inner padding is applied before the screen's own 16dp, so the top bar never
  // covers content.
  Scaffold(topBar = { CenterAlignedTopAppBar(title = { Text("Welcome to LeadSnap") }) }) { padding ->
    Column(
      modifier =
        Modifier
          .fillMaxSize()
          .padding(padding)
          .padding(16.dp)
          .verticalScroll(rememberScrollState()),
      verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
      // A fixed label; it does not track which fields are filled.
      Text(
        "1 · Profile  ·  2 · Location  ·  3 · Interests",
        style = MaterialTheme.typography.labelMedium,
      )
      Text(
        "How do you want to join?",
        style = MaterialTheme.typography.titleMedium,
      )
      Text(
        "Private: contacts & friends only. Public: join Lounge / area rooms " +
          "with nickname (numbers hidden).",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
      )
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        FilterChip(
          selected = visibility == "private",
          onClick = { visibility = "private" },
          label = { Text("Private (contacts only)") },
        )
        FilterChip(
          selected = visibility == "public",
          onClick = { visibility = "public" },
          label = { Text("Public (nickname in rooms)") },
        )
      }
      Text("I mainly want to…", style = MaterialTheme.typography.titleSmall)
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        FilterChip(
          selected = dayRole == "browse",
          onClick = { dayRole = "browse" },
          label = { Text("Browse daily") },
        )
        FilterChip(
          selected = dayRole == "sell",
          onClick = { dayRole = "sell" },
          label = { Text("Post & sell") },
        )
      }
      OutlinedTextField(
        value = nickname,
        onValueChange = { nickname = it },
        label = { Text("Nickname") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
      )
      OutlinedTextField(
        value = phone,
        onValueChange = { phone = it },
        label = { Text("Phone (never shown to strangers)") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
      )
      Text(
        "Your area (once)",
        style = MaterialTheme.typography.titleSmall,
      )
      Text(
        "Pick an active QualeNo market country first — not Google Places.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
      )
      // The country button exists only with a geoLadder, which is also the case where submit
      // requires a country code.
      if (geoLadder != null) {
        OutlinedButton(
          onClick = { showCountryPicker = true },
          modifier = Modifier.fillMaxWidth(),
        ) {
          Text(
            when {
              // With both set the label reads code, dot, city; with only a code it asks for a
              // city.
              countryCode.isNotBlank() && city.isNotBlank() -> "$countryCode · $city"
              countryCode.isNotBlank() -> "$countryCode · pick city"
              else -> "Choose market country"
            },
          )
        }
      }
      OutlinedButton(
        onClick = { showLocationWhy = true },
        modifier = Modifier.fillMaxWidth(),
      ) {
        Text(
          when {
            // This label takes the code from tokenStore, not from local state, so the shown prefix
            // can lag a country picked but not yet stored.
            city.isNotBlank() && !tokenStore.countryCode.isNullOrBlank() -> "${tokenStore.countryCode} · $city"
            city.isNotBlank() -> city
            else -> "Use my location once"
          },
        )
      }
      // Typing here changes state only; the value is stored on submit or when a dialog persists a
      // path.
      OutlinedTextField(
        value = city,
        onValueChange = { city = it },
        label = { Text("City") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
      )
      OutlinedTextField(
        value = area,
        onValueChange = { area = it },
        label = { Text("Area (optional)") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
      )
      // Shown for public mode or once categories have loaded; public mode with an empty tree shows
      // the heading over an empty row.
      if (visibility == "public" || tree.isNotEmpty()) {
        Text("Industry", style = MaterialTheme.typography.titleSmall)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          items(tree) { p ->
            FilterChip(
              selected = parent?.id == p.id,
              onClick = {
                parent = p
                sub = null
              },
              label = { Text(p.name.orEmpty()) },
            )
          }
        }
        // Copied to a local val because parent is a delegated var, which Kotlin cannot smart cast.
        val selectedParent = parent
        // An empty children list becomes null, so no Sub-category heading appears for a leaf
        // parent.
        val subs = selectedParent?.children?.takeIf { it.isNotEmpty() }
        if (subs != null) {
          Text("Sub-category", style = MaterialTheme.typography.titleSmall)
          LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(subs) { c ->
              FilterChip(
                selected = sub?.id == c.id,
                onClick = { sub = c },
                label = { Text(c.name.orEmpty()) },
              )
            }
          }
        }
      }
      // A failure with a null message shows nothing.
      error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
      Spacer(Modifier.height(8.dp))
      Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = ageConfirmed, onCheckedChange = { ageConfirmed = it })
        Text(
          "I confirm I am 18+ and agree that sensitive listings may be blurred " +
            "until I choose to view them.",
          style = MaterialTheme.typography.bodySmall,
        )
      }
      Button(
        onClick = {
          scope.launch {
            // loading is part of the enabled check, so the button stays disabled while a request
            // is in flight.
            loading = true
            error = null
            runCatching {
              // Runs before the network call inside runCatching, so the location is stored even if
              // completion then fails.
              tokenStore.saveLocation(city, countryCode, area.takeIf { it.isNotBlank() })
              // Blank strings become null through ifBlank, and the trimmed nickname is also sent
              // as the display name.
              auth.completePrivacyOnboarding(
                role = dayRole,
                nickname = nickname.trim(),
                phone = phone.trim(),
                displayName = nickname.trim(),
                visibilityTier = visibility,
                // The button is only enabled once the age box is ticked.
                ageConfirmed = true,
                countryCode = countryCode.ifBlank { null },
                city = city.ifBlank { null },
                area = area.ifBlank { null },
                categoryId = parent?.id,
                subCategoryId = sub?.id,
              )
              // Only private mode saves a home city; a blank city is saved as null.
              if (visibility == "private") {
                locationPrefs.saveHomeCity(city.ifBlank { null })
              }
            }.onSuccess {
              loading = false
              onDone()
            }.onFailure {
              loading = false
              error = it.message
            }
          }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled =
          !loading &&
            nickname.isNotBlank() &&
            ageConfirmed &&
            (geoLadder == null || countryCode.isNotBlank()),
      ) {
        Text("Create my profile")
      }
    }
  }

  // The !showCityLadder check keeps the chooser hidden while the ladder is open, so only one geo
  // dialog shows at a time.
  if (showCountryPicker && geoLadder != null && !showCityLadder) {
    // onPicked stores the chosen country together with the current city and area, so a typed city
    // survives a country change; onContinueToCity stores the bare path and opens the city ladder.
    CountryMarketChooserDialog(
      repository = geoLadder,
      title = "Market country",
      initialCode = countryCode.takeIf { it.isNotBlank() },
      requireSelection = true,
      onDismiss = { showCountryPicker = false },
      onPicked = { path ->
        countryCode = path.countryCode
        geoLadder.persist(
          tokenStore,
          path.copy(city = city.takeIf { it.isNotBlank() }, area = area.takeIf { it.isNotBlank() }),
        )
        showCountryPicker = false
      },
      onContinueToCity = { path ->
        countryCode = path.countryCode
        geoLadder.persist(tokenStore, path)
        showCountryPicker = false
        showCityLadder = true
      },
    )
  }

  if (showCityLadder && geoLadder != null) {
    // A blank country code falls back to a fixed default so the ladder always has a country to
    // start from.
    val seed =
      GeoLadderPath(
        countryCode = countryCode.ifBlank { "AE" },
        city = city.takeIf { it.isNotBlank() },
        area = area.takeIf { it.isNotBlank() },
      )
    // onApply replaces all three fields, turning a null city or area into "", and persists the
    // whole path.
    GeoLadderPickerSheet(
      repository = geoLadder,
      initial = seed,
      onDismiss = { showCityLadder = false },
      onApply = { path ->
        countryCode = path.countryCode
        city = path.city ?: ""
        area = path.area ?: ""
        geoLadder.persist(tokenStore, path)
        showCityLadder = false
      },
      title = "City · area",
    )
  }
}
