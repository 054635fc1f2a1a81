package org.melvovik.airpointreading.data

import java.net.URLEncoder

/**
 * Every character outside letters, digits, dot, underscore and hyphen becomes "_", so "a/b c"
 * gives "a_b_c".
 */
internal fun String.safeFileName(): String = replace(Regex("""[^A-Za-z0-9._-]"""), "_")

/**
 * URLEncoder encodes spaces as "+" for forms, so they are changed to "%20" for path use: "a b"
 * gives "a%20b".
 */
internal fun String.urlPath(): String =
    URLEncoder.encode(this, Charsets.UTF_8.name())
        .replace("+", "%20")
