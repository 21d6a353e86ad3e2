/*
 * Stand-in for the UMeng Share SDK (com.umeng.socialize): an image to share, by address.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
