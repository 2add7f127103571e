// Stand-in for the MoPub SDK's MediaLayout (not served by any registry here): the frame a native
// ad's media goes in; MoPub loads nothing here, so it stays empty.
package com.mopub.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaLayout extends RelativeLayout {
    public MediaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
