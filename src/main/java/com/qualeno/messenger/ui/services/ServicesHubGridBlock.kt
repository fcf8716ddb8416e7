/*
 * Adds the services hub's category content to a lazy grid. It shows one icon tile per top-level
 * category, an optional full-width prompt to fetch the complete category list, and an optional
 * full-width recommended-venues block. All data and selection live in MutableState holders that
 * the caller owns and passes in, so taps and fetch results reach the grid when the caller
 * recomposes. The full-list fetch runs in the caller's coroutine scope and updates supers,
 * supersTotal and supersTruncated, and categoryEmptyHint when the list is empty. expandSupersBusy
 * keeps a second fetch from starting.
 */
package com.qualeno.messenger.ui.services

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.R
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.ServiceNearbyVenueDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal fun LazyGridScope.servicesHubGridBlock(
    browseSupers: List<ServiceTaxonomyDto>,
    tokenStore: TokenStore,
    selectedSuper: MutableState<ServiceTaxonomyDto?>,
    selectedMain: MutableState<ServiceTaxonomyDto?>,
    selectedService: MutableState<ServiceTaxonomyDto?>,
    audienceTab: MutableState<String>,
    scope: CoroutineScope,
    childrenJob: MutableState<Job?>,
    loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    mainChildren: MutableState<List<ServiceTaxonomyDto>>,
    browseMode: MutableState<BrowseMode>,
    info: MutableState<String?>,
    subChildren: MutableState<List<ServiceTaxonomyDto>>,
    loading: MutableState<Boolean>,
    taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>,
    commerce: CommerceRepository,
    prefetchJob: MutableState<Job?>,
    error: MutableState<String?>,
    supersTruncated: MutableState<Boolean>,
    letterFilter: MutableState<String?>,
    expandSupersBusy: MutableState<Boolean>,
    appContext: Context,
    supers: MutableState<List<ServiceTaxonomyDto>>,
    supersTotal: MutableState<Int>,
    categoryEmptyHint: MutableState<String?>,
    recommendedVenues: MutableState<List<ServiceNearbyVenueDto>>,
    profile: MutableState<BusinessDto?>,
    step: MutableState<ServicesStep>,
) {
    // Adds one tile per entry of browseSupers, keyed by slug with null mapped to an empty string.
    // Grid keys must be unique, so two supers with the same or a missing slug would collide. A tap
    // passes the tile's node and the shared state to servicesHubOnSuperClick.
    items(
        items = browseSupers,
        key = { it.slug.orEmpty() },
    ) { svc ->
        ServiceIconTile(
            node = svc,
            showLabel = true,
            onClick = {
                servicesHubOnSuperClick(
                    svc = svc,
                    tokenStore = tokenStore,
                    selectedSuper = selectedSuper,
                    selectedMain = selectedMain,
                    selectedService = selectedService,
                    audienceTab = audienceTab,
                    scope = scope,
                    childrenJob = childrenJob,
                    loadStaff = loadStaff,
                    mainChildren = mainChildren,
                    browseMode = browseMode,
                    info = info,
                    subChildren = subChildren,
                    loading = loading,
                    taxonomySnapshot = taxonomySnapshot,
                    commerce = commerce,
                    prefetchJob = prefetchJob,
                    error = error,
                )
            },
        )
    }
    // The show-all prompt appears only while the last response marked the list as truncated and no
    // letter filter is set. With a filter active it stays hidden even when the list is truncated.
    if (supersTruncated.value && letterFilter.value == null) {
        item(
            key = "show-all-supers",
            span = { GridItemSpan(maxLineSpan) },
        ) {
            Column(
                Modifier.padding(top = 4.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    stringResource(R.string.services_more_categories_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontStyle = FontStyle.Italic,
                )
                // Busy is set and old messages are cleared before the launch, so the disabled
                // button and spinner show at once and a stale error does not sit beside the new
                // request.
                OutlinedButton(
                    onClick = {
                        expandSupersBusy.value = true
                        error.value = null
                        info.value = null
                        scope.launch {
                            try {
                                // Fetches the whole taxonomy for the audience tab as it reads at
                                // tap time.
                                val response = commerce.getServicesTaxonomy(audienceTab.value, full = true)
                                supers.value = response.supers
                                // With no total from the server, the count falls back to the list
                                // length. For example, a null total with 12 supers gives 12.
                                supersTotal.value = response.supersTotal ?: response.supers.size
                                // A null flag counts as false, which removes the show-all item on
                                // the next recomposition.
                                supersTruncated.value = response.supersTruncated == true
                                // An empty list only sets the hint. A non-empty result leaves any
                                // earlier hint unchanged.
                                if (response.supers.isEmpty()) {
                                    categoryEmptyHint.value =
                                        appContext.getString(R.string.services_categories_empty)
                                }
                            } catch (e: Exception) {
                                // A failed request leaves supers and the counts as they were and
                                // shows the exception message, or a fixed text when the message is
                                // null.
                                error.value = e.message ?: "Request failed"
                            } finally {
                                // Runs on success, failure or cancellation, so the button is
                                // always re-enabled.
                                expandSupersBusy.value = false
                            }
                        }
                    },
                    enabled = !expandSupersBusy.value,
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    // While busy, a small spinner replaces the label inside the same button.
                    if (expandSupersBusy.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Text(stringResource(R.string.services_show_all_categories_full))
                    }
                }
            }
        }
    }
    // Adds the recommended block as a single full-width item, only when at least one venue is
    // present.
    if (recommendedVenues.value.isNotEmpty()) {
        item(
            key = "recommended-header",
            span = { GridItemSpan(maxLineSpan) },
        ) {
            // Each venue tap passes its DTO, together with the scope, profile, step, loading and
            // error, to openServicesVenueFromDto.
            RecommendedVenuesBlock(
                venues = recommendedVenues.value,
                onVenueClick = { v ->
                    openServicesVenueFromDto(
                        dto = v,
                        scope = scope,
                        profile = profile,
                        step = step,
                        loading = loading,
                        commerce = commerce,
                        error = error,
                    )
                },
            )
        }
    }
}
