/*
 * Static helpers read and write text files whose bytes pass through DataCodec, build filename
 * regexes, and empty directories. The instance methods copy, move and delete file trees, and they
 * share one cancelled flag. Setting that flag stops the recursive copy and delete loops at their
 * next entry, and it makes copySingleFile fail at its next buffer. When a read or write fails, the
 * helper prints the stack trace and deletes the file it was working on.
 */
package fendevia.fileutil;

import android.text.TextUtils;

import com.torbedor.iReader.tools.DataCodec;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class FileUtils {

    static public String rootDir = "";

    /**
     * Read by copyPath, copySingleFile, clearPath and both delete methods, but none of them resets
     * it, so an instance stays cancelled until setCancelled(false) is called.
     */
    boolean cancelled = false;

    static public void clearDirectory(File dir) throws IOException {
        // The filter is used only for its side effect: each entry is emptied first if it is a
        // directory, then deleted, and the returned array is discarded.
        dir.listFiles(new FileFilter() {

            public boolean accept(File f) {
                try {
                    if (f.isDirectory())
                        clearDirectory(f);
                    f.delete();
                } catch (IOException e) {
                    // ignored
                }
                return true;
            }
        });
    }

    public static boolean isExistingFile(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        // A directory gives false even though it exists.
        return !file.isDirectory() && file.exists();
    }

    final static public int countFiles(File folder) {
        if (folder.isDirectory()) {
            // Counts direct children only, files and subfolders alike.
            return folder.listFiles().length;
        }
        return 0;
    }

    /**
     * Example: like "abc" with extensions {"txt","pdf"} gives ".*abc.*([.]txt$|[.]pdf$)". With no
     * extensions there is no group, so the result is ".*abc.*". The like text is inserted raw, so
     * any regex metacharacters in it keep their meaning.
     */
    static public String buildFilterRegex(String like, String[] allowExts) {
        String reg = "";
        if (like != null && !"".equals(like)) {
            reg += ".*" + like + ".*";
        } else {
            reg += ".*";
        }

        if (allowExts.length > 0) {
            reg += "(";
        }

        for (int i = 0; i < allowExts.length; i++) {
            if (i > 0)
                reg += "|";
            reg += "[.]" + allowExts[i] + "$";
        }

        if (allowExts.length > 0) {
            reg += ")";
        }

        return reg;
    }

    public static String readFileText(String path) {
        String text = "";
        File file = new File(path);

        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            if (!file.exists()) {
                return text;
            }

            byte[] buffer = new byte[4096];
            in = new BufferedInputStream(new FileInputStream(file));
            out = new ByteArrayOutputStream();

            int read;
            // Loops until read returns -1 at end of stream.
            while ((read = in.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, read);
            }

            // An empty file skips decoding and returns "".
            if (out.size() > 0) {
                byte[] bs = DataCodec.decode(out.toByteArray());
                text = new String(bs, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one from DataCodec.decode, deletes the file, so a later read
            // finds it missing and returns "".
            if (file.exists()) {
                file.delete();
            }
        } finally {
            FILE.close(in);
            FILE.close(out);
        }
        return text;
    }

    public static void writeFileText(String filePath, String text) {
        if (StringUtil.isEmpty(text) || StringUtil.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        BufferedOutputStream out = null;

        try {
            // mkdirs creates the whole path, including a directory at the file's own name. The
            // delete below removes that empty directory, or an older file, so that createNewFile
            // can make a plain file there.
            file.mkdirs();
            byte[] data = DataCodec.encode(text.getBytes("UTF-8"));
            if (file.exists()) {
                file.delete();
            }
            // If createNewFile returns false, nothing is written and no error is reported.
            if (file.createNewFile()) {
                out = new BufferedOutputStream(new FileOutputStream(file));
                out.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (file.exists()) {
                file.delete();
            }
        } finally {
            FILE.close(out);
        }
    }

    public boolean moveFile(File sourceUrl, File targetUrl) {
        // After a successful rename the source path normally no longer exists, so delete returns
        // at its first check. A failed rename returns false without copying anything.
        if (sourceUrl.renameTo(targetUrl)) {
            this.delete(sourceUrl, true);
            return true;
        }
        return false;
    }

    public boolean copyPath(File sourceUrl, File targetUrl) {
        if (sourceUrl.isDirectory()) {// 如果是文件夹
            File targetPath = new File(targetUrl.getPath() + "/");
            if (!targetPath.exists()) {
                if (!targetPath.mkdirs()) {
                    return false;
                }
            }
            File[] sourcePaths = sourceUrl.listFiles();
            // Cancellation ends the loop early while the method still returns true. The first
            // child that fails returns false, and later children are not copied.
            for (int i = 0, size = sourcePaths.length; i < size && !cancelled; i++) {
                if (!copyPath(sourcePaths[i], new File(targetUrl.getPath()
                        + "/" + sourcePaths[i].getName()))) {
                    return false;
                }
            }
            return true;
        } else {
            // Anything that is not a directory, including a missing source, goes to
            // copySingleFile, which returns false if a stream cannot be opened.
            return copySingleFile(sourceUrl, targetUrl);
        }
    }

    public boolean copySingleFile(File sourceUrl, File targetUrl) {
        boolean success = false;
        FileInputStream input = null;
        FileOutputStream output = null;
        FileChannel in;
        FileChannel out;
        // One 4096-byte buffer is reused. flip before write exposes the bytes just read, and clear
        // resets the buffer for the next read.
        ByteBuffer brb = ByteBuffer.allocate(4096);
        try {
            input = new FileInputStream(sourceUrl.getPath());
            output = new FileOutputStream(targetUrl.getPath());
            in = input.getChannel();
            out = output.getChannel();
            // Set to true before the loop, so only an IOException or cancellation can turn it
            // false.
            success = true;
            while (true) {
                int isEnd = in.read(brb);

                if (-1 == isEnd) {
                    break;
                }

                // Cancellation is checked after a read, so the chunk just read is not written and
                // the target is left partial.
                if (cancelled) {
                    success = false;
                    break;
                }
                brb.flip();
                out.write(brb);
                brb.clear();
            }

            in.close();
            out.close();
            input.close();
            output.close();
        } catch (IOException e) {
            success = false;
        } finally {
            // These closes in finally cover the path where an exception skipped the explicit
            // closes above.
            FILE.close(input);
            FILE.close(output);
        }

        return success;
    }

    /**
     * Returns nothing. Nested directories are always removed, while deleteSelf decides only
     * whether the top directory goes too.
     */
    public void clearPath(String filePath, boolean deleteSelf) {
        File path = new File(filePath);
        if (!path.exists())
            return;

        if (path.isDirectory()) {
            File[] files = path.listFiles();

            for (int i = 0, size = files.length; i < size && !cancelled; i++) {
                if (files[i].isDirectory()) {
                    clearPath(files[i].getAbsolutePath(), true);//删除文件夹
                }

                // For a subdirectory, this delete follows the recursive clearPath call, which has
                // already removed it.
                files[i].delete();
            }
        }

        if (deleteSelf) {
            path.delete();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * A missing path counts as deleted. A failed nested directory stops the walk with false, but a
     * plain file in the loop that fails to delete is ignored.
     */
    public boolean delete(File path, boolean deleteSelf) {
        if (!path.exists())
            return true;

        if (path.isDirectory()) {
            File[] files = path.listFiles();

            for (int i = 0, size = files.length; i < size && !cancelled; i++) {
                if (files[i].isDirectory() && !delete(files[i], true)) {
                    return false;
                }
                files[i].delete();
            }
        }
        // With deleteSelf false, a directory is emptied but kept, while a file is still deleted.
        if ((path.isFile() || deleteSelf) && !path.delete()) {
            return false;
        }
        return true;
    }

    /**
     * Behaves like delete(path, false): nested directories are removed, but the top directory
     * stays.
     */
    public boolean delete(File path) {
        if (!path.exists())
            return true;

        if (path.isDirectory()) {
            File[] files = path.listFiles();

            for (int i = 0, size = files.length; i < size && !cancelled; i++) {
                if (files[i].isDirectory() && !delete(files[i], true)) {
                    return false;
                }
                files[i].delete();
            }
        }
        if ((path.isFile()) && !path.delete()) {
            return false;
        }
        return true;
    }

}
