/*
 * Holds one ringtone choice: its display name, its content Uri and the loaded Ringtone.
 */
package com.alsato.boost.chargemonitor.model;

import android.media.Ringtone;
import android.net.Uri;

public final class RingtoneItem {
    public String name;
    public Uri uri;
    public Ringtone ringtone;
}
