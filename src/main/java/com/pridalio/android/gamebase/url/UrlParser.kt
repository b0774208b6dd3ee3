/*
 * Splits a URL into scheme, host, an action value and the remaining query parameters, and compares
 * instances by those parsed parts. Parsing runs once in init. A null or unparsable URL leaves
 * scheme, host and action null and params empty. equals and hashCode use the parsed fields, not
 * the url string.
 */
package com.pridalio.android.gamebase.url

import java.net.URI

class UrlParser(
        val url: String?
) {
    var scheme: String? = null
    var host: String? = null
    var action: String? = null
    val params: MutableMap<String, String> = mutableMapOf()

    init {
        try {
            val uri = URI(url!!)

            scheme = uri.scheme
            host = uri.host

            uri.query?.let { query ->
                query.split("&").filter { it.contains("=") }.forEach {
                    // The split happens on every "=", and only the first two pieces are used. For
                    // example, "?action=open&id=7&x" gives action "open" and params {id=7}, with
                    // "x" dropped by the filter. "a=b=c" keeps "b", and a repeated key keeps its
                    // last value.
                    val keyValue = it.split("=")

                    if (keyValue.size > 1) {
                        if (keyValue[0] == "action") {
                            action = keyValue[1]
                        } else {
                            params[keyValue[0]] = keyValue[1]
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A missing or malformed URL leaves the parsed fields unset.
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other is UrlParser) {
            return  this.scheme == other.scheme
                    && this.host == other.host
                    && this.action == other.action
                    && this.paramsMatch(other.params)
        }

        return false
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, with null counted as 0, so parsers that are equal hash
        // alike.
        var result = scheme?.hashCode() ?: 0
        result = 31 * result + (host?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + params.hashCode()
        return result
    }

    /**
     * Sizes are compared first, then each key and value. The return false inside forEach leaves
     * paramsMatch itself, since forEach is inline. A failed cast yields false.
     */
    private fun paramsMatch(other: Any?): Boolean {
        return try {
            (other as Map<*, *>).run {
                if (params.size != size) return false
                params.forEach { (checkKey, checkValue) ->
                    if (!containsKey(checkKey)) return false
                    if (this[checkKey] != checkValue) return false
                }
                true
            }
        } catch (e: Exception) {
            false
        }
    }
}
