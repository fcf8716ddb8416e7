/*
 * Resets the staff search to a fixed default location, turns off near-me mode and sets fresh
 * company filters. It then stores that location through persistLocation and starts a staff load
 * with no service chosen.
 */
package com.qualeno.messenger.ui.services

internal class ResetFiltersAndLoadStaff(
    val loadStaff: kotlin.jvm.internal.Ref.ObjectRef<(com.qualeno.messenger.data.api.ServiceTaxonomyDto?) -> kotlin.Unit>,
    val nearMeActive: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    val country: androidx.compose.runtime.MutableState<kotlin.String>,
    val city: androidx.compose.runtime.MutableState<kotlin.String>,
    val area: androidx.compose.runtime.MutableState<kotlin.String?>,
    val town: androidx.compose.runtime.MutableState<kotlin.String?>,
    val subTown: androidx.compose.runtime.MutableState<kotlin.String?>,
    val companyFilters: androidx.compose.runtime.MutableState<com.qualeno.messenger.ui.services.CompanyFilterState>,
    val tokenStore: com.qualeno.messenger.data.TokenStore
) : kotlin.jvm.functions.Function0<kotlin.Unit> {

    override operator fun invoke() {
        setNearMeActive(nearMeActive, false)
        setCountry(country, "AE")
        setCity(city, "Sharjah")
        setArea(area, null)
        setTown(town, null)
        setSubTown(subTown, null)
        // A new CompanyFilterState() is built on every call, so no filter object is shared with
        // the earlier search.
        setCompanyFilters(companyFilters, CompanyFilterState())
        // Persisting runs after every setter, so the holders it reads already carry the reset
        // values instead of the previous location.
        persistLocation(tokenStore = tokenStore, city = city, area = area, country = country, town = town, subTown = subTown)
        // loadStaff is a lateinit captured by reference; using it before assignment is an error
        (loadStaff.element ?: throw UninitializedPropertyAccessException("lateinit property loadStaff has not been initialized")).invoke(null)
    }
}
