// Stand-in for Huawei HMS Ads (com.huawei.hms.ads.nativead).
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    private MediaContent mediaContent;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the content, unlike HMS Ads, which renders it in the view.
     */
    public void setMediaContent(MediaContent content) {
        mediaContent = content;
    }
}
