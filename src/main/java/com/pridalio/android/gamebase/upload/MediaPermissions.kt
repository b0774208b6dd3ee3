/*
 * Works out which media read permissions an accept list needs and requests the missing ones.
 * buildMediaPermissionMap checks the accept types against image, video and audio in turn. For each
 * category that matches, it records whether the context already holds the matching READ_MEDIA_
 * permission. getDeniedPermissions picks out the entries marked false, and requestPermissions
 * passes such a list to SimplePermissionsActivity.
 */
package com.pridalio.android.gamebase.upload

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity
import com.pridalio.android.gamebase.base.common.hasPermission
import com.pridalio.android.gamebase.webview.uploader.MediaType

internal object MediaPermissions {
    const val REQUEST_CODE_CAMERA = 10
    const val REQUEST_CODE_STORAGE = 20
    const val REQUEST_CODE_MEDIA = 30

    /**
     * 입력된 허용 타입 배열을 분석하여 필요한 권한 맵을 생성합니다.
     *
     * @param context 컨텍스트
     * @param acceptTypes 허용되는 파일 타입 배열 (MIME 타입/ 확장자 문자열 포함)
     */
    fun buildMediaPermissionMap(context: Context, acceptTypes: Array<String>): Map<String, Boolean> {
        return HashMap<String, Boolean>().apply {
            if (MediaTypeMatcher.matchesMediaType(acceptTypes, MediaType.IMAGE)) {
                put(Manifest.permission.READ_MEDIA_IMAGES, context.hasPermission(Manifest.permission.READ_MEDIA_IMAGES))
            }
            if (MediaTypeMatcher.matchesMediaType(acceptTypes, MediaType.VIDEO)) {
                put(Manifest.permission.READ_MEDIA_VIDEO, context.hasPermission(Manifest.permission.READ_MEDIA_VIDEO))
            }
            if (MediaTypeMatcher.matchesMediaType(acceptTypes, MediaType.AUDIO)) {
                put(Manifest.permission.READ_MEDIA_AUDIO, context.hasPermission(Manifest.permission.READ_MEDIA_AUDIO))
            }
        }
    }

    /**
     * 권한 맵을 분석하여, 거부된 권한(false) 목록을 반환합니다.
     *
     * @param mediaPermissionMap 권한 맵. key는 권한 문자열, value는 허용 여부(true/false).
     */
    fun getDeniedPermissions(mediaPermissionMap: Map<String, Boolean>): List<String> {
        val deniedPermissions = mutableListOf<String>()

        // Order follows the map passed in, and a HashMap from buildMediaPermissionMap has no fixed
        // order. An empty map gives an empty list.
        for ((permission, isGranted) in mediaPermissionMap) {
            if (!isGranted) {
                deniedPermissions.add(permission)
            }
        }

        return deniedPermissions
    }

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        val intent = Intent(activity, SimplePermissionsActivity::class.java).apply {
            putExtra("permissions", permissions)
            putExtra("requestCode", requestCode)
        }

        // The same requestCode goes into the extras and into startActivityForResult, so the result
        // that reaches the activity carries the code the caller chose.
        activity.startActivityForResult(intent, requestCode)
    }
}
