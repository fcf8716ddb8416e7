/*
 * Draws one lazy-list item as a 240dp header with a swipeable image pager, share and favourite
 * buttons in the top-right corner, and a page counter in the bottom-right. The caller owns
 * heroPager, so the pager and the counter read the same current page and stay in step. The
 * counter's total comes from gallery.size, not from the pager state. What favouriting does is left
 * entirely to the caller's onToggleFavorite.
 */
package com.qualeno.messenger.ui.services

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.BusinessDto

/**
 * Implements a composable function type, so an instance can be passed wherever a LazyItemScope
 * item body is expected.
 */
internal class HeroItemContent(
    private val gallery: List<String>,
    private val heroPager: PagerState,
    private val onToggleFavorite: () -> Unit,
    private val staff: BusinessDto,
    private val context: Context
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The fixed height keeps the header the same size whether or not there are images, and the
        // surfaceVariant background shows through when the gallery is empty.
        Box(
            Modifier
                .fillMaxWidth()
                .height(240.dp)
                .background(MaterialTheme.colorScheme.surfaceVariant)
        ) {
            // The pager is composed only when there is at least one image.
            if (gallery.isNotEmpty()) {
                HorizontalPager(
                    state = heroPager,
                    modifier =
                        Modifier
                            .fillMaxSize(),
                    pageContent = HeroPage(gallery)
                )
            }
            // This row is declared after the pager inside the Box, so the buttons are drawn on top
            // of the images.
            Row(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A null catalogueUrl reaches the share action as an empty string.
                IconButton(
                    onClick = ShareCatalogueAction(context, staff, staff.catalogueUrl.orEmpty()),
                    modifier =
                        Modifier
                            .clip(
                                CircleShape
                            ).background(Color.White.copy(alpha = 0.92f))
                ) { Icon(Icons.Default.Share, "Share catalogue") }
                // The icon comes from FavoriteIconContent reading staff, and the button itself
                // only calls onToggleFavorite.
                IconButton(
                    onClick = onToggleFavorite,
                    modifier =
                        Modifier
                            .clip(
                                CircleShape
                            ).background(Color.White.copy(alpha = 0.92f))
                ) { FavoriteIconContent(staff) }
            }
            // The counter is hidden along with the pager when the gallery is empty, since it would
            // otherwise show "1 / 0".
            if (gallery.isNotEmpty()) {
                // currentPage is zero-based, so the first of five images shows "1 / 5".
                Text(
                    text = "${heroPager.currentPage + 1} / ${gallery.size}",
                    modifier =
                        Modifier
                            .align(Alignment.BottomEnd)
                            .padding(12.dp)
                            .clip(
                                RoundedCornerShape(10.dp)
                            ).background(Color.Black.copy(alpha = 0.55f))
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}
