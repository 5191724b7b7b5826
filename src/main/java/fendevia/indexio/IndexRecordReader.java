/*
 * Fills an index entry's type, file offset, address and size from one record of a table, using the
 * byte order the layout gives.
 */
package fendevia.indexio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 索引记录读取器。
 * 通过 FileReader 按下标读取单条记录的各字段。
 */
public class IndexRecordReader extends IndexFormat.IndexEntry {
    public IndexRecordReader(FileReader reader, IndexFormat.TableLayout layout, long index) throws IOException {
        // This one 4-byte buffer, set to the layout's byte order, is passed to each readInt call.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(layout.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // E.g. tableOffset 64, entrySize 24 and index 2 give offset 112; fields are read at +0,
        // +4, +8 and +20, and bytes +12 to +19 are skipped.
        long offset = layout.tableOffset + (layout.entrySize * index);
        type = reader.readInt(byteBuffer, offset);
        fileOffset = reader.readInt(byteBuffer, offset + 4);
        address = reader.readInt(byteBuffer, offset + 8);
        size = reader.readInt(byteBuffer, offset + 20);
    }
}
