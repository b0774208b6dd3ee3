/*
 * Downloads the target URL with a blocking OkHttp GET and returns the body text, or null on a
 * non-2xx status, a missing body or any exception.
 */
package com.pridalio.android.gamebase.localization

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.LocalizedStringLoader
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class NetworkStringLoader : LocalizedStringLoader() {
    private val client = OkHttpClient.Builder().build()
    override fun load(context: Context, target: String, warnLog: Boolean): String? {
        return try {
            val request: Request = Request.Builder().url(target).build()
            // execute blocks the calling thread until the response arrives; a malformed URL or an
            // I/O failure is caught below.
            val response: Response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                if (warnLog) {
                    Logger.w("GamebaseStringLoader", "Could not load resource file via network.")
                }
                // Closing releases the connection, because the body is never read on this path.
                response.close()
                return null
            }
            val body: ResponseBody? = response.body()
            body?.string()
        } catch (e: Exception) {
            if (warnLog) {
                Logger.w("GamebaseStringLoader", "Could not load resource file via network.")
            }
            null
        }
    }
}
