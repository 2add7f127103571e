/*
 * Protobuf nano message classes for launcher items during migration: ItemInfo holds one item's
 * grid cell, span, rank, labels, type and container, and ItemList holds a repeated run of them as
 * field 1. Each message writes itself with writeTo, reports its byte size with
 * computeSerializedSize and parses with mergeFrom. The size must equal what writeTo emits, because
 * the nano runtime caches it in cachedSize, where -1 means not yet computed. Fields equal to their
 * default are neither written nor counted, so a reader gets them back only from initial values.
 */
package com.android.launcher3.migration;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface LauncherProtos {

    public static interface ExtensionMarker {
    }

    public static interface ProtoMarker {
    }

    /**
     * One launcher item; every field defaults to 0 or an empty string except itemType and
     * container, which default to 1.
     */
    public final static class ItemInfo extends MessageNano {
        /**
         * Shared zero-length array handed out by emptyArray; volatile lets the double-checked lock
         * below publish it to other threads.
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
        public int itemType = 1;
        public int container = 1;
        public int ordinal;

        public static ItemInfo[] emptyArray() {
            if (cachedEmpty == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    // The second null check inside the lock stops two threads that both saw null
                    // from each creating an array.
                    if (cachedEmpty == null) {
                        cachedEmpty = new ItemInfo[0];
                    }
                }
            }
            return cachedEmpty;
        }

        public ItemInfo() {
            // No serialized size computed yet
            this.cachedSize = -1;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Fields go out in ascending field-number order and are skipped at their default, so a
            // freshly built ItemInfo writes nothing here.
            if (this.screen != 0) {
                output.writeInt32(1, this.screen);
            }
            if (this.cellX != 0) {
                output.writeInt32(2, this.cellX);
            }
            if (this.cellY != 0) {
                output.writeInt32(3, this.cellY);
            }
            if (this.spanX != 0) {
                output.writeInt32(4, this.spanX);
            }
            if (this.spanY != 0) {
                output.writeInt32(5, this.spanY);
            }
            if (this.rank != 0) {
                output.writeInt32(6, this.rank);
            }
            if (!this.title.equals("")) {
                output.writeString(7, this.title);
            }
            if (!this.packageName.equals("")) {
                output.writeString(8, this.packageName);
            }
            if (!this.className.equals("")) {
                output.writeString(9, this.className);
            }
            // Because itemType and container default to 1, a value of 0 is written for them while
            // 1 is omitted.
            if (this.itemType != 1) {
                output.writeInt32(10, this.itemType);
            }
            if (this.container != 1) {
                output.writeInt32(11, this.container);
            }
            if (this.ordinal != 0) {
                output.writeInt32(12, this.ordinal);
            }
            super.writeTo(output);
        }

        /**
         * Adds tag bytes plus value bytes for each non-default field; for example cellX 3 costs
         * one tag byte and one varint byte, 2 in all, while any negative int32 takes 10 value
         * bytes.
         */
        @Override
        protected final int computeSerializedSize() {
            // Every condition below mirrors the one in writeTo(). A field left out there is left out
            // here too, so change both together.
            int i = super.computeSerializedSize();
            if (this.screen != 0) {
                i += CodedOutputByteBufferNano.computeInt32Size(1, this.screen);
            }
            if (this.cellX != 0) {
                i += CodedOutputByteBufferNano.computeInt32Size(2, this.cellX);
            }
            if (this.cellY != 0) {
                i += CodedOutputByteBufferNano.computeInt32Size(3, this.cellY);
            }
            if (this.spanX != 0) {
                i += CodedOutputByteBufferNano.computeInt32Size(4, this.spanX);
            }
            if (this.spanY != 0) {
                i += CodedOutputByteBufferNano.computeInt32Size(5, this.spanY);
            }
            if (this.rank != 0) {
                i += CodedOutputByteBufferNano.computeInt32Size(6, this.rank);
            }
            if (!this.title.equals("")) {
                i += CodedOutputByteBufferNano.computeStringSize(7, this.title);
            }
            if (!this.packageName.equals("")) {
                i += CodedOutputByteBufferNano.computeStringSize(8, this.packageName);
            }
            if (!this.className.equals("")) {
                i += CodedOutputByteBufferNano.computeStringSize(9, this.className);
            }
            if (this.itemType != 1) {
                i += CodedOutputByteBufferNano.computeInt32Size(10, this.itemType);
            }
            if (this.container != 1) {
                i += CodedOutputByteBufferNano.computeInt32Size(11, this.container);
            }
            if (this.ordinal != 0) {
                i += CodedOutputByteBufferNano.computeInt32Size(12, this.ordinal);
            }
            return i;
        }
        /**
         * Reads the fields back by their numbers; a field that is absent keeps its default.
         */
        @Override
        public ItemInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is the field number shifted left by three, or'd with the wire type: 8 is
                // field 1 as a varint (1<<3|0), and 58 is field 7 as a length-delimited string
                // (7<<3|2).
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of the input, which ends the parse.
                    case 0:
                        return this;
                    case 8:
                        this.screen = input.readInt32();
                        break;
                    case 16:
                        this.cellX = input.readInt32();
                        break;
                    case 24:
                        this.cellY = input.readInt32();
                        break;
                    case 32:
                        this.spanX = input.readInt32();
                        break;
                    case 40:
                        this.spanY = input.readInt32();
                        break;
                    case 48:
                        this.rank = input.readInt32();
                        break;
                    case 58:
                        this.title = input.readString();
                        break;
                    case 66:
                        this.packageName = input.readString();
                        break;
                    case 74:
                        this.className = input.readString();
                        break;
                    case 80:
                        this.itemType = input.readInt32();
                        break;
                    case 88:
                        this.container = input.readInt32();
                        break;
                    case 96:
                        this.ordinal = input.readInt32();
                        break;
                    default:
                        // Unknown fields are skipped; parseUnknownField returns false on an
                        // end-group tag, which also ends this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Holds repeated ItemInfo entries under field 1, each stored as a nested length-delimited
     * message.
     */
    public static final class ItemList extends MessageNano {
        public LauncherProtos.ItemInfo[] items;

        public ItemList() {
            // Starting from the shared empty array rather than null gives writeTo,
            // computeSerializedSize and mergeFrom a length of 0 to work with.
            this.items = ItemInfo.emptyArray();
            this.cachedSize = -1;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if ((this.items != null) && (this.items.length > 0)) {
                for (int i = 0; i < this.items.length; i++) {
                    ItemInfo item = this.items[i];
                    // Null slots are skipped, so they drop out of the serialized form and a reader
                    // sees a shorter array.
                    if (item != null) {
                        output.writeMessage(1, item);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            int i = super.computeSerializedSize();
            if ((this.items != null) && (this.items.length > 0)) {
                for (int j = 0; j < this.items.length; j++) {
                    ItemInfo item = this.items[j];
                    if (item != null) {
                        i += CodedOutputByteBufferNano.computeMessageSize(1, item);
                    }
                }
            }
            return i;
        }

        /**
         * Each field 1 read adds one item at the end of the array.
         */
        @Override
        public ItemList mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 is field 1 with wire type 2; getRepeatedFieldArrayLength counts how
                    // many field-1 tags follow back to back without consuming them, so a whole run
                    // is read in one array growth.
                    case 10: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.items == null ? 0 : this.items.length;
                        // Existing items keep their positions; e.g. 2 items held and a run of 3
                        // give a length of 5, filled at indices 2 to 4.
                        ItemInfo[] newArray = new ItemInfo[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.items, 0, newArray, 0, i);
                        }
                        // Every item but the last is followed by readTag to consume the next
                        // field-1 tag, which was already counted above.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ItemInfo();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // No tag is read after the last item, so the outer loop's readTag picks up
                        // whatever field comes next.
                        newArray[i] = new ItemInfo();
                        input.readMessage(newArray[i]);
                        this.items = newArray;
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }
}
