/*
 * Holds the header of a file format tagged "PMGL": the 4-byte magic followed by four 4-byte
 * integers, namely version, page count, data offset and data size. readHeader fills the integer
 * fields from a RandomAccessFile and records any read failure in the shared ErrorLog.
 */
package fendevia.io;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileHeader {
	public static final String MAGIC = "PMGL";
	public static final int HeaderSize = 4 + 4 + 4 + 4 + 4; // magic, version, pagecount, dataOffset, dataSize
	/**
	 * 16 bytes cover only the four integers. readHeader reads from the file's current position, so
	 * the caller must already be past the 4-byte magic.
	 */
	public static final int ReadSize = 4 + 4 + 4 + 4;

	public String magicText;
	public int version;
	public int pageCount;
	public int dataOffset;
	public int dataSize;
	public FileHeader() {
		this.magicText = new String(MAGIC);
		this.version = 0;
		this.pageCount = 0;
		this.dataOffset = 0;
		this.dataSize = 0;
	}
	public boolean readHeader(RandomAccessFile file) {
		byte [] data = new byte[ReadSize];
		try {
			// readFully either fills all 16 bytes or throws, end of file included. Fields are
			// assigned only after that, so on failure they keep their previous values.
			file.readFully(data, 0, ReadSize);
			version = ByteUtil.readInt(data, 0);
			pageCount = ByteUtil.readInt(data, 4);
			dataOffset = ByteUtil.readInt(data, 8);
			dataSize = ByteUtil.readInt(data, 12);
		} catch (IOException e) {
			ErrorLog.getInstance().set(ErrorLog.CODE_FAILURE, MAGIC, "read", e.getLocalizedMessage());
			return false;
		}
		return true;
	}
}
