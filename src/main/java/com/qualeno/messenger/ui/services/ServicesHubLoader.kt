/*
 * Loads the service-provider list for the services hub by reading Compose screen state, querying
 * the commerce repository, and writing the results back into that same state. The loader owns none
 * of this state: the MutableState objects are passed in and shared with the UI. load sets the
 * loading flag and builds query parameters from the audience tab and filters. When nothing is
 * found, it retries with progressively wider locations, then publishes the staff list, a map note
 * and an info message. Failures empty the list and show the API error text through info rather
 * than error.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesStaffResponse
import kotlinx.coroutines.CoroutineScope

internal class ServicesHubLoader(
  private val scope: CoroutineScope,
  private val commerce: CommerceRepository,
  private val tokenStore: TokenStore,
  private val service: ServiceTaxonomyDto?,
  private val audienceTab: MutableState<String>,
  private val companyFilters: MutableState<CompanyFilterState>,
  private val city: MutableState<String>,
  private val area: MutableState<String?>,
  private val town: MutableState<String?>,
  private val subTown: MutableState<String?>,
  private val country: MutableState<String>,
  private val userLat: MutableState<Double?>,
  private val userLng: MutableState<Double?>,
  private val filterSort: MutableState<String>,
  private val filterOpenNow: MutableState<Boolean>,
  private val filterMinRating4: MutableState<Boolean>,
  private val nearMeRadiusKm: MutableState<Int>,
  private val nearMeActive: MutableState<Boolean>,
  private val staff: MutableState<List<BusinessDto>>,
  private val loading: MutableState<Boolean>,
  private val error: MutableState<String?>,
  private val info: MutableState<String?>,
  private val mapHonesty: MutableState<String?>,
  private val step: MutableState<ServicesStep>,
  private val profile: MutableState<BusinessDto?>,
) {
  suspend fun load() {
    val svc = service
    loading.value = true
    runCatching {
      coerceCountryForCity(city, area, country)
      // Computed once from the tab at the start of the load, so every fallback decision uses that
      // tab.
      val isCo = audienceTab.value == "company" || audienceTab.value == "freelancer"

      suspend fun fetchStaff(
        cityArg: String?,
        areaArg: String?,
        countryArg: String?,
        townArg: String? = town.value,
        subTownArg: String? = subTown.value,
      ): ServicesStaffResponse {
        val hasCoords = userLat.value != null && userLng.value != null
        val isCompany = audienceTab.value == "company"
        val filters = companyFilters.value
        val sort = if (isCompany) filters.sort else filterSort.value
        // "nearest" needs coordinates; generic orderings collapse to "rank".
        val sortParam = when {
          // Near-me with coordinates forces "nearest" whatever sort is chosen. For example,
          // company sort "smart" or "" without near-me becomes "rank".
          hasCoords && (nearMeActive.value || sort == "nearest") -> "nearest"
          sort in listOf("relevance", "rank", "smart") || sort.isBlank() -> "rank"
          else -> sort
        }
        val audience = when (audienceTab.value) {
          "company" -> "company"
          "freelancer" -> "freelancer"
          else -> "all"
        }
        // takeIf turns false into null, so the repository gets null rather than false.
        val openNow = (if (isCompany) filters.openNow else filterOpenNow.value).takeIf { it }
        // The company tab's own minimum rating wins. The shared 4-star toggle applies otherwise,
        // on any tab, including company when its minRating is null.
        val minRating = if (isCompany && filters.minRating != null) {
          filters.minRating
        } else if (filterMinRating4.value) {
          4.0
        } else {
          null
        }
        // Company-only filters become null on the other tabs, even if companyFilters still holds
        // values.
        val verifiedOnly = filters.verifiedOnly.takeIf { isCompany && it }
        val offersDeals = filters.offersDeals.takeIf { isCompany && it }
        // Only the first selected amenity is sent.
        val amenity = filters.amenities.firstOrNull()?.takeIf { isCompany }
        val hasTeam = filters.hasTeam.takeIf { isCompany && it }
        val instantBook = filters.instantBook.takeIf { isCompany && it }
        val serviceAudience = filters.serviceAudience?.takeIf { isCompany }
        // The near-me radius takes precedence over the company radius, and neither applies without
        // both coordinates. For example, near-me on, radius 3, lat/lng set gives 3.0.
        val radiusKm = when {
          nearMeActive.value && hasCoords -> nearMeRadiusKm.value.toDouble()
          isCompany && filters.radiusKm != null && hasCoords -> filters.radiusKm!!.toDouble()
          else -> null
        }
        return commerce.servicesStaff(
          svc?.slug, countryArg, cityArg, townArg, subTownArg, areaArg,
          mode = audience,
          openNow = openNow,
          minRating = minRating,
          sort = sortParam,
          verifiedOnly = verifiedOnly,
          offersDeals = offersDeals,
          amenity = amenity,
          hasTeam = hasTeam,
          instantBook = instantBook,
          serviceAudience = serviceAudience,
          lat = userLat.value,
          lng = userLng.value,
          radiusKm = radiusKm,
        )
      }

      // Only audience tabs without a chosen service widen the search when nothing is found.
      fun shouldFallback(res: ServicesStaffResponse): Boolean =
        res.staff.orEmpty().isEmpty() && isCo && svc == null

      var res = fetchStaff(city.value, area.value, country.value ?: "AE")

      // Each widening step runs only if the previous result was still empty and no service is
      // chosen. The first step moves the shared location state to Sharjah, AE.
      if (shouldFallback(res)) {
        country.value = "AE"
        city.value = "Sharjah"
        area.value = null
        town.value = null
        subTown.value = null
        res = fetchStaff("Sharjah", null, "AE", null, null)
        // Persists after the Sharjah fetch, so the stored location changes even if that fetch is
        // also empty.
        persistLocation(tokenStore, city, area, country, town, subTown)
      }

      // A null city and area query the whole country. The shared state keeps showing Sharjah.
      if (shouldFallback(res)) res = fetchStaff(null, null, "AE", null, null)

      if (shouldFallback(res) && audienceTab.value == "company") {
        // Resetting the shared filters changes what fetchStaff reads, so this retry runs with
        // default filters. The reset also stays visible to the UI.
        companyFilters.value = CompanyFilterState()
        res = fetchStaff("Sharjah", null, "AE", null, null)
      }

      res
    }.fold(
      onSuccess = { res ->
        var list = res.staff.orEmpty()
        if (audienceTab.value == "company" && svc != null) {
          // Client-side company filtering runs only when a service is chosen.
          list = applyCompanyClientFilters(list, companyFilters.value, userLat.value, userLng.value)
        }
        staff.value = list
        val meta = res.meta
        val defaultHonesty = "Staff map pins use OpenStreetMap (Leaflet) — not Google Maps / Fresha."
        mapHonesty.value = meta?.mapHonesty?.takeIf { it.isNotBlank() } ?: defaultHonesty
        error.value = null
        info.value = when {
          // The first matching rule wins, and all of them require an empty list. For example, with
          // no hint, near-me active, a location set and lat known, the radius message is shown.
          staff.value.isEmpty() && !res.emptyHint.isNullOrBlank() -> res.emptyHint
          staff.value.isEmpty() && nearMeActive.value && hasLocation(city, area) && userLat.value != null ->
            "No providers within ${nearMeRadiusKm.value} km — try 5 km, Sharjah (AE), or change area."
          staff.value.isEmpty() && !res.message.isNullOrBlank() -> res.message
          staff.value.isEmpty() && meta?.needsLocation == true -> "Set your city or area to see nearby staff."
          staff.value.isEmpty() && (companyFilters.value.openNow || filterOpenNow.value) -> "None open right now — clear Open now, or try another area."
          staff.value.isEmpty() && audienceTab.value == "company" -> "No companies here yet — try Sharjah (AE) or Near me (3 km)."
          staff.value.isEmpty() && audienceTab.value == "freelancer" -> "No freelancers here yet — try Sharjah (AE) or Near me (3 km)."
          else -> null
        }
        if (list.size == 1 && svc != null) {
          // A single match for a chosen service opens that provider directly, passing the same
          // loading, error and step state.
          openStaff(scope, profile, step, loading, commerce, error, list.first())
        }
      },
      onFailure = {
        staff.value = emptyList()
        info.value = ApiError.message(it)
        error.value = null
      },
    )
    // Runs after either branch.
    loading.value = false
  }
}
