/*
 * Reads the fixed fields of a 32-bit ELF header from an ElfSource into the inherited ElfHeader
 * fields at construction. It then hands out readers for program headers, relocations and dynamic
 * tags, each built from the same source and this header.
 */
package fendevia.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ElfFile extends ElfFormat.ElfHeader {
    private final ElfSource source;

    public ElfFile(boolean bigEndian, ElfSource source) throws IOException {
        this.bigEndian = bigEndian;
        this.source = source;
        // One 4-byte buffer is reused for every field, and its order is set first so each
        // multi-byte field decodes in the file's byte order.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Offsets follow the 32-bit ELF header layout. Type is at 0x10, the program and section
        // header offsets are at 0x1c and 0x20, entry sizes and counts run from 0x2a to 0x30, and
        // the section-name index is at 0x32.
        type = source.readUnsignedShort(buffer, 0x10);
        programHeaderOffset = source.readUnsignedInt(buffer, 0x1c);
        sectionHeaderOffset = source.readUnsignedInt(buffer, 0x20);
        programHeaderEntrySize = source.readUnsignedShort(buffer, 0x2a);
        programHeaderCount = source.readUnsignedShort(buffer, 0x2c);
        sectionHeaderEntrySize = source.readUnsignedShort(buffer, 0x2e);
        sectionHeaderCount = source.readUnsignedShort(buffer, 0x30);
        sectionNameIndex = source.readUnsignedShort(buffer, 0x32);
    }

    @Override
    public ElfFormat.ProgramHeader readProgramHeaders(long offset, int size) throws IOException {
        return new ProgramHeaderReader(source, this, offset, size);
    }

    @Override
    public ElfFormat.Relocation readRelocations(long size) throws IOException {
        return new RelocationReader(source, this, size);
    }

    @Override
    public ElfFormat.Tag readDynamicTags(int size) throws IOException {
        return new DynamicTagReader(source, this, size);
    }
}
