package com.torbedor.iReader.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.fileindex.FileIndexSorter;
import com.torbedor.iReader.local.filelocal.FileLocalSorter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileSortersTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FileItem item(String name, long size, boolean dir) throws Exception
	{
		File f = dir ? tmp.newFolder(name) : tmp.newFile(name);
		FileItem item = new FileItem(f);
		item.mPY = name;
		item.mFileSize = size;
		return item;
	}

	private static String order(List<FileItem> items)
	{
		StringBuilder sb = new StringBuilder();
		for (FileItem i : items) sb.append(i.mFile.getName()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void localSorterKeepsFoldersAfterFilesAndReverseFlips() throws Exception
	{
		List<FileItem> items = new ArrayList<>(Arrays.asList(item("b", 5, false), item("d", 0, true), item("a", 9, false), item("c", 1, false)));
		Collections.sort(items, FileLocalSorter.createComparator(3, false));
		assertEquals("c b a d", order(items));
		Collections.sort(items, FileLocalSorter.createComparator(3, true));
		assertEquals("d a b c", order(items));
		Collections.sort(items, FileLocalSorter.createComparator(2, false));
		assertEquals("c b a d", order(items));
		assertNull(FileLocalSorter.createComparator(4, false));
	}

	@Test
	public void indexSorterByTimeAndPinyin()
	{
		List<FileIndexItem> items = new ArrayList<>();
		for (String py : new String[] { "B", "A", "C" })
		{
			FileIndexItem i = new FileIndexItem();
			i.mPY = py;
			i.mCreateTime = py.charAt(0) == 'A' ? 30 : py.charAt(0) == 'B' ? 10 : 20;
			items.add(i);
		}
		Collections.sort(items, FileIndexSorter.createComparator(1, false));
		assertEquals("BCA", items.get(0).mPY + items.get(1).mPY + items.get(2).mPY);
		Collections.sort(items, FileIndexSorter.createComparator(2, true));
		assertEquals("ABC", items.get(0).mPY + items.get(1).mPY + items.get(2).mPY);
	}
}
