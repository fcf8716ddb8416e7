package com.qualeno.messenger.ui.account

import com.qualeno.messenger.data.api.SecuritySessionDto

// List key for a session row; rows without an id fall back to their hash.
internal object SessionIdKey : (SecuritySessionDto) -> Any {
    /**
     * The hash is widened to Long so both kinds of key share the id's type.
     */
    override fun invoke(it: SecuritySessionDto): Any = it.id ?: it.hashCode().toLong()
}
