/* A minimal RAR 4.x writer, "store" method only (no compression): the app unpacks its fonts with junrar and no
 * tool here writes RAR, so the server builds the archive itself. Layout: marker block, main archive header, one
 * file header per file (header CRC16 = low 16 bits of CRC32 over the header from its type byte; data CRC32,
 * sizes, host OS, method 0x30, name) followed by the file's bytes, then the end-of-archive block. */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;

public final class RarStore {
    private static final byte[] MARKER = {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00};

    private RarStore() {
    }

    /** The archive holding each named file's bytes, stored. */
    public static byte[] archive(Map<String, byte[]> files) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(MARKER);
        // main archive header: type 0x73, flags 0, size 13, two reserved fields
        out.writeBytes(block(le().put((byte) 0x73).putShort((short) 0).putShort((short) 13).putShort((short) 0).putInt(0)));
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            byte[] name = f.getKey().getBytes(StandardCharsets.US_ASCII);
            byte[] data = f.getValue();
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteBuffer h = le().put((byte) 0x74)
                    .putShort((short) 0x8000) // LONG_BLOCK: the packed data follows the header
                    .putShort((short) (32 + name.length))
                    .putInt(data.length) // packed size
                    .putInt(data.length) // unpacked size
                    .put((byte) 0) // host OS: MS-DOS
                    .putInt((int) crc.getValue())
                    .putInt(0x5A210000) // DOS date/time: 2025-01-01 00:00
                    .put((byte) 20) // version needed to unpack
                    .put((byte) 0x30) // method: store
                    .putShort((short) name.length)
                    .putInt(0x20) // attributes: archive
                    .put(name);
            out.writeBytes(block(h));
            out.writeBytes(data);
        }
        // end of archive: type 0x7B, flags 0x4000, size 7
        out.writeBytes(block(le().put((byte) 0x7B).putShort((short) 0x4000).putShort((short) 7)));
        return out.toByteArray();
    }

    private static ByteBuffer le() {
        return ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The header's CRC16 (low half of the CRC32 of the header from its type byte) before the header. */
    private static byte[] block(ByteBuffer header) {
        byte[] body = java.util.Arrays.copyOf(header.array(), header.position());
        CRC32 crc = new CRC32();
        crc.update(body);
        return ByteBuffer.allocate(body.length + 2).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) crc.getValue()).put(body).array();
    }
}
