/*
 * Fills a lazy list with one card per provider in the staff state and wires each card's taps to
 * resolve that provider's destination. Every tap launches the same sequence on the given scope. It
 * sets loading, clears the error and calls resolveStaffDestination. On success it stores the
 * returned business in profile and moves the step; on failure it clears loading and shows the
 * error. Only freelancer cards have a select action, and that action is the only path that can
 * lead to the booking step.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Fresha-style directory: each provider is shown as a freelancer, company or staff card,
 * chosen by the audience tab and the provider's profile type.
 */
internal class ServicesHubStaffList(
    private val staff: MutableState<List<BusinessDto>>,
    private val audienceTab: MutableState<String>,
    private val scope: CoroutineScope,
    private val profile: MutableState<BusinessDto?>,
    private val step: MutableState<ServicesStep>,
    private val loading: MutableState<Boolean>,
    private val commerce: CommerceRepository,
    private val error: MutableState<String?>,
    /** User's latitude, passed to each directory card. */
    private val userLat: MutableState<Double?>,
    /** User's longitude — see [userLat]. */
    private val userLng: MutableState<Double?>,
) : (LazyListScope) -> Unit {
    /**
     * Staff is read once per call, and both the key lambda and the item lambda index this same
     * snapshot, so they stay in step with each other.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        val list = staff.value
        // Items are keyed by uuid, and fall back to their index when uuid is null.
        lazyColumn.items(
            count = list.size,
            key = { list[it].uuid ?: it },
        ) { idx ->
            val p = list[idx]
            // The tab is checked before the profile type. On the freelancer tab every provider
            // gets a freelancer card, and a freelancer-type provider gets one on any tab,
            // including the company tab.
            when {
                audienceTab.value == "freelancer" ||
                    p.profileType.equals("freelancer", ignoreCase = true) ->
                    FreshaFreelancerCard(
                        provider = p,
                        onClick = {
                            scope.launch {
                                // Loading is switched on and the old error is cleared before the
                                // request, so a stale message does not stay up beside a new
                                // result.
                                loading.value = true
                                error.value = null
                                commerce.resolveStaffDestination(p)
                                    .onSuccess { r ->
                                        loading.value = false
                                        // The profile step shows the business from the resolve
                                        // result, not the tapped provider p.
                                        profile.value = r.business
                                        step.value = ServicesStep.PROFILE
                                    }
                                    .onFailure {
                                        loading.value = false
                                        // The exception message becomes the error text. A null
                                        // message falls back to the exception's description.
                                        error.value = it.message ?: it.toString()
                                    }
                            }
                        },
                        onSelect = {
                            scope.launch {
                                // Select repeats the click sequence but picks the next step from
                                // the result.
                                loading.value = true
                                error.value = null
                                commerce.resolveStaffDestination(p)
                                    .onSuccess { r ->
                                        loading.value = false
                                        profile.value = r.business
                                        // When fromStaff is true the profile opens; otherwise the
                                        // booking step opens straight away for the resolved
                                        // business.
                                        step.value = if (r.fromStaff) ServicesStep.PROFILE else ServicesStep.BOOK
                                    }
                                    .onFailure {
                                        loading.value = false
                                        error.value = it.message ?: it.toString()
                                    }
                            }
                        },
                        userLat = userLat.value,
                        userLng = userLng.value,
                    )
                // This branch is reached only when the freelancer branch fails. The company tab,
                // or a company or shop_company type in any letter case, selects the company card.
                audienceTab.value == "company" ||
                    p.profileType.equals("company", ignoreCase = true) ||
                    p.profileType.equals("shop_company", ignoreCase = true) ->
                    FreshaCompanyCard(
                        provider = p,
                        onClick = {
                            scope.launch {
                                loading.value = true
                                error.value = null
                                commerce.resolveStaffDestination(p)
                                    .onSuccess { r ->
                                        loading.value = false
                                        // Company cards always go to the profile step after a
                                        // successful resolve.
                                        profile.value = r.business
                                        step.value = ServicesStep.PROFILE
                                    }
                                    .onFailure {
                                        loading.value = false
                                        error.value = it.message ?: it.toString()
                                    }
                            }
                        },
                        userLat = userLat.value,
                        userLng = userLng.value,
                    )
                else ->
                    StaffCard(
                        profile = p,
                        userLat = userLat.value,
                        userLng = userLng.value,
                        onClick = {
                            scope.launch {
                                // Any other provider gets a plain staff card that runs the same
                                // load-and-resolve sequence.
                                loading.value = true
                                error.value = null
                                commerce.resolveStaffDestination(p)
                                    .onSuccess { r ->
                                        loading.value = false
                                        // On success the resolved business becomes the profile,
                                        // and the step is the profile step for either value of
                                        // fromStaff.
                                        profile.value = r.business
                                        step.value = if (r.fromStaff) ServicesStep.PROFILE else ServicesStep.PROFILE
                                    }
                                    .onFailure {
                                        loading.value = false
                                        error.value = it.message ?: it.toString()
                                    }
                            }
                        },
                    )
            }
        }
    }
}
