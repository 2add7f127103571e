/*
 * Builds the cursor returned for a cursor-kind request path.
 */
package com.welvelix.common.appcomm;

import android.database.Cursor;

public interface AppCommCursorHandler {

    Cursor buildCursor();

}
