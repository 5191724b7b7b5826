package fendevia.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One ELF32 relocation entry (r_offset, r_info) at the given file offset.
 */
class RelocationReader extends ElfFormat.Relocation {
    RelocationReader(ElfSource source, ElfFormat.ElfHeader header, long at) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        offset = source.readUnsignedInt(buffer, at);
        info = source.readUnsignedInt(buffer, at + 4);
        entrySize = 8;
    }
}
