/*
 * Provides null-tolerant text helpers that can be called as static methods from Java: blank and
 * empty checks, first-letter capitalization, list formatting, and stack-trace rendering that
 * leaves out traces whose cause chain holds an unknown-host error.
 */
package com.pridalio.android.gamebase.base.common

import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException
import java.util.Locale

class TextUtilsKt {
    companion object {
        @JvmStatic
        fun isBlank(string: String?): Boolean {
            return string.isNullOrBlank()
        }

        @JvmStatic
        fun isEmpty(string: String?): Boolean {
            return string.isNullOrEmpty()
        }

        @JvmStatic
        fun capitalize(string: String?): String {
            // Null becomes an empty string, and only a lowercase first character is uppercased
            // with the root locale, e.g. "abc" gives "Abc" while "1ab" stays "1ab".
            return string.orEmpty().replaceFirstChar { f ->
                if (f.isLowerCase()) {
                    f.uppercase(Locale.ROOT)
                } else {
                    f.toString()
                }
            }
        }

        @JvmStatic
        fun listToString(list: List<*>?): String? {
            // A null list returns null; [1, 2] gives "[1, 2]" and an empty list gives "[]".
            return list?.joinToString(prefix = "[", postfix = "]", separator = ", ")
        }

        @JvmStatic
        fun stackTraceToString(tr: Throwable?): String {
            if (tr == null) {
                return ""
            }

            // 원인 체인에 UnknownHostException이 있으면 스택 트레이스 대신 빈 문자열을 반환합니다.
            var e: Throwable? = tr
            while (e != null) {
                if (e is UnknownHostException) {
                    return ""
                }
                e = e.cause
            }

            val stringWriter = StringWriter()
            val pw = PrintWriter(stringWriter)
            tr.printStackTrace(pw)
            // Flushing writes any buffered output into the StringWriter before it is read.
            pw.flush()
            return stringWriter.toString()
        }
    }
}
