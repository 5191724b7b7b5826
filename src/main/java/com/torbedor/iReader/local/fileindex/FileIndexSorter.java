/*
 * Builds comparators that order FileIndexItem entries by mCreateTime, by mPY or by mFileSize,
 * chosen by the integer type code. The time and size comparators sort in ascending order. The mPY
 * comparator compares the right side against the left, so non-null strings come out in descending
 * order, with null values before them. The reverse flag wraps whichever comparator was chosen in
 * Collections.reverseOrder. A type other than 1, 2 or 3 returns null, so callers must check the
 * result before sorting.
 */
package com.torbedor.iReader.local.fileindex;

import java.util.Collections;
import java.util.Comparator;

/**
 * 本地文件排序器
 */
public final class FileIndexSorter {

    /**
     * Private so the class only serves its static factory.
     */
    private FileIndexSorter() {

    }


    /**
     * type: 1 创建时间, 2 拼音, 3 文件大小
     */
    public static Comparator<FileIndexItem> createComparator(int type, boolean reverse) {
        // Stays null when type matches no case, and it is returned as null.
        Comparator<FileIndexItem> comparator = null;
        switch (type) {
            case 1:
                comparator = new Comparator<FileIndexItem>() {
                    @Override
                    public int compare(FileIndexItem lhs, FileIndexItem rhs) {
                        long lhsCT = lhs.mCreateTime;
                        long rhsCT = rhs.mCreateTime;
                        // Compares with > and < instead of subtracting, so long values whose
                        // difference would not fit in an int still order correctly.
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
                comparator = new Comparator<FileIndexItem>() {
                    @Override
                    public int compare(FileIndexItem lhs, FileIndexItem rhs) {
                        String lhsPY = lhs.mPY;
                        String rhsPY = rhs.mPY;
                        if (lhsPY != null && rhsPY != null) {
                            // The arguments are swapped: for "a" and "b", "b".compareTo("a") is
                            // positive, so "a" sorts after "b" and the order is descending.
                            return rhsPY.compareTo(lhsPY);
                        }
                        if (lhsPY == null && rhsPY == null) {
                            return 0;
                        }
                        // Exactly one side is null here; the null side counts as smaller, so it
                        // sorts first before any reversal.
                        return lhsPY == null ? -1 : 1;
                    }
                };
                break;
            case 3:
                comparator = new Comparator<FileIndexItem>() {
                    @Override
                    public int compare(FileIndexItem lhs, FileIndexItem rhs) {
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
                // Flips every mode: time and size become descending, and mPY becomes ascending
                // with nulls last.
                comparator = Collections.reverseOrder(comparator);
            }
        }
        return comparator;
    }
}
