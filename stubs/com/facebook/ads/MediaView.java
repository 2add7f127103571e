// Stand-in for Facebook Audience Network's MediaView (not served by any registry here): an empty
// view.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context) {
        super(context);
    }
}
