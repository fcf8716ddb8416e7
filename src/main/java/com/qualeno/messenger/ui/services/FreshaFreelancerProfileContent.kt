/*
 * Builds the freelancer profile as a lazy list by acting as a function that takes a LazyListScope
 * and adds items to it. Each call first emits the header and the tab row, then reads
 * tabState.value once and adds only the items of that tab. The two MutableState values come from
 * the caller and are handed on to the tab bar and the group filter. Services and the gallery
 * arrive already prepared, so this class only decides which items appear and in what order.
 */
package com.qualeno.messenger.ui.services

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CatalogDto

/**
 * Lazy list content of the freelancer profile: header and tab row, followed by
 * the sections of the selected tab. Optional sections (languages, badges,
 * description, map, works-at venue, nearby venues) only appear when filled in.
 */
internal class FreshaFreelancerProfileContent(
    private val staff: BusinessDto,
    private val menuGroups: List<String>,
    private val visibleServices: List<CatalogDto>,
    private val gallery: List<String>,
    private val context: Context,
    private val onMessage: () -> Unit,
    private val onCall: () -> Unit,
    private val onVideoCall: () -> Unit,
    private val tabState: MutableState<FreelancerProfileTab>,
    private val onToggleFavorite: () -> Unit,
    private val serviceGroupState: MutableState<String>,
    private val onBookService: (CatalogDto) -> Unit,
    private val onOpenNearby: (String) -> Unit,
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // Hero
        scope.item { FreelancerHeader(staff, context, onMessage, onCall, onVideoCall) }

        // Tab row
        scope.item { FreelancerTabBar(staff, tabState) }

        // The branch is chosen from tabState.value, so each tab produces its own set of items; a
        // value with no matching branch goes to else and adds nothing after the tab row.
        when (tabState.value) {
            FreelancerProfileTab.Profile -> {
                scope.item {
                    AboutSection(staff)
                }
                // orEmpty turns a null list into an empty one, so a missing and an empty languages
                // list both skip the section.
                val languages = staff.languages.orEmpty()
                if (languages.isNotEmpty()) {
                    scope.item { LanguagesSection(languages) }
                }
                val progress = staff.badgeProgress.orEmpty()
                if (progress.isNotEmpty()) {
                    scope.item { BadgeProgressSection(progress, staff) }
                }
                // A description made only of whitespace, such as "  ", is treated like null and
                // adds no item.
                staff.description?.takeIf { it.isNotBlank() }?.let { text ->
                    scope.item { DescriptionSection(text) }
                }
                scope.item { ProfileFooter(onMessage, onToggleFavorite, staff, onCall, onVideoCall) }
            }

            FreelancerProfileTab.Services -> {
                scope.item { ServicePageBanner() }

                // With one group or none, the filter row is left out, since there is nothing to
                // switch between.
                if (menuGroups.size > 1) {
                    scope.item {
                        ServiceGroupFilter(menuGroups, serviceGroupState)
                    }
                }
                // Each service id becomes a key, so ids must be unique within visibleServices;
                // Compose throws on a duplicate key.
                scope.items(
                    visibleServices,
                    key = { it.id },
                ) { service ->
                    ServiceRow(
                        service = service,
                        onBook = { onBookService(service) },
                    )
                }
                // Empty menu or every service filtered out.
                if (visibleServices.isEmpty()) {
                    // The items call above adds nothing for an empty list, so this notice is the
                    // only item after the banner and the filter.
                    scope.item { EmptyServicesNotice() }
                }
            }

            FreelancerProfileTab.Portfolio -> {
                scope.item { PortfolioHeader() }
                // The whole gallery goes into a single item rather than one item per image.
                if (gallery.isEmpty()) {
                    scope.item { PortfolioEmpty() }
                } else {
                    scope.item {
                        GalleryGrid(gallery)
                    }
                }
            }

            FreelancerProfileTab.Reviews -> {
                scope.item {
                    ReviewsHeader(staff)
                }
                val reviews = staff.reviews.orEmpty()
                if (reviews.isEmpty()) {
                    scope.item {
                        NoReviewsBlock()
                    }
                } else {
                    // Review ids are used as keys, so they must be unique in the same way as
                    // service ids.
                    scope.items(reviews, key = { it.id }) { review ->
                        ReviewRow(review)
                    }
                }
            }

            FreelancerProfileTab.Location -> {
                scope.item { LocationHeader() }
                scope.item {
                    LocationDetails(staff, context)
                }
                // Both map items read from staff.maps: a null maps adds neither item, and each one
                // also needs its own string to be non-blank.
                staff.maps?.embedUrl?.takeIf { it.isNotBlank() }?.let { embed ->
                    scope.item {
                        MapEmbed(embed)
                    }
                }
                staff.maps?.honesty?.takeIf { it.isNotBlank() }?.let { honesty ->
                    scope.item {
                        HonestyNote(honesty)
                    }
                }
                // The card is shown only for a non-blank venue name, even though the whole staff
                // object is also passed to it.
                staff.worksAt?.name?.takeIf { it.isNotBlank() }?.let { venue ->
                    scope.item {
                        WorksAtCard(venue, staff)
                    }
                }
                // takeIf returns null for the empty list that orEmpty gives, so a missing or empty
                // nearby list adds no item.
                staff.nearby.orEmpty().takeIf { it.isNotEmpty() }?.let { nearby ->
                    scope.item {
                        NearbyVenues(nearby, onOpenNearby)
                    }
                }
            }

            else ->
                Unit
        }
    }
}
