/*
 * Draws a horizontally scrollable row of filter chips as a lazy list item. The MutableState is
 * shared with the caller: each chip's selection reads it, and each click handler is built from it
 * and the chip's label.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CatalogDto

/**
 * One filter chip per menu group, after "All". Labels come from the staff's menu groups,
 * else from the distinct menu groups of the services.
 */
internal class ServiceGroupChipRow(

    private val staff: BusinessDto,

    private val services: List<CatalogDto>,

    private val serviceGroup: MutableState<String>,

) : @Composable (LazyItemScope) -> Unit {

  @Composable
  override fun invoke(

      itemScope: LazyItemScope,

  ) {

    // A null list counts as empty.
    val groups = staff.menuGroups.orEmpty()

    val labels =

      if (groups.isNotEmpty()) {

        // Unlabelled staff groups are dropped, and duplicate labels are kept, unlike the fallback
        // branch.
        listOf("All") + groups.mapNotNull { it.label }

      } else {

        // E.g. menu groups Hair, null, Nails, Hair give All, Hair, Nails, in first-seen order.
        listOf("All") + services.mapNotNull { it.menuGroup }.distinct()

      }

    Row(

      modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),

      horizontalArrangement = Arrangement.spacedBy(8.dp),

      verticalAlignment = Alignment.Top,

    ) {

      // A chip is selected only on exact string equality, so a state value matching no label
      // leaves every chip unselected.
      labels.forEach { g ->

        FilterChip(

          selected = serviceGroup.value == g,

          onClick = SelectServiceGroup(g, serviceGroup),

          label = { ServiceGroupLabel(g) },

        )

      }

    }

  }

}
