/*
 * Reads a 16-byte header from the file's current position and splits it into four ints at offsets
 * 0, 4, 8 and 12 using ByteReader.readInt. On an IOException it records the error in ErrorLog
 * under the tag and returns false, and the fields keep their earlier values.
 */
package fendevia.logging;

import java.io.IOException;
import java.io.RandomAccessFile;

public class HeaderReader {
    public static final String TAG = "PMGL";
    public static final int HEADER_SIZE = 16, ENTRY_SIZE = 20;

    public String magic = new String(TAG);
    public int firstValue = 0;
    public int secondValue = 0;
    public int thirdValue = 0;
    public int fourthValue = 0;

    public boolean readHeader(RandomAccessFile randomAccessFile) {
        byte[] header = new byte[HEADER_SIZE];
        try {
            // Advances the file pointer by 16 bytes and throws EOFException, an IOException, when
            // fewer bytes remain.
            randomAccessFile.readFully(header, 0, HEADER_SIZE);

            firstValue = ByteReader.readInt(header, 0);
            secondValue = ByteReader.readInt(header, 0x4);
            thirdValue = ByteReader.readInt(header, 0x8);
            fourthValue = ByteReader.readInt(header, 0xc);

            return true;
        } catch (IOException e) {
            ErrorLog.getInstance().set(ErrorLog.LEVEL_ERROR, TAG, "read", e.getLocalizedMessage());
            return false;
        }
    }
}
