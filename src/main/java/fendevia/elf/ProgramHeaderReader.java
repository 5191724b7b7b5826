package fendevia.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One ELF32 program header, the index-th of the table at the header's offset.
 */
class ProgramHeaderReader extends ElfFormat.ProgramHeader {
    ProgramHeaderReader(ElfSource source, ElfFormat.ElfHeader header, long tableOffset, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        long base = tableOffset + (long) header.programHeaderEntrySize * index;
        offset = source.readUnsignedInt(buffer, base + 4);
        size = source.readUnsignedInt(buffer, base + 16);
    }
}
