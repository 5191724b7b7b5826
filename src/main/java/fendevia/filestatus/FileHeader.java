/*
 * Reads the 16-byte header at the file's current position into four int fields through ByteReader,
 * and on failure records the error in ErrorInfo. The signature field keeps the constant set by the
 * constructor, since readHeader neither reads nor checks it.
 */
package fendevia.filestatus;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileHeader {
    public static final int HEADER_SIZE = 16;
    public static final int ENTRY_SIZE = 20;
    public static final String SIGNATURE = "PMGL";

    public String signature;  // 4 bytes signature
    public int firstWord; // Four bytes field
    public int secondWord; // Four bytes field
    public int thirdWord; // Four bytes field
    public int fourthWord; // Four bytes field

    public FileHeader() {
        this.signature = new String(SIGNATURE);
        this.firstWord = 0;
        this.secondWord = 0;
        this.thirdWord = 0;
        this.fourthWord = 0;
    }

    /**
     * readFully throws an IOException when fewer than HEADER_SIZE bytes remain. The words are
     * assigned only after a full read, so on failure they keep their previous values and the
     * method returns false.
     */
    public boolean readHeader(RandomAccessFile in) {
        byte[] buffer = new byte[HEADER_SIZE];
        try {
            in.readFully(buffer, 0, HEADER_SIZE);
            firstWord = ByteReader.readInt(buffer,0);
            secondWord = ByteReader.readInt(buffer, 4);
            thirdWord = ByteReader.readInt(buffer, 8);
            fourthWord = ByteReader.readInt(buffer, 12);
        } catch (IOException e) {
            ErrorInfo.getInstance().setError(ErrorInfo.CODE_ERROR, FileHeader.SIGNATURE, "read", e.getLocalizedMessage());
            return false;
        }

        return true;
    }

}
