/*
 * Declares the data shapes of an ELF reader. An abstract header holds the parsed fields plus
 * factory methods for the per-table readers, and plain value holders carry relocations, dynamic
 * tags and program headers.
 */
package fendevia.elf;

import java.io.IOException;

public interface ElfFormat {
    abstract class ElfHeader {
        /**
         * These match the ELF e_type values for relocatable, executable and shared-object files,
         * for comparison against type.
         */
        public static final int FILE_TYPE_REL = 1;
        public static final int FILE_TYPE_EXEC = 2;
        public static final int FILE_TYPE_DYN = 3;

        public boolean bigEndian;

        public int type;

        public long programHeaderOffset;
        public long sectionHeaderOffset;

        public int programHeaderEntrySize;
        public int programHeaderCount;
        public int sectionHeaderEntrySize;
        public int sectionHeaderCount;
        public int sectionNameIndex;

        public abstract ProgramHeader readProgramHeaders(long size, int count) throws IOException;

        public abstract Relocation readRelocations(long size) throws IOException;

        public abstract Tag readDynamicTags(int size) throws IOException;
    }

    abstract class Relocation {
        public static final int TYPE_RELA = 1;
        public static final int TYPE_REL = 2;

        public long offset;
        public long info;
        public long entrySize;
        public long addend;
    }

    abstract class Tag {
        public long value;
    }

    abstract class ProgramHeader {
        /**
         * These match the ELF program header type values for unused, loadable and reserved
         * shared-library entries.
         */
        public static final int TYPE_NULL = 0;
        public static final int TYPE_LOAD = 1;
        public static final int TYPE_SHLIB = 5;

        public long offset;
        public long size;
    }
}
