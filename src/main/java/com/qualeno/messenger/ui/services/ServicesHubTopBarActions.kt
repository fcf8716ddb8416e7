/*
 * Renders the services hub top bar's Back and location buttons from shared Compose state. The
 * caller hands in every state holder, and invoke reads step and browseMode to decide which buttons
 * appear. It then passes the needed holders to servicesHubBackAction and OpenLocationAction, which
 * build the click handlers. Because these state reads happen during composition, a change to step,
 * browse mode or the shown location fields recomposes the bar.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.LastServicesPath
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ServiceBookingDto

import kotlinx.coroutines.CoroutineScope

import kotlin.jvm.internal.Ref

/** Top bar actions for [ServicesHubScreen]. */
internal class ServicesHubTopBarActions(
    private val step: MutableState<ServicesStep>,
    private val browseMode: MutableState<BrowseMode>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val bookings: MutableState<List<ServiceBookingDto>>,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
    private val walletBalance: MutableState<Double>,
    private val walletCurrency: MutableState<String>,
    private val tokenStore: TokenStore,
    private val loadHierarchy: Ref.ObjectRef<(String) -> Unit>,
    private val locationPickerMode: MutableState<String>,
    private val locationQuery: MutableState<String>,
    private val recentLocations: MutableState<List<LastServicesPath>>,
    private val city: MutableState<String>,
    private val country: MutableState<String>,
    private val town: MutableState<String?>,
    private val subTown: MutableState<String?>,
    private val area: MutableState<String?>,
    private val nearMeActive: MutableState<Boolean>,
    private val locationLevel: MutableState<String>,
) {
    /**
     * Buttons shown by step: BROWSE outside SUPERS and ALL shows both, PROFILE and BOOK show only
     * Back, and STAFF shows only the location button. Any other step shows neither. For example,
     * step STAFF fails the first list check but passes the second.
     */
    @Composable
    operator fun invoke() {
        // Both actions are hidden while browsing supers or all categories.
        val showBack = step.value == ServicesStep.BROWSE &&
            (browseMode.value == BrowseMode.SUPERS || browseMode.value == BrowseMode.ALL)
        if (!showBack && step.value in listOf(
                ServicesStep.BROWSE,
                ServicesStep.PROFILE,
                ServicesStep.BOOK,
            )
        ) {
            // The handler is rebuilt on every recomposition from the current holders, and it
            // receives the wallet and bookings holders rather than their values.
            TextButton(
                onClick = servicesHubBackAction(
                    step = step,
                    scope = scope,
                    loading = loading,
                    commerce = commerce,
                    bookings = bookings,
                    info = info,
                    error = error,
                    walletBalance = walletBalance,
                    walletCurrency = walletCurrency,
                ),
            ) { Text("Back") }
        }
        if (!showBack && step.value in listOf(ServicesStep.BROWSE, ServicesStep.STAFF)) {
            // Width is capped at 112 dp, so a long place label cannot widen the button past that
            // limit.
            TextButton(
                modifier = Modifier.widthIn(max = 112.dp),
                onClick = OpenLocationAction(
                    tokenStore = tokenStore,
                    loadHierarchy = loadHierarchy,
                    locationPickerMode = locationPickerMode,
                    locationQuery = locationQuery,
                    recentLocations = recentLocations,
                    city = city,
                    country = country,
                    town = town,
                    subTown = subTown,
                    area = area,
                    nearMeActive = nearMeActive,
                    locationLevel = locationLevel,
                    step = step,
                ),
            ) {
                // The label gets country, city, sub-town and area but not town, which only the
                // click action receives.
                ServicesHubTopBarLocationContent(
                    country = country.value,
                    city = city.value,
                    subTown = subTown.value,
                    area = area.value,
                )
            }
        }
    }
}
