// Stand-in for Facebook Audience Network's AdIconView (not served by any registry here): an empty
// view.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdIconView extends RelativeLayout {
    public AdIconView(Context context) {
        super(context);
    }
}
