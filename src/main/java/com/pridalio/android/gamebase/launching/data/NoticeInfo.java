/*
 * Read-only title and message of launching.notice, reached through LaunchingInfo.getNoticeInfo.
 * Either may be null.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A notice to show once launching is done.
 */
public class NoticeInfo extends ValueObject {
    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
