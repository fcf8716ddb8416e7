/*
 * Returns a composable that draws the services screen header: a one-line title chosen from the
 * current step and selections, and below it a breadcrumb of the chosen taxonomy levels. Every
 * value is read from the passed states inside the composable, so the header recomposes when any of
 * them changes. Blank names from serviceDisplayName are skipped, and fixed labels stand in for
 * them.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto

internal fun ServicesHubStepTitle(
    stepState: MutableState<ServicesStep>,
    nearMeActiveState: MutableState<Boolean>,
    selectedServiceState: MutableState<ServiceTaxonomyDto?>,
    audienceTabState: MutableState<String>,
    profileState: MutableState<BusinessDto?>,
    browseModeState: MutableState<BrowseMode>,
    selectedSuperState: MutableState<ServiceTaxonomyDto?>,
    selectedMainState: MutableState<ServiceTaxonomyDto?>,
): @Composable () -> Unit {
    return {
        Column {
            Text(
                text =
                    when (stepState.value) {
                        ServicesStep.LOCATION -> "Your area"
                        ServicesStep.STAFF ->
                            when {
                                // Order matters: near-me wins over the audience tab, and both
                                // apply only while no service is chosen; with a service chosen the
                                // title is its name, or Profiles if that name is blank.
                                nearMeActiveState.value && selectedServiceState.value == null -> "Near me"
                                audienceTabState.value == "company" && selectedServiceState.value == null -> "Companies & shops"
                                audienceTabState.value == "freelancer" && selectedServiceState.value == null -> "Freelancers"
                                else -> serviceDisplayName(selectedServiceState.value).takeIf { it.isNotBlank() }
                                    ?: "Profiles"
                            }
                        // Shows Profile when no profile is set or its displayName is null.
                        ServicesStep.PROFILE -> profileState.value?.displayName ?: "Profile"
                        ServicesStep.BOOK -> "Book service"
                        ServicesStep.HISTORY -> "My bookings"
                        ServicesStep.CART -> "Book cart"
                        ServicesStep.BROWSE ->
                            when (browseModeState.value) {
                                // Shows the selected super level's name, or Categories when none
                                // is chosen or its name is blank.
                                BrowseMode.MAINS ->
                                    serviceDisplayName(selectedSuperState.value).takeIf { it.isNotBlank() } ?: "Categories"
                                // Prefers the main level; with no main selected it falls back to
                                // the super level, just as MAINS does.
                                BrowseMode.SUBS ->
                                    if (selectedMainState.value != null) {
                                        serviceDisplayName(selectedMainState.value).takeIf { it.isNotBlank() } ?: "Services"
                                    } else {
                                        serviceDisplayName(selectedSuperState.value).takeIf { it.isNotBlank() } ?: "Categories"
                                    }
                                BrowseMode.SUPERS, BrowseMode.ALL -> "Services"
                            }
                    },
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Breadcrumb trail of the selected taxonomy levels.
            val crumbs = buildList {
                // Services is always the root, so the trail has at least one entry.
                add("Services")
                // Levels are added super, main, service, and an unset or blank one is left out:
                // super A and service C with no main give Services › A › C.
                serviceDisplayName(selectedSuperState.value).takeIf { it.isNotBlank() }?.let { add(it) }
                serviceDisplayName(selectedMainState.value).takeIf { it.isNotBlank() }?.let { add(it) }
                serviceDisplayName(selectedServiceState.value).takeIf { it.isNotBlank() }?.let { add(it) }
            }
            // A lone Services crumb is hidden except on the STAFF step, where it shows even with
            // nothing selected.
            if (crumbs.size > 1 || stepState.value == ServicesStep.STAFF) {
                Text(
                    text = crumbs.joinToString(" › "),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
