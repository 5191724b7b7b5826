/*
 * Holds a pack header and fills its numeric fields from a RandomAccessFile at the file's current
 * position. readHeader reads 16 bytes as four ints through ByteUtil at offsets 0, 4, 8 and 12, and
 * reports success as a boolean, recording any failure in ErrorInfo. tag is never read here and
 * keeps MAGIC.
 */
package fendevia.io;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PackHeader {

    /**
     * HEADER_SIZE is READ_SIZE plus 4 bytes, the length of MAGIC.
     */
    public static final int HEADER_SIZE = 20;
    public static final int READ_SIZE = 16;
    public static final String MAGIC = "PMGL";
    public String tag = new String(MAGIC);
    public int version = 0;
    public int flags = 0;
    public int dataOffset = 0;
    public int dataLength = 0;

    public boolean readHeader(RandomAccessFile randomAccessFile) {
        boolean ret = true;
        byte[] bytes = new byte[READ_SIZE];
        try {
            // readFully throws if fewer than 16 bytes remain. No field is assigned in that case,
            // so earlier values survive and false is returned.
            randomAccessFile.readFully(bytes, 0, READ_SIZE);
            version = ByteUtil.readInt(bytes, 0);
            flags = ByteUtil.readInt(bytes, 4);
            dataOffset = ByteUtil.readInt(bytes, 8);
            dataLength = ByteUtil.readInt(bytes, 12);

        } catch (IOException e) {
            ret = false;
            ErrorInfo.getInstance().set(ErrorInfo.CODE_ERROR, MAGIC, "read", e.getLocalizedMessage());
        }
        return ret;
    }

}
