/*
 * Builds comparators for FileItem lists in the local file browser, ordered by the file's
 * last-modified time, by mPY or by mFileSize, chosen by the integer type code. Every mode first
 * separates directories from files, so directories sort after files and only two items of the same
 * kind reach the key comparison. Time and size sort ascending. mPY compares right against left,
 * which gives descending strings with null values first. With reverse set,
 * Collections.reverseOrder flips the whole result, including the directory placement, so
 * directories then come first. Unknown type codes return null.
 */
package com.torbedor.iReader.local.filelocal;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.Collections;
import java.util.Comparator;

/**
 * 本地文件排序器
 */
public final class FileLocalSorter {

    private FileLocalSorter() {

    }


    /**
     * type: 1 修改时间, 2 拼音, 3 文件大小
     */
    public static Comparator<FileItem> createComparator(int type, boolean reverse) {
        // Left null for any type other than 1, 2 or 3; callers must handle a null return.
        Comparator<FileItem> comparator = null;
        switch (type) {
            case 1:
                comparator = new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem lhs, FileItem rhs) {
                        // A directory compared with a plain file returns 1, so directories land
                        // after files. Two directories or two files fall through to the key below.
                        if (lhs.isDirectory() && !rhs.isDirectory()) {
                            return 1;
                        } else if (rhs.isDirectory() && !lhs.isDirectory()) {
                            return -1;
                        }

                        // Reads the timestamp from the file system on every comparison, not from a
                        // cached field. java.io.File reports 0 for a file that no longer exists,
                        // so such items sort as oldest.
                        long lhsCT = lhs.mFile.lastModified();
                        long rhsCT = rhs.mFile.lastModified();
                        if (lhsCT > rhsCT) {
                            return 1;
                        } else if (lhsCT < rhsCT) {
                            return -1;
                        }
                        return 0;
                    }
                };
                break;
            case 2:
                comparator = new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem lhs, FileItem rhs) {
                        if (lhs.isDirectory() && !rhs.isDirectory()) {
                            return 1;
                        } else if (rhs.isDirectory() && !lhs.isDirectory()) {
                            return -1;
                        }

                        String lhsPY = lhs.mPY;
                        String rhsPY = rhs.mPY;
                        if (lhsPY != null && rhsPY != null) {
                            // Swapped arguments give descending order, e.g. "b" sorts before "a".
                            return rhsPY.compareTo(lhsPY);
                        }
                        if (lhsPY == null && rhsPY == null) {
                            return 0;
                        }
                        // One null key: the null item sorts before the non-null one.
                        return lhsPY == null ? -1 : 1;
                    }
                };
                break;
            case 3:
                comparator = new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem lhs, FileItem rhs) {
                        if (lhs.isDirectory() && !rhs.isDirectory()) {
                            return 1;
                        } else if (rhs.isDirectory() && !lhs.isDirectory()) {
                            return -1;
                        }

                        // Uses the item's stored mFileSize, not a fresh length read from mFile.
                        long lhsFS = lhs.mFileSize;
                        long rhsFS = rhs.mFileSize;
                        if (lhsFS > rhsFS) {
                            return 1;
                        } else if (lhsFS < rhsFS) {
                            return -1;
                        }
                        return 0;
                    }
                };
                break;
        }

        if (comparator != null) {
            if (reverse) {
                // Reversal also inverts the directory rule, so directories move to the front.
                comparator = Collections.reverseOrder(comparator);
            }
        }
        return comparator;
    }
}
