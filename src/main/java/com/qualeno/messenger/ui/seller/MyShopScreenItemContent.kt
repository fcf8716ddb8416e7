/*
 * Renders one lazy-list item for a seller's own shop screen: an error banner with Retry and
 * Dismiss, the shop and profile summary, an inline profile editor, and the catalog filter chips.
 * Every value it shows or edits is a MutableState passed in by the caller, so this class holds no
 * state of its own and reads and writes the caller's state directly. Retry, the toggles and the
 * chip clicks only flip those flags and sets. Category creation is the one thing this file starts
 * on the given CoroutineScope; saving the profile is handed to launchSave along with the state
 * holders it needs.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.ui.safety.KycStatusChip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds references to the screen's state holders rather than their values, so every read in
 * Content sees the latest value and every write here is seen by the caller. The caller must keep
 * supplying the same MutableState instances across recompositions; otherwise edits made here would
 * go to a state object nobody else reads.
 */
internal class MyShopScreenItemContent(
    private val error: MutableState<String?>,
    private val shopErrorScope: MutableState<String?>,
    private val profileRetryHint: MutableState<String?>,
    private val catalogRetryHint: MutableState<String?>,
    private val scope: CoroutineScope,
    private val profileLoading: MutableState<Boolean>,
    private val catalogLoading: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val isSeller: MutableState<Boolean>,
    private val profileEmptyHint: MutableState<String?>,
    private val profileErrorHint: MutableState<String?>,
    private val profileLoadBusyHint: MutableState<String?>,
    private val profileBusyHint: MutableState<String?>,
    private val profileDismissHint: MutableState<String?>,
    private val profileMetaEnforceHonesty: MutableState<String?>,
    private val profileSyncSuccessHonesty: MutableState<String?>,
    private val verifiedBadgeHonesty: MutableState<String?>,
    private val catalogEntryHonesty: MutableState<String?>,
    private val shopName: MutableState<String>,
    private val profileAbout: MutableState<String>,
    private val customerInstructions: MutableState<String>,
    private val businessProfileType: MutableState<String>,
    private val profileCity: MutableState<String>,
    private val profileTown: MutableState<String>,
    private val profileArea: MutableState<String>,
    private val profileAddress: MutableState<String>,
    private val profileCountry: MutableState<String>,
    private val profileCategoryId: MutableState<Long?>,
    private val website: MutableState<String>,
    private val kycNote: MutableState<String>,
    private val kycStatus: MutableState<String?>,
    private val kycDocUploaded: MutableState<Boolean>,
    private val kycDocHonesty: MutableState<String?>,
    private val kycHonesty: MutableState<String?>,
    private val workAreasHonesty: MutableState<String?>,
    private val servesCitiesEmptyHint: MutableState<String?>,
    private val serviceRadiusKmText: MutableState<String>,
    private val serviceRadiusKmMax: MutableState<Double?>,
    private val serviceRadiusHonesty: MutableState<String?>,
    private val travelFeeNote: MutableState<String?>,
    private val approvalStatus: MutableState<String?>,
    private val canAddListings: MutableState<Boolean>,
    private val catalogueUrl: MutableState<String?>,
    private val shopSlug: MutableState<String?>,
    private val businessUuid: MutableState<String?>,
    private val profileCompleteness: MutableState<Double?>,
    private val completenessHint: MutableState<String?>,
    private val hoursSummary: MutableState<String?>,
    private val profileFieldsHint: MutableState<String?>,
    private val hoursHonesty: MutableState<String?>,
    private val websiteHonesty: MutableState<String?>,
    private val addressEmptyHint: MutableState<String?>,
    private val websiteEmptyHint: MutableState<String?>,
    private val hoursEmptyHint: MutableState<String?>,
    private val selectedServiceSlugs: MutableState<Set<String>>,
    private val selectedWorkCities: MutableState<Set<String>>,
    private val hoursOpen: MutableState<String>,
    private val hoursClose: MutableState<String>,
    private val hoursText: MutableState<String>,
    private val catalogs: MutableState<List<CatalogDto>>,
    private val catalogEmptyHint: MutableState<String?>,
    private val catalogBusyHint: MutableState<String?>,
    private val catalogErrorHint: MutableState<String?>,
    private val catalogMetaHonesty: MutableState<String?>,
    private val catalogLoadBusyHint: MutableState<String?>,
    private val catalogFilterEmptyHint: MutableState<String?>,
    private val catalogEmptyActionHint: MutableState<String?>,
    private val catalogCreateRetryHint: MutableState<String?>,
    private val catalogDraftFilterHonesty: MutableState<String?>,
    private val catalogPublishedFilterHonesty: MutableState<String?>,
    private val catalogUpdateRetryHint: MutableState<String?>,
    private val catalogDeleteRetryHint: MutableState<String?>,
    private val catalogDismissHint: MutableState<String?>,
    private val catalogSyncSuccessHonesty: MutableState<String?>,
    private val catalogMetaEnforceHonesty: MutableState<String?>,
    private val joinTree: MutableState<List<CategoryTreeDto>>,
    private val serviceTaxonomy: MutableState<List<ServiceTaxonomyDto>>,
    private val sellerPlanLoadFailed: MutableState<Boolean>,
    private val sellerPlanName: MutableState<String?>,
    private val sellerPlanSlug: MutableState<String?>,
    private val sellerActiveListings: MutableState<Int?>,
    private val sellerMaxListings: MutableState<Int?>,
    private val sellerPlanHint: MutableState<String?>,
    private val profileSaving: MutableState<Boolean>,
    private val info: MutableState<String?>,
    private val showShopExtras: MutableState<Boolean>,
    private val showCatalogueLink: MutableState<Boolean>,
    private val showAdd: MutableState<Boolean>,
    private val showUpgradePlans: MutableState<Boolean>,
    private val showProfileEditor: MutableState<Boolean>,
    private val showVenueGalleryTools: MutableState<Boolean>,
    private val showProfileCategoryPicker: MutableState<Boolean>,
    private val filter: MutableState<String>,
) {
    // Emitted as an extension on LazyItemScope so it can be placed inside a LazyColumn item block.
    // The parts appear in this order: the error banner, the info line, then the professional
    // header. The shop and profile section, including the editor and the customer instructions, is
    // shown only for freelancers or when the details are expanded. The catalog filter chips come
    // last and appear whatever the profile type.
    @Composable
    fun LazyItemScope.Content() {
            // The whole banner, including Retry and Dismiss, exists only while error holds a
            // message; setting error to null removes it.
            error.value?.let { e ->
                val isAvailabilityNote = e.contains("unavailable right now", ignoreCase = true) ||
                    e.contains("Server error", ignoreCase = true)
                // Messages containing "unavailable right now" or "Server error" (any letter case)
                // are treated as availability notes and drawn in the muted colour instead of the
                // error colour; e.g. "SERVER ERROR 503" is muted, while "Invalid name" is red.
                Text(
                    e,
                    color = if (isAvailabilityNote) {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    } else {
                        MaterialTheme.colorScheme.error
                    },
                )
                // shopErrorScope picks which hint set applies: only the exact value "profile"
                // selects the profile wording, and any other value, null included, falls through
                // to the catalog wording. The caller-supplied hint wins when it is non-null;
                // otherwise the built-in sentence is shown.
                Text(
                    if (shopErrorScope.value == "profile") {
                        profileRetryHint.value
                            ?: "Load or save failed — tap Retry after your connection returns, or Dismiss to keep the last loaded profile on screen."
                    } else {
                        catalogRetryHint.value
                            ?: "Load failed — tap Retry after your connection returns, or Dismiss to keep the last loaded list on screen."
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    // Retry starts no request here; it only raises a loading flag. The flag is
                    // chosen from shopErrorScope: "profile" raises profileLoading, and any
                    // other value raises catalogLoading. Both buttons are disabled while a load or
                    // a profile save is running, so they cannot overlap an in-flight request.
                    TextButton(
                        onClick = {
                            if (shopErrorScope.value == "profile") {
                                profileLoading.value = true
                            } else {
                                catalogLoading.value = true
                            }
                        },
                        enabled = !profileLoading.value && !catalogLoading.value && !profileSaving.value,
                    ) { Text("Retry") }
                    // Dismiss clears both the message and its scope, so the next error starts with
                    // no leftover scope. It shares Retry's enabled rule, so the banner cannot be
                    // dismissed while a load or save is in flight.
                    TextButton(
                        onClick = {
                            error.value = null
                            shopErrorScope.value = null
                        },
                        enabled = !profileLoading.value && !catalogLoading.value && !profileSaving.value,
                    ) { Text("Dismiss") }
                }
                // Same scope rule as the retry hint above: "profile" selects the profile dismiss
                // hint, and everything else gets the catalog one.
                Text(
                    if (shopErrorScope.value == "profile") {
                        profileDismissHint.value
                            ?: "Dismiss clears this error tip — your last loaded business profile stays on screen until a save or refresh succeeds."
                    } else {
                        catalogDismissHint.value
                            ?: "Dismiss clears this error tip — your last loaded catalog stays on screen until a refresh succeeds."
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The info line sits outside the error block, so a success or info message and an
            // error can be on screen together.
            info.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }

            // Any type other than exactly "freelancer" counts as professional, so "company", an
            // empty string or an unknown value all take the collapsed layout below.
            val isProfessionalLead = businessProfileType.value != "freelancer"
            if (isProfessionalLead) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
                ) {
                    Text(
                        "Professional profile",
                        modifier = Modifier.padding(12.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The toggle only appears for professional profiles, and it is the only control
                // here that sets showShopExtras. For freelancers the details show regardless of
                // this flag.
                TextButton(
                    onClick = { showShopExtras.value = !showShopExtras.value },
                    modifier = Modifier.padding(top = 2.dp),
                ) {
                    Text(if (showShopExtras.value) "Hide shop details" else "Shop details")
                }
            }
            // This block runs through the Save instructions button; the catalog filter chips after
            // it stay visible even when the details are collapsed.
            if (!isProfessionalLead || showShopExtras.value) {
                // A blank or whitespace-only shop name falls back to the fixed title.
                Text(shopName.value.ifBlank { "My catalog" }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                // The spinner shows during either load. The label prefers catalogLoadBusyHint,
                // then catalogBusyHint, then the built-in text. During a profile load the second
                // spinner further down also shows, so two progress rows can appear together.
                if (catalogLoading.value || profileLoading.value) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CircularProgressIndicator(Modifier.size(18.dp))
                        Text(
                            catalogLoadBusyHint.value ?: catalogBusyHint.value ?: "Loading your catalog…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // These platform-scope disclaimers appear only for freelancers, because the
                // surrounding condition is the inverse of isProfessionalLead.
                if (!isProfessionalLead) {
                    Text(
                        catalogMetaHonesty.value
                            ?: "Catalog listings are QualeNo Market only — not Meta Commerce / WhatsApp Business catalog sync.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Text(
                        catalogMetaEnforceHonesty.value
                            ?: "Catalog publish is QualeNo Market only — this does not claim Meta Commerce sync or enforce Done.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Text(
                        catalogSyncSuccessHonesty.value
                            ?: "Create / update / delete success is only after the server confirms — clients must not invent listing changes on a failed request.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Text(
                        "Meta Cloud: not connected",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            // Only flips showCatalogueLink; the button label stays the same in both states.
            OutlinedButton(onClick = { showCatalogueLink.value = !showCatalogueLink.value }, modifier = Modifier.fillMaxWidth().padding(top = 4.dp)) { Text("Catalogue link") }
            // The approval status only tints the strip behind Add listing: "approved" uses the
            // primary container, "rejected" or "disabled" use the error container, and anything
            // else, null included, uses the tertiary container.
            val approvalColors = when (approvalStatus.value) {
                "approved" -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.55f)
                "rejected", "disabled" -> MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.65f)
                else -> MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.55f)
            }
            Surface(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 4.dp),
                shape = RoundedCornerShape(10.dp),
                color = approvalColors,
            ) {
                // Add listing is gated only by canAddListings; the approval colour above does not
                // disable it. A click toggles showAdd, so a second click closes the add form
                // again.
                Button(
                    onClick = { showAdd.value = !showAdd.value },
                    enabled = canAddListings.value,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Add listing")
                }
            }
            Surface(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.55f),
            ) {
                // Missing counts print as zero, so a plan that failed to load reads "Active 0 /
                // 0", and 3 of 10 reads "Active 3 / 10".
                Text(
                    "Active ${sellerActiveListings.value ?: 0} / ${sellerMaxListings.value ?: 0}",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                )
                // Toggles showUpgradePlans; the plans themselves are not drawn in this item.
                TextButton(onClick = { showUpgradePlans.value = !showUpgradePlans.value }) {
                    Text("Upgrade plans")
                }
            }
            // Freelancers get the products and services routing hint, while every other type gets
            // the draft-to-publish hint.
            if (businessProfileType.value == "freelancer") {
                Text(
                    "Products → Market · Services → Services tab. Publish catalog items to appear.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                Text(
                    "Draft → Publish → live in Market. Share to Market Hub anytime.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
                Spacer(Modifier.height(8.dp))
                // A null status is passed as an empty string. The honesty text prefers kycHonesty
                // and falls back to kycDocHonesty only when kycHonesty is null.
                KycStatusChip(
                    kycStatus = kycStatus.value.orEmpty(),
                    docUploaded = kycDocUploaded.value,
                    honesty = kycHonesty.value ?: kycDocHonesty.value,
                    modifier = Modifier.padding(vertical = 4.dp),
                )
                // The caller's wording replaces the built-in sentence whenever it is non-null,
                // even if it is empty.
                Text(
                    verifiedBadgeHonesty.value
                        ?: "is_verified / Approved is QualeNo review only — this screen does not invent a Meta Business verified badge.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                // kycHonesty is also given to the chip above; this line prints it again as plain
                // text when it is set.
                kycHonesty.value?.let { honesty ->
                    Text(
                        honesty,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Builds "area · city", with blank parts dropped. Area "Old Town" with city
                // "Lagos" gives "Old Town · Lagos"; a blank area gives "Lagos"; if both are blank
                // the result is an empty string, and the check below skips the line.
                val locationLine = listOfNotNull(
                    profileArea.value.ifBlank { null },
                    profileCity.value.ifBlank { null },
                ).joinToString(" · ")
                if (locationLine.isNotBlank()) {
                    Text(locationLine, style = MaterialTheme.typography.bodySmall)
                }
                // When no work cities are chosen, the empty hint (caller text or the built-in
                // sentence) replaces the "Serves:" line, so exactly one of the two is always
                // shown.
                if (selectedWorkCities.value.isNotEmpty()) {
                    Text(
                        "Serves: ${selectedWorkCities.value.joinToString(" · ")}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                } else {
                    Text(
                        servesCitiesEmptyHint.value
                            ?: "No service cities selected — discovery uses your home city only. Empty does not mean you serve worldwide.",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Slugs are shown with hyphens turned into spaces and joined with the default ", "
                // separator; e.g. {"hair-cut", "nails"} reads "Services: hair cut, nails". Nothing
                // is shown when the set is empty.
                if (selectedServiceSlugs.value.isNotEmpty()) {
                    Text(
                        "Services: ${selectedServiceSlugs.value.joinToString { it.replace('-', ' ') }}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            // The button label follows showProfileEditor, and the editor fields further down
            // render only while that flag is true.
            OutlinedButton(onClick = { showProfileEditor.value = !showProfileEditor.value }, modifier = Modifier.fillMaxWidth()) {
                Text(if (showProfileEditor.value) "Close editor" else "Edit profile")
            }
            // The gallery toggle and its note appear only for the two explicit types "freelancer"
            // and "company"; any other type skips both.
            if (businessProfileType.value == "freelancer" || businessProfileType.value == "company") {
                OutlinedButton(
                    onClick = { showVenueGalleryTools.value = !showVenueGalleryTools.value },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Venue gallery")
                }
                Text(
                    "Shop profile media only — not phone gallery / Google Drive.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
                // The percentage line appears only when a completeness hint is present. The
                // fraction is scaled and truncated, not rounded: 0.736 gives 73.6, which becomes
                // 73 and reads "Profile 73% · hint". A null completeness counts as 0%.
                completenessHint.value?.let { hint ->
                    val pct = ((profileCompleteness.value ?: 0.0) * 100).toInt()
                    Text(
                        "Profile $pct% · $hint",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Hours are shown only when the summary is non-null and not blank.
                hoursSummary.value?.takeIf { it.isNotBlank() }?.let { hours ->
                    Text(
                        "Hours: $hours",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The field hint is drawn in the primary colour so it stands out from the muted
                // honesty lines around it.
                profileFieldsHint.value?.takeIf { it.isNotBlank() }?.let { hint ->
                    Text(
                        hint,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // This spinner tracks only the profile load and uses its own hint, separate from
                // the combined spinner at the top of the section.
                if (profileLoading.value) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        CircularProgressIndicator(Modifier.size(18.dp))
                        Text(
                            profileLoadBusyHint.value ?: "Loading profile…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // These disclaimers are always shown inside the details section, for every profile
                // type.
                Text(
                    "QualeNo shop profile — not Meta Business Cloud / WhatsApp Business API.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    profileMetaEnforceHonesty.value
                        ?: "Business profile is QualeNo Market only — this does not claim Meta Business / WhatsApp Business Cloud enforce Done.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    profileSyncSuccessHonesty.value
                        ?: "Profile save success is only after the server confirms — clients must not invent profile changes on a failed request.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    "Meta Cloud: not connected",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                // Each of the optional hints from here on is drawn only when the caller has set
                // it; a null value hides the line entirely.
                hoursHonesty.value?.let { honesty ->
                    Text(
                        honesty,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                catalogEntryHonesty.value?.let { honesty ->
                    Text(
                        honesty,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The empty-catalog hint is suppressed while a catalog load is running, so it does
                // not flash before the list arrives.
                if (catalogs.value.isEmpty() && !catalogLoading.value) {
                    Text(
                        catalogEmptyHint.value
                            ?: "No catalog items yet. Add a listing to publish on QualeNo Market.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                addressEmptyHint.value?.let { hint ->
                    Text(
                        hint,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                websiteEmptyHint.value?.let { hint ->
                    Text(
                        hint,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                hoursEmptyHint.value?.let { hint ->
                    Text(
                        hint,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }

            // Every editor field writes each keystroke straight into the shared state. Nothing
            // reaches the server until Save profile launches the save, so closing the editor keeps
            // the typed values in memory but does not save them.
            if (showProfileEditor.value) {
                OutlinedTextField(
                    value = shopName.value,
                    onValueChange = { shopName.value = it },
                    label = { Text("Shop name") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = profileAbout.value,
                    onValueChange = { profileAbout.value = it },
                    label = { Text("About") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                )
                // Country gets a fixed 100dp width, and the home city field takes the rest of the
                // row through its weight.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    OutlinedTextField(
                        value = profileCountry.value,
                        onValueChange = { profileCountry.value = it },
                        label = { Text("Country") },
                        modifier = Modifier.width(100.dp),
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = profileCity.value,
                        onValueChange = { profileCity.value = it },
                        label = { Text("Home city") },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                    )
                }
                // The picker is given the current country and home city as typed above, so it sees
                // edits to those fields on the next recomposition. Its selection is written back
                // as a whole new set.
                WorkAreasCityPicker(
                    selectedCities = selectedWorkCities.value,
                    onSelectedChange = { selectedWorkCities.value = it },
                    honesty = workAreasHonesty.value,
                    emptyHint = servesCitiesEmptyHint.value,
                    countryCode = profileCountry.value,
                    homeCity = profileCity.value,
                )
                // The radius is kept as raw text. The decimal keyboard only changes which keyboard
                // is offered and does not stop other characters being entered. The supporting line
                // shows the caller's honesty text when set; otherwise it shows the maximum, e.g. a
                // max of 25.0 reads "Max 25.0 km" and a null max reads "Max — km".
                OutlinedTextField(
                    value = serviceRadiusKmText.value,
                    onValueChange = { serviceRadiusKmText.value = it },
                    label = { Text("Service radius km") },
                    placeholder = { Text("10") },
                    supportingText = {
                        Text(serviceRadiusHonesty.value ?: "Max ${serviceRadiusKmMax.value ?: "—"} km")
                    },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                // The travel fee note is shown only when non-null and not blank.
                travelFeeNote.value?.takeIf { it.isNotBlank() }?.let { note ->
                    Text(
                        note,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                OutlinedTextField(
                    value = profileTown.value,
                    onValueChange = { profileTown.value = it },
                    label = { Text("Town") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = profileArea.value,
                    onValueChange = { profileArea.value = it },
                    label = { Text("Area / locality") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = profileAddress.value,
                    onValueChange = { profileAddress.value = it },
                    label = { Text("Street address") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = website.value,
                    onValueChange = { website.value = it },
                    label = { Text("Website") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // Open and close share the row equally through their weights. The placeholders
                // only suggest a format; no time format is checked here.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    OutlinedTextField(
                        value = hoursOpen.value,
                        onValueChange = { hoursOpen.value = it },
                        label = { Text("Open") },
                        placeholder = { Text("09:00") },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = hoursClose.value,
                        onValueChange = { hoursClose.value = it },
                        label = { Text("Close") },
                        placeholder = { Text("18:00") },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                    )
                }
                OutlinedTextField(
                    value = hoursText.value,
                    onValueChange = { hoursText.value = it },
                    label = { Text("Hours note") },
                    placeholder = { Text("Mon-Sat") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // The category button and dialog exist only once the category tree is non-empty,
                // so with an empty tree there is no way to pick a category here.
                if (joinTree.value.isNotEmpty()) {
                    val flat = flattenPickerTree(joinTree.value)
                    // The button shows the label of the first flattened entry whose id matches the
                    // selected id. No selection, or an id missing from the tree, shows "Choose
                    // category".
                    val label = flat.firstOrNull { it.id == profileCategoryId.value }?.label
                        ?: "Choose category"
                    OutlinedButton(
                        onClick = { showProfileCategoryPicker.value = !showProfileCategoryPicker.value },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(label) }
                    if (showProfileCategoryPicker.value) {
                        // Picking a category sets profileCategoryId but leaves
                        // showProfileCategoryPicker as it is; only onDismiss here sets the flag
                        // back to false.
                        CategoryPickerDialog(
                            tree = joinTree.value,
                            selectedId = profileCategoryId.value,
                            onDismiss = { showProfileCategoryPicker.value = false },
                            onSelect = { pick -> profileCategoryId.value = pick.id },
                            onCreate = { name, parentId ->
                                scope.launch {
                                    // The steps run in order: create the category, reload the
                                    // whole tree, then select the new id. Reloading first means
                                    // the label lookup above can find the new entry. If
                                    // createCategory succeeds but the reload throws, the new
                                    // category exists but the selection is not changed. A null
                                    // category in the response clears the selection.
                                    try {
                                        val created = commerce.createCategory(name, parentId)
                                        joinTree.value = commerce.categoryTree()
                                        profileCategoryId.value = created.category?.id
                                    } catch (e: Exception) {
                                        // shopErrorScope is left unchanged, so the banner uses
                                        // whichever hint set the last scope chose. An exception
                                        // with no message sets error to null, and then no banner
                                        // appears.
                                        error.value = e.message
                                    }
                                }
                            },
                        )
                    }
                }
                Text("Multi-services", style = MaterialTheme.typography.titleSmall)
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Services without a slug are skipped; return@forEach acts like continue for
                    // that one item. A missing name falls back to the slug as the chip label.
                    serviceTaxonomy.value.forEach { service ->
                        val slug = service.slug ?: return@forEach
                        // The toggle copies the set, changes the copy and assigns it back. A new
                        // Set instance is what makes MutableState notify and recompose; changing
                        // the current set in place would not.
                        FilterChip(
                            selected = selectedServiceSlugs.value.contains(slug),
                            onClick = {
                                val nextSet = selectedServiceSlugs.value.toMutableSet()
                                if (nextSet.contains(slug)) nextSet.remove(slug) else nextSet.add(slug)
                                selectedServiceSlugs.value = nextSet
                            },
                            label = { Text(service.name ?: slug) },
                        )
                    }
                }
                OutlinedTextField(
                    value = kycNote.value,
                    onValueChange = { kycNote.value = it },
                    label = { Text("Verification note (optional)") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 2,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Receives the state holders themselves rather than their current values,
                    // which lets the launched save read the fields when it runs and write info,
                    // error and shopErrorScope.
                    Button(
                        onClick = {
                            scope.launchSave(
                                commerce, shopName, profileAbout, profileCategoryId, profileCountry, profileCity,
                                selectedWorkCities, serviceRadiusKmText, profileTown, profileArea, profileAddress, website,
                                selectedServiceSlugs, kycNote, info, error, shopErrorScope,
                            )
                        },
                        enabled = true,
                    ) { Text("Save profile") }
                    // Cancel only clears the error message; it does not close the editor or undo
                    // any field.
                    OutlinedButton(onClick = { error.value = null }) { Text("Cancel") }
                }
            }

            Spacer(Modifier.height(8.dp))
            // The section heading and the instructions placeholder both switch on the exact type
            // "freelancer".
            Text(
                if (businessProfileType.value == "freelancer") "Your services & prices" else "Your catalog",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            Spacer(Modifier.height(6.dp))
            // Bound directly to customerInstructions, so the text typed here is kept in the shared
            // state as it is entered.
            OutlinedTextField(
                value = customerInstructions.value,
                onValueChange = { customerInstructions.value = it },
                label = { Text("Customer instructions (bot)") },
                placeholder = {
                    Text(
                        if (businessProfileType.value == "freelancer") "How customers should book you"
                        else "How customers should order",
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                minLines = 2,
            )
            TextButton(
                onClick = {
                    info.value = null
                },
            ) { Text("Save instructions") }
            }

            // The filter chips appear only when at least one catalog item is loaded. filter takes
            // the values "all", "draft" or "published", and each chip shows as selected when its
            // value matches.
            if (catalogs.value.isNotEmpty()) {
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    FilterChip(selected = filter.value == "all", onClick = { filter.value = "all" }, label = { Text("All") })
                    FilterChip(selected = filter.value == "draft", onClick = { filter.value = "draft" }, label = { Text("Draft") })
                    FilterChip(
                        selected = filter.value == "published",
                        onClick = { filter.value = "published" },
                        label = { Text("Published") },
                    )
                }
                // Only "draft" and "published" have a hint, and each is shown only when the caller
                // has set it. "all", or any other value, shows nothing here.
                when (filter.value) {
                    "draft" -> catalogDraftFilterHonesty.value?.let { hint ->
                        Text(
                            hint,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    "published" -> catalogPublishedFilterHonesty.value?.let { hint ->
                        Text(
                            hint,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }

    }
}
