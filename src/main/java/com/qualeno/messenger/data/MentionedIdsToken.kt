/*
 * Gson type token that keeps the List<Long> element type through generic erasure.
 */
package com.qualeno.messenger.data

import com.google.gson.reflect.TypeToken

private class MentionedIdsToken : TypeToken<List<Long>>()
