/*
 * Plain mutable fields with no checks, so whoever fills them must keep the positions within
 * buffer.
 */
package app.support.flatbuffer;

import java.nio.ByteBuffer;

/**
 * A view of one table in a flat buffer: where it and its vtable start, and the vtable's size.
 */
public final class MetadataTable {
    public ByteBuffer buffer;
    public int tablePosition;
    public int vtablePosition;
    public int vtableSize;
}
