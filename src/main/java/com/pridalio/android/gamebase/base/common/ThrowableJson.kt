@file:JvmName("ThrowableJson")

package com.pridalio.android.gamebase.base.common

import com.pridalio.android.gamebase.base.GamebaseException

import org.json.JSONObject

private const val defaultCode = -1

fun Throwable?.toJson(): JSONObject {
    val jsonObject: JSONObject

    // Null yields an empty object, never null.
    if (this == null) {
        // throwable이 null일 경우에는 빈 JSON 객체를 반환합니다.
        jsonObject = JSONObject()
    } else {
        // throwable이 GamebaseException일 경우에는 해당 에러의 json 값을 반환합니다.
        if (this is GamebaseException) {
            // GamebaseException supplies its own JSON, so its cause is not walked here.
            jsonObject = this.toJson()
        } else {
            // 그렇지 않은 경우에는 새로 JSONObject를 만들어 반환합니다.
            jsonObject = JSONObject()
            // Domain is the class string, e.g. "class java.io.IOException".
            jsonObject.put("domain", this.javaClass.toString())
            jsonObject.put("code", defaultCode)
            // A null message removes the key instead of storing null.
            jsonObject.put("message", this.message)

            // throwable의 원인(cause)을 "error" 키로 추가합니다.
            val cause = this.cause
            // Skipping a self-referencing cause keeps the recursion from looping forever.
            if (cause != null && cause !== this) {
                jsonObject.put("error", cause.toJson())
            }
        }
    }

    return jsonObject
}

fun Throwable?.toJsonString(): String {
    return toJson().toString()
}
