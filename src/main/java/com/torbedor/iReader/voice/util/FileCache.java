/*
 * Keeps the number of files with a given suffix in one directory bounded. When trimOldFiles finds
 * the directory at or above the limit, it deletes the deleteCount files with the oldest
 * modification times.
 */
package com.torbedor.iReader.voice.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

//清理文件，目录中保持最大数量文件
public class FileCache {
    private File directory;
    private String suffix;
    private int maxFileCount;
    private int deleteCount;

    /**
     * @param directory     目录
     * @param suffix        要清理的文件后缀名
     * @param maxFileCount  最大保持的文件个数
     * @param deleteCount   每次清理删除个数，必须小于等于最大个数
     */
    public FileCache(File directory, String suffix, int maxFileCount, int deleteCount) {
        this.directory = directory;
        this.suffix = suffix;
        this.maxFileCount = maxFileCount;
        this.deleteCount = deleteCount;
        // Together with the length check in trimOldFiles, this rule keeps files[i] inside the
        // array for every i below deleteCount.
        if (deleteCount > maxFileCount){
            throw new IllegalArgumentException("清理长度大于总长度");
        }
    }

    public void trimOldFiles(){
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(suffix);
            }
        });
        // Runs once the count reaches maxFileCount: with max 10 and deleteCount 3, ten matching
        // files drop to seven. A null list, such as for a missing directory, skips the trim.
        if (files != null && files.length >= maxFileCount){
            Arrays.sort(files, new Comparator<File>() {
                //按最后修改时间从旧到新排序
                @Override
                public int compare(File o1, File o2) {
                    return Long.compare(o1.lastModified(), o2.lastModified());
                }
            });
            for (int i = 0; i < deleteCount; i++) {
                // The result of delete is not checked, so a file that cannot be removed just
                // stays.
                files[i].delete();
            }
        }
    }
}
