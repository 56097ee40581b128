/*
 * Robolectric tests for several support helpers: string interleaving, TypefaceFileUtil's file and
 * buffer functions, MetadataBufferReader on a hand-built font buffer, and the encoder registrars.
 * Files live in a TemporaryFolder, so each test gets its own paths. The font helper lays out a
 * table directory, a metadata table and a small little-endian block, then maps the file read-only.
 * readMetadata is checked against those offsets.
 */
package app.support.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Process;
import android.os.StrictMode;

import app.support.flatbuffer.MetadataTable;

import com.google.firebase.encoders.ObjectEncoder;

import com.quavelia.app.R;
import com.quavelia.app.SharedFilesProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportUtilTest {
    /**
     * One of the two entry tags that readMetadata accepts, as the readMetadata test shows.
     */
    private static final int EMJI = 0x456d6a69;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void interleave() {
        // Characters alternate, starting with the first string. The first string may be one longer
        // than the second, but not shorter and not two or more longer.
        assertEquals("abcde", StringInterleaver.interleave("ace", "bd"));
        assertEquals("abcd", StringInterleaver.interleave("ac", "bd"));
        for (String[] bad : new String[][] {{"a", "bc"}, {"abc", "d"}}) {
            assertThrows(IllegalArgumentException.class, () -> StringInterleaver.interleave(bad[0], bad[1]));
        }
    }

    @Test
    public void copyStreamToFile() throws IOException {
        File file = tmp.newFile();
        // The target starts at 5000 bytes and holds exactly 3000 after the copy, so the copy
        // replaces the old contents rather than overwriting a prefix.
        Files.write(file.toPath(), new byte[5000]);
        byte[] data = new byte[3000];
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskWrites().build());
        String policy = StrictMode.getThreadPolicy().toString();
        assertTrue(TypefaceFileUtil.copyStreamToFile(file, new ByteArrayInputStream(data)));
        // The thread's StrictMode policy is the same after the copy as before it.
        assertEquals(policy, StrictMode.getThreadPolicy().toString());
        // Returns the thread to a lax policy, so the checks below run without disk-write
        // detection.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // Copying onto a directory returns false instead of throwing.
        assertFalse(TypefaceFileUtil.copyStreamToFile(tmp.getRoot(), new ByteArrayInputStream(data)));
    }

    @Test
    public void writeResourceToFile() throws IOException {
        File file = tmp.newFile();
        assertTrue(TypefaceFileUtil.writeResourceToFile(file, app.getResources(), R.drawable.progress_fill));
        try (InputStream in = app.getResources().openRawResource(R.drawable.progress_fill)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void createTempFontFile() {
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        assertEquals(new File(app.getCacheDir(), prefix + "0"), TypefaceFileUtil.createTempFontFile(app));
        // Names are the prefix plus a counter in the cache dir, and the counter moves past names
        // already used: first 0, then 1.
        assertEquals(prefix + "1", TypefaceFileUtil.createTempFontFile(app).getName());
        for (int i = 2; i < 100; i++) {
            TypefaceFileUtil.createTempFontFile(app);
        }
        // Once suffixes 0 to 99 are taken, the next call gives null. A context whose cache dir is
        // null also gives null.
        assertNull(TypefaceFileUtil.createTempFontFile(app));
        assertNull(TypefaceFileUtil.createTempFontFile(new ContextWrapper(app) {
            @Override
            public File getCacheDir() {
                return null;
            }
        }));
    }

    @Test
    public void mapUriToBuffer() throws IOException {
        // Registers SharedFilesProvider so the URIs from its uriFor can be opened.
        SharedFilesProvider.register();
        File file = tmp.newFile();
        byte[] data = {1, 2, 3, 4, 5};
        Files.write(file.toPath(), data);
        assertEquals(ByteBuffer.wrap(data), TypefaceFileUtil.mapUriToBuffer(app, SharedFilesProvider.uriFor(file)));
        // A URI for a file that does not exist maps to null.
        assertNull(TypefaceFileUtil.mapUriToBuffer(app, SharedFilesProvider.uriFor(new File(tmp.getRoot(), "missing"))));
    }

    // Tables 'cmap', 'meta' at 48; entries 'dlng', entryTag at 96: table 108, vtable 100 of size 6.
    private MappedByteBuffer font(int numTables, int entryTag) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(116);
        // Big-endian header: the table count goes in the 16-bit field at offset 4, and the
        // directory records start at 12, 16 bytes each.
        b.putInt(0x00010000).putShort((short) numTables).position(12);
        b.putInt(0x636d6170).putInt(0).putInt(0).putInt(0);
        // The second record's offset 48 and length 68 cover the rest of the buffer: 48 + 68 = 116.
        b.putInt(0x6d657461).putInt(0).putInt(48).putInt(68).position(60);
        // At 48 + 12 the table gives 2 entries of 12 bytes. The second entry's offset is 48 from
        // the table start, so its data begins at 96.
        b.putInt(2).putInt(0x646c6e67).putInt(0).putInt(0).putInt(entryTag).putInt(48).putInt(20);
        b.order(ByteOrder.LITTLE_ENDIAN).position(96);
        // Little-endian from 96: the root offset 12 gives the table at 108. The 8 stored there
        // points back to the vtable at 100, whose first short is its size, 6.
        b.putInt(12).putShort((short) 6).putShort((short) 8).putInt(0).putInt(8);
        File file = tmp.newFile();
        Files.write(file.toPath(), b.array());
        try (FileChannel channel = FileChannel.open(file.toPath())) {
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, 116);
        }
    }

    @Test
    public void readMetadata() throws IOException {
        for (int tag : new int[] {EMJI, 0x656d6a69}) {
            MappedByteBuffer font = font(100, tag);
            MetadataTable table = MetadataBufferReader.readMetadata(font);
            assertEquals(108, table.tablePosition);
            assertEquals(100, table.vtablePosition);
            assertEquals(6, table.vtableSize);
            // Reading the little-endian block does not change the mapped buffer's order; it is
            // still big-endian after the call.
            assertEquals(ByteOrder.BIG_ENDIAN, font.order());
        }
    }

    @Test
    public void readMetadataErrors() throws IOException {
        // Failing cases: both entries share one tag, so no accepted entry exists; a table count of
        // 1 leaves out the second record; and a count of 101 fails where 100 passes.
        int[][] cases = {{100, 0x646c6e67}, {1, EMJI}, {101, EMJI}};
        for (int[] c : cases) {
            MappedByteBuffer font = font(c[0], c[1]);
            assertThrows(IOException.class, () -> MetadataBufferReader.readMetadata(font));
        }
    }

    @Test
    public void registrars() {
        ObjectEncoder[] registrars = {SingleTypeRegistrar.INSTANCE, OtherSingleTypeRegistrar.INSTANCE,
            DoubleTypeRegistrar.INSTANCE, TripleTypeRegistrar.INSTANCE};
        for (ObjectEncoder registrar : registrars) {
            // For every registrar, null input throws NullPointerException and a String input
            // throws ClassCastException.
            assertThrows(NullPointerException.class, () -> registrar.encode(null, null));
            assertThrows(ClassCastException.class, () -> registrar.encode("x", null));
        }
    }
}
