/*
 * Filled by ValueObject.fromJson in ImageNoticeClient. isEmpty and getClickSchemes read the notice
 * list, and both treat a null list like an empty one.
 */
package com.pridalio.android.gamebase.imagenotice;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The image notices of the server: the page that shows them, and each notice with the URL a click
 * on it goes to.
 */
public class ImageNoticeInfo extends ValueObject {
    public String url;
    public List<ImageNotice> notices;

    public boolean isEmpty() {
        return notices == null || notices.isEmpty();
    }

    public List<String> getClickSchemes() {
        List<String> schemes = new ArrayList<>();
        if (notices != null) {
            for (ImageNotice notice : notices) {
                // Adds one entry per notice in list order, null when a notice has no click scheme,
                // so indexes match the notices.
                schemes.add(notice.clickScheme);
            }
        }
        return schemes;
    }

    public static class ImageNotice {
        public long imageNoticeId;
        public String imageUrl;
        public String clickScheme;
    }
}
