/*
 * Lenient org.json accessors that return defaults instead of throwing. Absent or null keys give
 * the fallback, an empty array or null, and array items of the wrong type are skipped.
 */
package org.melvovik.airpointreading.model

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.text(key: String, fallback: String = "") = if (has(key) && !isNull(key)) optString(key, fallback) else fallback
/**
 * Trims the value and turns blank strings into null.
 */
fun JSONObject.nullableText(key: String): String? = if (has(key) && !isNull(key)) optString(key).trim().takeIf { it.isNotEmpty() } else null
fun JSONObject.array(key: String): JSONArray = optJSONArray(key) ?: JSONArray()
fun JSONObject.objectOrNull(key: String): JSONObject? = optJSONObject(key)
fun JSONArray.objects() = (0 until length()).mapNotNull { optJSONObject(it) }
fun JSONArray.strings() = (0 until length()).mapNotNull { optString(it).trim().takeIf { value -> value.isNotEmpty() } }
fun JSONArray.objectsOrArrays() = (0 until length()).mapNotNull { when (val value = opt(it)) {
    is JSONObject, is JSONArray -> value
    else -> null
} }
