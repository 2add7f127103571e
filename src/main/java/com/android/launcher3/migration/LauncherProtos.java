package com.android.launcher3.migration;

import com.google.a.a.a_2;
import com.google.a.a.a_2.a_3;
import com.google.a.a.b_2;
import com.google.a.a.c_2;

import java.io.UnsupportedEncodingException;

public interface LauncherProtos {

    public static interface ExtensionMarker {
    }

    public static interface ProtoMarker {
    }

    /**
     * One stored launcher item. Each field is written under its own number, 1 to 12. A field that
     * still holds its default is skipped, so these defaults must match on the reading side.
     */
    public final static class ItemInfo extends c_2 {
        /**
         * Volatile so the double-checked read in emptyArray sees a fully built array.
         */
        private static volatile ItemInfo[] cachedEmpty;
        public int screen;
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;
        public int rank;
        public String title = "";
        public String packageName = "";
        public String className = "";
        /**
         * itemType and container default to 1, not 0. Setting either to 0 makes it get written.
         */
        public int itemType = 1;
        public int container = 1;
        public int ordinal;

        /**
         * Every caller gets the same zero-length array. Sharing it is harmless because it has no
         * slots to change.
         */
        public static ItemInfo[] emptyArray() {
            if (cachedEmpty == null) {
                synchronized (b_2.a) {
                    if (cachedEmpty == null) {
                        cachedEmpty = new ItemInfo[0];
                    }
                }
            }
            return cachedEmpty;
        }

        public ItemInfo() {
            // No serialized size computed yet
            this.p = -1;
        }

        @Override
        public final void a(a_2 output)
                throws a_3, UnsupportedEncodingException {
            // Fields go out in ascending number order. Numeric fields are skipped at 0, strings
            // when empty.
            if (this.screen != 0) {
                output.a(1, this.screen);
            }
            if (this.cellX != 0) {
                output.a(2, this.cellX);
            }
            if (this.cellY != 0) {
                output.a(3, this.cellY);
            }
            if (this.spanX != 0) {
                output.a(4, this.spanX);
            }
            if (this.spanY != 0) {
                output.a(5, this.spanY);
            }
            if (this.rank != 0) {
                output.a(6, this.rank);
            }
            if (!this.title.equals("")) {
                output.a(7, this.title);
            }
            if (!this.packageName.equals("")) {
                output.a(8, this.packageName);
            }
            if (!this.className.equals("")) {
                output.a(9, this.className);
            }
            // Compared against 1, the declared default, unlike the numeric fields above.
            if (this.itemType != 1) {
                output.a(10, this.itemType);
            }
            if (this.container != 1) {
                output.a(11, this.container);
            }
            if (this.ordinal != 0) {
                output.a(12, this.ordinal);
            }
            super.a(output);
        }

        @Override
        protected final int b() {
            // Every condition below mirrors the one in a(). A field left out there is left out
            // here too, so change both together.
            int i = super.b();
            if (this.screen != 0) {
                i += a_2.b(1, this.screen);
            }
            if (this.cellX != 0) {
                i += a_2.b(2, this.cellX);
            }
            if (this.cellY != 0) {
                i += a_2.b(3, this.cellY);
            }
            if (this.spanX != 0) {
                i += a_2.b(4, this.spanX);
            }
            if (this.spanY != 0) {
                i += a_2.b(5, this.spanY);
            }
            if (this.rank != 0) {
                i += a_2.b(6, this.rank);
            }
            if (!this.title.equals("")) {
                i += a_2.b(7, this.title);
            }
            if (!this.packageName.equals("")) {
                i += a_2.b(8, this.packageName);
            }
            if (!this.className.equals("")) {
                i += a_2.b(9, this.className);
            }
            if (this.itemType != 1) {
                i += a_2.b(10, this.itemType);
            }
            if (this.container != 1) {
                i += a_2.b(11, this.container);
            }
            if (this.ordinal != 0) {
                i += a_2.b(12, this.ordinal);
            }
            return i;
        }
    }

    /**
     * Every entry is written under field number 1, once per item and in array order.
     */
    public static final class ItemList extends c_2 {
        public LauncherProtos.ItemInfo[] items;

        public ItemList() {
            // Starts from the shared empty array rather than null, so a fresh list writes no
            // items.
            this.items = ItemInfo.emptyArray();
            this.p = -1;
        }

        @Override
        public final void a(a_2 output)
                throws a_3, UnsupportedEncodingException {
            if ((this.items != null) && (this.items.length > 0)) {
                for (int i = 0; i < this.items.length; i++) {
                    ItemInfo item = this.items[i];
                    // Null slots are skipped rather than written, so holes in the array are
                    // allowed.
                    if (item != null) {
                        output.a(1, item);
                    }
                }
            }
            super.a(output);
        }

        @Override
        protected final int b() {
            int i = super.b();
            if ((this.items != null) && (this.items.length > 0)) {
                for (int j = 0; j < this.items.length; j++) {
                    ItemInfo item = this.items[j];
                    if (item != null) {
                        i += a_2.b(1, item);
                    }
                }
            }
            return i;
        }
    }
}
