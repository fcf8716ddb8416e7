/*
 * Gives each contact a key: id, else uuid, else name, else empty.
 */
package com.qualeno.messenger.ui.social

import com.qualeno.messenger.data.api.MatchedContactDto

private class MatchedContactKey : Function1<MatchedContactDto, Any> {
    override fun invoke(it: MatchedContactDto): Any = it.id ?: it.uuid ?: it.name.orEmpty()
}
