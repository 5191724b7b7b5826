/*
 * Shows a popup list of folder shortcuts, each a PathItem with a display name, path, type and root
 * flag, and passes the tapped entry to a PathSelectListener. The constructor that takes items and
 * coverMode wires the ListView and adapter through initView; loadItems then puts up to three root
 * entries at the front, built from saved preferences, StorageUtil and PATH, with coverMode
 * choosing image or book keys and folders. The adapter reads the shared items list directly, so
 * addItem and loadItems need a refresh() call to show, while the remove methods notify the adapter
 * and keep the scroll position themselves.
 */
package fendevia.filepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.ui.view.widget.base.BasePopup;

import java.io.File;
import java.util.LinkedList;

public class FilePathPopup extends BasePopup {
    /**
     * Null until addItem or loadItems creates it; until then the adapter reports zero rows.
     */
    private LinkedList<PathItem> items;
    private Context context;
    private ListView listView;
    private PathAdapter adapter;
    private PathSelectListener listener;
    private int selectedOffset;
    /**
     * Chooses between the image and book preference keys and between the cover and book folders in
     * loadItems.
     */
    private boolean coverMode;

    public interface PathSelectListener {
        void onPathSelected(PathItem item);
    }

    /**
     * Caches the row's views; it is kept as the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        ImageView icon;
        TextView label;
    }

    class PathAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PathItem item = items.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.file_path_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.path_item_img);
                holder.label = (TextView) convertView.findViewById(R.id.path_item_text);

            } else {
                // Recycled rows carry the holder stored as their tag when they were first built.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(item.name);
            // Roots are indented by one icon width and folders by two, since shifting left by one
            // doubles the value: an icon 32 pixels wide gives left padding 32 for a root and 64
            // for a folder, so folders look nested under the roots.
            if (item.isRoot) {
                holder.icon.setBackgroundResource(R.drawable.local_sd);
                convertView.setPadding(holder.icon.getBackground().getIntrinsicWidth(),
                        10, 10, 20);
            } else {
                holder.icon.setBackgroundResource(R.drawable.file_type_folder_little);
                convertView.setPadding(holder.icon.getBackground().getIntrinsicWidth() << 1,
                        10, 10, 20);
            }

            // Set on every call so a newly inflated row has its holder when it is recycled later.
            convertView.setTag(holder);
            return convertView;
        }
    }

    public FilePathPopup(View contentView, LinkedList<PathItem> items,
                         Context context, boolean coverMode) {
        super(contentView);
        this.context = context;
        this.items = items;
        this.coverMode = coverMode;
        initView(contentView);
    }

    @Override
    public void initView(View v) {
        setAnimationStyle(android.R.style.Animation_Toast);
        setBackgroundDrawable(new BitmapDrawable());
        listView = (ListView) v.findViewById(R.id.file_local_path_list_id);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSmoothScrollbarEnabled(true);
        listView.setFastScrollEnabled(true);
        listView.setCacheColorHint(0x0);
        // A transparent selector means a tapped row gets no highlight.
        listView.setSelector(new ColorDrawable(0));
        adapter = new PathAdapter();
        listView.setAdapter(adapter);

    }

    /**
     * Creates the list on first use; the adapter is not notified, so call refresh() afterwards.
     */
    public void addItem(PathItem item, boolean first) {
        if (items == null) {
            items = new LinkedList<PathItem>();
        }

        if (first) {
            items.addFirst(item);
        } else {
            items.addLast(item);
        }
    }

    public PathItem getFirstItem() {
        // A list that exists but is empty makes LinkedList.getFirst throw NoSuchElementException.
        return items == null ? null : items.getFirst();
    }

    public void loadItems() {
        if (items == null) {
            items = new LinkedList<PathItem>();
        }

        // Reads the last folder the user chose; if it is unset or no longer exists on disk, the
        // stored value is cleared rather than shown.
        String lastSDPath = "";
        if (coverMode) {
            lastSDPath = SPHelper.getInstance().getString("localSettingImagePath", "");
        } else {
            lastSDPath = SPHelper.getInstance().getString("localSettingPath", "");
        }
        File fsd = new File(lastSDPath);
        if (!lastSDPath.equals("") && fsd.exists()) {
            PathItem item = new PathItem();
            item.isRoot = true;
            item.name = APP.getResources().getString(R.string.file_my_path);
            item.type = 0;
            item.path = lastSDPath;
            // Each root is inserted at index 0, so the later inserts push this one back: starting
            // from [A] the list becomes [saved, A], then [library or cover, saved, A], then
            // [sdcard, library or cover, saved, A].
            items.add(0, item);
        } else {
            if (coverMode) {
                SPHelper.getInstance().setString("localSettingImagePath", "");
            } else {
                SPHelper.getInstance().setString("localSettingPath", "");
            }
        }
        PathItem item = new PathItem();
        item.isRoot = true;
        // 获取sdcard路径
        item.name = APP.getString(R.string.storege_card_none);
        item.type = 0;
        item.path = StorageUtil.getSdcardPath();

        PathItem item2 = new PathItem();
        item2.type = 0;
        item2.isRoot = true;
        if (coverMode) {
            item2.name = APP.getResources().getString(R.string.file_my_cover);
            item2.path = PATH.getCoverDir();
        } else {
            item2.name = APP.getResources().getString(R.string.file_my_library);
            item2.path = PATH.getBookDir();
        }

        items.add(0, item2);
        items.add(0, item);
        setBackgroundDrawable(new BitmapDrawable());
    }

    public int getLastItemType() {
        // Reports the type of the tail entry; an empty, non-null list asks for index -1, which
        // makes LinkedList throw IndexOutOfBoundsException.
        return items == null ? 0 : items.get(items.size() - 1).type;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void removeByPath(String path) {
        // Taken before the list changes so the view can scroll back to where it was after
        // notifyDataSetChanged.
        int lastPos = listView.getFirstVisiblePosition();
        if (items == null) return;
        // Only the first entry with an equal path is removed; the break also stops the for-each
        // loop from advancing over a list it just changed, which would throw
        // ConcurrentModificationException.
        for (PathItem pi : items) {
            if (pi.path.equals(path)) {
                items.remove(pi);
                break;
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listView.setSelection(lastPos);
        }
    }

    public void removeItem(PathItem item) {
        int lastPos = listView.getFirstVisiblePosition();
        if (items == null) return;
        // PathItem does not override equals, so this matches only the same object, not another
        // item with the same path.
        if (items.contains(item)) {
            items.remove(item);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listView.setSelection(lastPos);
        }
    }

    public void setSelectedOffset(int offset) {
        // The sign is dropped, so -12 and 12 both store 12.
        this.selectedOffset = Math.abs(offset);
    }

    public void setPathSelectListener(PathSelectListener listener) {
        this.listener = listener;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The listener field is read at click time, so a later call to this method
                // replaces the one that gets notified.
                PathItem selectedItem = (PathItem) adapter.getItem(position);
                FilePathPopup.this.listener.onPathSelected(selectedItem);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Clicks on the popup itself are only reported to analytics.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * These constructors leave items null, so the list shows nothing until addItem or loadItems
     * and then refresh().
     */
    public FilePathPopup(View contentView, int width, int height) {
        super(contentView, width, height);
        initView(contentView);
    }

    public FilePathPopup(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        initView(contentView);
    }

    @Override
    public void showAt(View anchor, MotionEvent event) {
    }

    @Override
    public void dismissPopup() {
    }

    /**
     * Plain data holder; loadItems gives every root entry type 0.
     */
    public static class PathItem {
        /**
         * 名字
         */
        public String name;
        /**
         * 路径
         */
        public String path;
        /**
         * 类型
         */
        public int type;
        /**
         * 是否为根路径
         */
        public boolean isRoot;
    }
}
