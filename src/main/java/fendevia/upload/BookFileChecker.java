/*
 * Accepts a path only if it exists, is non-empty and has extension ebk3, ebk2, epub or zyepub,
 * compared exactly as FILE.getExt returns it.
 */
package fendevia.upload;

import com.torbedor.iReader.tools.FILE;

public class BookFileChecker
{
    /**
     * 是否为可上报的文件
     */
    public static boolean isUploadableBook(String filePath)
    {
        if (filePath == null || !FILE.isExist(filePath) || FILE.getSize(filePath) <= 0)
        {
            return false;
        }
        String ext = FILE.getExt(filePath);
        return "ebk3".equals(ext) || "ebk2".equals(ext) || "epub".equals(ext) || "zyepub".equals(ext);
    }
}
