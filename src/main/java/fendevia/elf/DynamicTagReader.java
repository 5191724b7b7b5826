package fendevia.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The value of one ELF32 dynamic tag (d_val) at the given file offset.
 */
class DynamicTagReader extends ElfFormat.Tag {
    DynamicTagReader(ElfSource source, ElfFormat.ElfHeader header, int at) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        value = source.readUnsignedInt(buffer, at + 4L);
    }
}
