/*
 * Locates an embedded FlatBuffers-style table inside a mapped file whose header holds a big-endian
 * table directory. readMetadata works on a duplicate, so the caller's buffer position and order
 * stay untouched; it walks the directory to the 'meta' table, scans that table's entries for an
 * 'Emji' or 'emji' tag, then switches to little-endian to resolve the root table and its vtable.
 * More than 100 tables, no 'meta' table or no matching entry ends in IOException.
 */
package app.support.util;

import app.support.flatbuffer.MetadataTable;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

public abstract class MetadataBufferReader {
    public static MetadataTable readMetadata(MappedByteBuffer mappedByteBuffer) throws IOException {
        ByteBuffer byteBufferDuplicate = mappedByteBuffer.duplicate();
        byteBufferDuplicate.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) byteBufferDuplicate).position(byteBufferDuplicate.position() + 4);
        // The 16-bit count is masked to stay unsigned, so 0xFFFF reads as 65535 and is rejected by
        // the limit instead of becoming -1.
        int tableCount = byteBufferDuplicate.getShort() & 65535;
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        ((Buffer) byteBufferDuplicate).position(byteBufferDuplicate.position() + 6);
        long metaOffset = -1;
        int entryIndex = 0;
        int tableIndex = 0;
        while (true) {
            if (tableIndex >= tableCount) {
                break;
            }
            // Each directory record is 16 bytes: the tag, 4 skipped bytes, the offset read as
            // unsigned 32 bits, and 4 more skipped bytes.
            int tag = byteBufferDuplicate.getInt();
            ((Buffer) byteBufferDuplicate).position(byteBufferDuplicate.position() + 4);
            long offset = byteBufferDuplicate.getInt() & 0xffffffffL;
            ((Buffer) byteBufferDuplicate).position(byteBufferDuplicate.position() + 4);
            // 'meta' table tag
            if (1835365473 == tag) {
                metaOffset = offset;
                break;
            }
            tableIndex++;
        }
        if (metaOffset != -1) {
            // metaOffset is treated as an absolute position: moving by its difference from the
            // current position lands on it, so position 60 with offset 300 skips 240.
            int skip = (int) (metaOffset - byteBufferDuplicate.position());
            ((Buffer) byteBufferDuplicate).position(byteBufferDuplicate.position() + skip);
            ((Buffer) byteBufferDuplicate).position(byteBufferDuplicate.position() + 12);
            // After the 12-byte skip the entry count is read unsigned; each entry is 12 bytes:
            // tag, offset relative to metaOffset, and an int that is read and discarded.
            long entryCount = byteBufferDuplicate.getInt() & 0xffffffffL;
            while (entryIndex < entryCount) {
                int entryTag = byteBufferDuplicate.getInt();
                long entryOffset = byteBufferDuplicate.getInt() & 0xffffffffL;
                byteBufferDuplicate.getInt();
                // 'Emji' or 'emji' entry tag
                if (1164798569 == entryTag || 1701669481 == entryTag) {
                    ((Buffer) byteBufferDuplicate).position((int) (entryOffset + metaOffset));
                    MetadataTable table = new MetadataTable();
                    // Directory fields are big-endian but the embedded table is little-endian; the
                    // returned table keeps this order on the shared duplicate.
                    byteBufferDuplicate.order(ByteOrder.LITTLE_ENDIAN);
                    // The absolute getInt leaves the position at the table start, and the root
                    // offset is relative to it: position 400 holding 12 puts the table at 412, and
                    // if 412 holds 8 the vtable sits at 404.
                    int rootOffset = byteBufferDuplicate.getInt(byteBufferDuplicate.position());
                    int tablePosition = byteBufferDuplicate.position() + rootOffset;
                    table.buffer = byteBufferDuplicate;
                    table.tablePosition = tablePosition;
                    table.vtablePosition = tablePosition - byteBufferDuplicate.getInt(tablePosition);
                    table.vtableSize = table.buffer.getShort(table.vtablePosition);
                    return table;
                }
                entryIndex++;
            }
        }
        throw new IOException("Cannot read metadata.");
    }
}
