package com.pridalio.android.gamebase.upload

import com.pridalio.android.gamebase.webview.uploader.MediaType

object MediaTypeMatcher {
    private val MEDIA_CATEGORIES = setOf("audio", "image", "video")

    private val IMAGE_EXTENSIONS = setOf(
        ".avif", ".bmp", ".gif", ".ico", ".jpeg",
        ".jpg", ".png", ".svg", ".tif", ".tiff", ".webp"
    )
    private val VIDEO_EXTENSIONS = setOf(
        ".avi", ".mp4", ".mpeg", ".ogv",
        ".ts", ".webm", ".3gp", ".3g2"
    )

    /**
     * ".mpeg", ".3gp" and ".3g2" appear in both the video and audio sets, so they match both
     * types.
     */
    private val AUDIO_EXTENSIONS = setOf(
        ".aac", ".mid", ".midi", ".mp3", ".mpeg",
        ".oga", ".opus", ".wav", ".weba", ".3gp", ".3g2"
    )

    private val ALL_MEDIA_EXTENSIONS = IMAGE_EXTENSIONS + VIDEO_EXTENSIONS + AUDIO_EXTENSIONS

    /**
     * 주어진 accept 배열 중 MediaType과 매칭되는 요소가 있다면 true를 반환합니다.
     *
     * @param acceptTypes Content-Type / 확장자를 포함하는 String 배열
     * @param targetType 검사할 MediaType
     * @return 매칭되는 값이 하나라도 있으면 true, 없다면 false
     */
    fun matchesMediaType(acceptTypes: Array<String>, targetType: MediaType): Boolean {
        // The when covers every MediaType, so a new enum value needs its own branch here.
        val (validExtensions, validMainType) = when (targetType) {
            MediaType.IMAGE -> IMAGE_EXTENSIONS to "image"
            MediaType.VIDEO -> VIDEO_EXTENSIONS to "video"
            MediaType.AUDIO -> AUDIO_EXTENSIONS to "audio"
        }

        return acceptTypes.any { type ->
            when {
                type.contains("/") -> validMainType == type.substringBefore("/")
                // The whole string must equal a listed extension, including the leading dot, so
                // ".PNG" does not match.
                type.contains(".") -> type in validExtensions
                else -> false
            }
        }
    }

    /**
     * 주어진 accept 배열의 모든 요소가 media 타입(오디오/이미지/비디오)인지 확인합니다.
     *
     * @param acceptTypes Content-Type / 확장자를 포함하는 String 배열
     * @return 모든 요소가 image, video, audio 계열이면 true, 아니면 false
     */
    fun isMediaOnly(acceptTypes: Array<String>): Boolean = acceptTypes.all { type ->
        when {
            // Returns true for an empty array.
            type.contains("/") -> type.substringBefore("/") in MEDIA_CATEGORIES
            type.contains(".") -> type in ALL_MEDIA_EXTENSIONS
            else -> false
        }
    }
}
