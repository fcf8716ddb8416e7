/*
 * Gson type token for List<OutboxItem>, so deserialization keeps the element type.
 */
package com.qualeno.messenger.data

import com.google.gson.reflect.TypeToken

private class OutboxItemListToken : TypeToken<List<OutboxItem>>()
