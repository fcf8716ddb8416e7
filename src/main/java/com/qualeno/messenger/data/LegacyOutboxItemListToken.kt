/*
 * Gson type token that carries the full List<OutboxItem> type for deserializing lists.
 */
package com.qualeno.messenger.data

import com.google.gson.reflect.TypeToken

private class LegacyOutboxItemListToken : TypeToken<List<OutboxItem>>()
