/*
 * Keeps the bookshelf search state as one shared instance. It fills in missing pinyin for books
 * and shelf folders in the database, runs a keyword query over visible books, and hands out the
 * result list either in query order or ranked by where the keyword first appears.
 * queryBooksByKeyword fills books and searchResult; getBooks, getSortedBooks, getSearchResult and
 * removeBook then read or edit that list, and clearBooks drops it. Each fill method records that
 * it has finished by setting its own bit in a stored pinyin flags value.
 */
package com.torbedor.iReader.bookshelf.search;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 书架搜索数据管理器
 */
public final class SearchDataManager
{
    private static SearchDataManager instance;
    /**
     * Result of the latest keyword query: null until the first query and null again after
     * clearBooks.
     */
    private ArrayList<BookshelfItem> books; // 书架书籍
    /**
     * Cursor of the latest query. It is closed as soon as its rows have been turned into books, so
     * it must not be read again.
     */
    private Cursor searchCursor;
    private SearchResult searchResult;

    private SearchDataManager()
    {
    }

    public static SearchDataManager getInstance()
    {
        // The lock on the class object makes concurrent first calls create and share a single
        // instance.
        synchronized (SearchDataManager.class)
        {
            if (instance == null)
            {
                instance = new SearchDataManager();
            }
            return instance;
        }
    }

    /**
     * 补全书籍拼音
     */
    public synchronized void fillBookPinYin(boolean wite)
    {
        // Only books not hidden from the shelf (shelfhide other than 1) are scanned.
        Cursor cursor = DBAdapter.getInstance().queryBooks("shelfhide<>1", null, null);
        try
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                int index = -1;
                int index_id = -1;
                while (cursor.moveToNext())
                {
                    // The column index is looked up on the first row and reused for every later
                    // row.
                    if (index == -1)
                    {
                        index = cursor.getColumnIndex("ext_txt3");
                    }
                    String extTxt = cursor.getString(index);
                    // An empty ext_txt3 marks a book whose pinyin has not been filled. Only then
                    // is the full record loaded by _id, and it is updated only if its mPinYinAll
                    // is still empty, so a rerun skips books already done.
                    if (TextUtils.isEmpty(extTxt))
                    {
                        if (index_id == -1)
                        {
                            index_id = cursor.getColumnIndex("_id");
                        }
                        BookItem book = DBAdapter.getInstance().queryBook(cursor.getInt(index_id));
                        if (book != null && TextUtils.isEmpty(book.mPinYinAll))
                        {
                            DBAdapter.getInstance().updateBookQuanPin(book);
                        }
                    }
                }
            }
            // The flag is written only when the caller asks for it and the scan ended without an
            // exception. Bit 4 is ORed in so the other bits stay: a stored 1 becomes 1 | 16 = 17.
            if (wite)
            {
                int sptemp = SPHelperTemp.getInstance().getInt(BookSHUtil.SP_KEY_PINYIN_FLAGS, 0);
                sptemp = sptemp |(1 << 4);
                SPHelperTemp.getInstance().setInt(BookSHUtil.SP_KEY_PINYIN_FLAGS, sptemp);
            }
        } catch (Exception e)
        {
            Log.w("SearchDataManager", "fillBookPinYin failed", e);
        } finally
        {
            // The cursor is closed on every path, including after a caught exception.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    public synchronized void clearBooks()
    {
        books = null;
    }

    /**
     * 通过关键字查询对应的书籍
     */
    public void queryBooksByKeyword(String keyword)
    {
        // Clearing empties the old list for anyone still holding it from getBooks; the field
        // itself is then pointed at the new list built from the parse.
        if (books != null)
        {
            books.clear();
        }
        if (books == null)
        {
            books = new ArrayList<BookshelfItem>();
        }
        StringBuffer sb = new StringBuffer();
        sb.append("type <>26 and type <> 27").append("  and ");
        StringBuffer sb1 = new StringBuffer();
        sb1.append("pinyin like  ? and shelfhide <>1 and ").append("type <>26 and type <> 27").append(" or ");
        StringBuffer sb2 = new StringBuffer();
        sb2.append("( ext_txt3 like  ? ").append(" and pinyin like ? ").append(" and shelfhide <>1 and type <>26 and type <> 27").append(" )");

        // Four arguments fill the placeholders in order. The name, pinyin and ext_txt3 tests each
        // get the whole keyword wrapped in %, and the last pinyin test gets only the first
        // character: "ab" gives %ab%, %ab%, %ab%, %a%. An empty keyword makes charAt(0) throw.
        String[] selectionArgs = new String[]{"%" + keyword.toString() + "%", "%" + keyword.toString() + "%", "%" + keyword.toString() + "%", "%" + keyword.toString().charAt(0) + "%"};

        // AND binds tighter than OR, so the clause has three alternatives: name matches, pinyin
        // matches, or ext_txt3 matches while pinyin contains the first character. Each alternative
        // repeats the shelfhide and type 26/27 exclusions.
        searchCursor = DBAdapter.getInstance().queryBooks("shelfhide"
                + " <>1  and " + sb.append("name like ? or ").append(sb1).append(sb2), null, selectionArgs);
        // The result is parsed before the cursor is closed, because the list is built from the
        // cursor's rows.
        searchResult = new SearchResult(searchCursor);
        books = (ArrayList<BookshelfItem>) searchResult.toItemList(searchResult.parseCursor());
        if (searchCursor != null)
        {
            searchCursor.close();
        }
    }

    /**
     * 通过关键字查询对应的书籍
     */
    public void searchByKeyword(String keyword)
    {
        queryBooksByKeyword(keyword);
    }

    public synchronized ArrayList<BookshelfItem> getSortedBooks(final String key)
    {
        // Sorts a shallow copy so that books keeps its query order. books must not be null here:
        // call this after a query and before clearBooks.
        ArrayList<BookshelfItem> sortedbooks = (ArrayList<BookshelfItem>) books.clone();
        Collections.sort(sortedbooks, new Comparator<BookshelfItem>()
        {

            @Override
            public int compare(BookshelfItem o1, BookshelfItem o2)
            {
                // An item's rank is the earliest index of the key in its name, in its pinyin
                // (matched against the key in upper case) or in ext_txt3. A rank of -1 means no
                // field contains the key.
                int position = o1.name == null ? -1 : o1.name.indexOf(key);
                int position2 = o1.pinYin == null ? -1 : o1.pinYin.indexOf(key.toUpperCase());

                int position3 = o1.extTxt3 == null ? -1 : o1.extTxt3.indexOf(key);

                int firstposition = -1;
                if (position != -1)
                {
                    if (position2 != -1)
                    {
                        if (position > position2)
                        {
                            firstposition = position2;
                        } else
                        {
                            firstposition = position;
                        }
                    } else
                    {
                        firstposition = position;
                    }

                } else
                {
                    firstposition = position2;
                }

                // Takes the smaller non-negative value of the name/pinyin result and the ext_txt3
                // index, falling back to whichever one is not -1.
                int firstposition2 = -1;
                if (firstposition != -1)
                {
                    if (position3 != -1)
                    {
                        if (firstposition > position3)
                        {
                            firstposition2 = position3;
                        } else
                        {
                            firstposition2 = firstposition;
                        }
                    } else
                    {
                        firstposition2 = firstposition;
                    }
                } else
                {
                    firstposition2 = position3;
                }

                int position22 = o2.name == null ? -1 : o2.name.indexOf(key);
                int position21 = o2.pinYin == null ? -1 : o2.pinYin.indexOf(key.toUpperCase());

                int position23 = o2.extTxt3 == null ? -1 : o2.extTxt3.indexOf(key);

                int firstposition_2 = -1;
                if (position22 != -1)
                {
                    if (position21 != -1)
                    {
                        if (position22 > position21)
                        {
                            firstposition_2 = position21;
                        } else
                        {
                            firstposition_2 = position22;
                        }
                    } else
                    {
                        firstposition_2 = position22;
                    }

                } else
                {
                    firstposition_2 = position21;
                }

                int firstposition2_2 = -1;
                if (firstposition_2 != -1)
                {
                    if (position23 != -1)
                    {
                        if (firstposition_2 > position23)
                        {
                            firstposition2_2 = position23;
                        } else
                        {
                            firstposition2_2 = firstposition_2;
                        }
                    } else
                    {
                        firstposition2_2 = firstposition_2;
                    }
                } else
                {
                    firstposition2_2 = position23;
                }
                // The lower rank sorts first. For key "ab", o1 with name "xab" (rank 1) and o2
                // with pinyin "ABC" (rank 0) give 1 - 0 = 1, so o2 comes first. An item that
                // matches nowhere has rank -1 and sorts ahead of one matching at index 0.
                return firstposition2 - firstposition2_2;
            }

        });
        return sortedbooks;
    }

    public synchronized ArrayList<BookshelfItem> getBooks()
    {
        return books;
    }

    public synchronized SearchResult getSearchResult()
    {
        return searchResult;
    }

    /**
     * 删除书籍
     *
     * @param bookPath
     */
    public synchronized void removeBook(String bookPath)
    {
        // A null list counts as empty, so the call then does nothing.
        final int size = books == null ? 0 : books.size();
        for (int i = 0; i < size; ++i)
        {
            // Only the first item whose bookId equals the path is removed. Breaking right away
            // avoids reading past the shortened list.
            if (books.get(i).bookId.equals(bookPath))
            {
                books.remove(i);
                break;
            }
        }
    }

    public synchronized void fillShelfFolderPinYin()
    {
        // 找到所有的文件夹，拼音为空，填满
        Cursor cursor = DBAdapter.getInstance().queryAllShelfFolder();
        try
        {
            // A folder row whose item_ext_txt1 is empty gets pinyin derived from its
            // shelfItemClass value, which also keys the update.
            if (cursor != null && cursor.getCount() > 0)
            {
                int index = -1;
                int index_item = -1;
                while (cursor.moveToNext())
                {
                    if (index == -1)
                    {
                        index = cursor.getColumnIndex("item_ext_txt1");
                    }
                    String extTxt = cursor.getString(index);
                    if (TextUtils.isEmpty(extTxt))
                    {
                        if (index_item == -1)
                        {
                            index_item = cursor.getColumnIndex("shelfItemClass");
                        }
                        String shelfItemClass = cursor.getString(index_item);
                        String fetchQuanPin = SearchLocalBookUtil.getPinYin(shelfItemClass);
                        // An empty pinyin result leaves the row unchanged, so the same row is
                        // tried again on the next run.
                        if (!TextUtils.isEmpty(fetchQuanPin))
                        {
                            DBAdapter.getInstance().updateShelfItemFolderQuanPin(shelfItemClass, fetchQuanPin);
                        }
                    }
                }
            }
            {
                // Bit 0 is set on every run that gets past the scan without an exception, with no
                // caller switch: a stored 16 becomes 17.
                int fg = 0;
                int sptemp = SPHelperTemp.getInstance().getInt(BookSHUtil.SP_KEY_PINYIN_FLAGS, 0);
                fg = sptemp |(1 << 0);
                SPHelperTemp.getInstance().setInt(BookSHUtil.SP_KEY_PINYIN_FLAGS, fg);
            }
        } catch (Exception e)
        {
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }
}
