// Stand-in for Google Play services' Result (Play services are not served by any registry here).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
