/*
 * Keys a category by its id, else its slug, else its name, else an empty string.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.CategoryTreeDto

internal val CategoryTreeKey = { it: CategoryTreeDto -> it.id ?: it.slug ?: it.name ?: "" }
