/*
 * Shows a list of file-type filters in an inflated layout and passes the chosen filter's extension
 * names to a FilterSelectListener. The constructor inflates the layout, builds the entries through
 * buildItems, which also installs the click handler, and attaches the adapter. The first entry
 * stands for all types, and the rest come from FileFilterConfig, with imageMode choosing image or
 * book types. Callers place getContentView() in their UI and may call setListener at any time,
 * because the handler reads the listener when a click happens.
 */
package fendevia.filepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;

import java.util.ArrayList;

import fendevia.filescan.FileFilterConfig;
import fendevia.filescan.FilterSelectListener;

public class FileScanView {
    private Context context;
    private ListView listView;
    private FilterAdapter adapter;
    private LayoutInflater inflater;
    private View contentView;
    private FilterSelectListener listener;
    private boolean imageMode;

    @SuppressLint("InflateParams")
    public FileScanView(Context context, boolean imageMode) {
        this.imageMode = imageMode;
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = inflater.inflate(R.layout.file_scan, null);
        this.listView = (ListView) contentView.findViewById(R.id.file_checked_list);
        // buildItems must run after listView is assigned because it installs the click handler on
        // it.
        adapter = new FilterAdapter(buildItems());
        listView.setAdapter(adapter);
    }

    private ArrayList<FilterItem> buildItems() {
        ArrayList<FilterItem> items = new ArrayList<FilterItem>();

        FilterItem filiterItem = new FilterItem();
        String[] filferName;
        //全部
        filiterItem.label = APP.getString(R.string.all);
        // In book mode the "all" entry filters on ALL_BOOK_TYPES while the per-type entries come
        // from BOOK_TYPES, so the two lists can differ; image mode uses IMAGE_TYPES for both.
        if (imageMode) {
            filferName = FileFilterConfig.IMAGE_TYPES;
            filiterItem.paths = filferName;
        } else {
            filferName = FileFilterConfig.BOOK_TYPES;
            filiterItem.paths = FileFilterConfig.ALL_BOOK_TYPES;
        }
        items.add(filiterItem);

        // 每个类型一项, EBK 类的合并为一项
        int size = filferName == null ? 0 : filferName.length;
        String path = null;
        // A null type array gives size 0, so only the "all" entry is listed.
        for (int i = 0; i < size; i++) {
            path = filferName[i];
            filiterItem = new FilterItem();
            // The match ignores case, so a name such as "ebk3" gives an entry labelled EBK that
            // filters on both EBK2 and EBK3.
            if (path.toUpperCase().indexOf("EBK") >= 0) {
                filiterItem.label = "EBK";
                filiterItem.paths = new String[]{"EBK2", "EBK3"};
            } else {
                filiterItem.paths = new String[]{path};
                filiterItem.label = path;
            }
            items.add(filiterItem);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                FilterItem item = (FilterItem) adapter.getItem(position);
                // Without a listener, or with no item at that position, the click is only tracked.
                if (listener != null && item != null) {
                    listener.onFilterSelected(item.paths);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        return items;
    }

    public View getContentView() {
        return contentView;
    }

    public void setListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * label is the text shown in the row, and paths is the array handed to the listener.
     */
    class FilterItem {
        String label;
        String[] paths;
    }

    class FilterAdapter extends BaseAdapter {

        private ArrayList<FilterItem> items;

        public FilterAdapter(ArrayList<FilterItem> items) {
            this.items = items;
        }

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
            ViewGroup vg;
            if (convertView == null) {
                // The inflated row is its own tag, so on reuse vg is the same view as convertView,
                // and the label is looked up again on every call.
                vg = (ViewGroup) inflater.inflate(R.layout.pop_check_item, null);
                convertView = vg;
            } else {
                vg = (ViewGroup) convertView.getTag();
            }

            TextView label = (TextView) convertView.findViewById(R.id.item_name);
            final FilterItem item = (FilterItem) getItem(position);
            if (item != null) {
                label.setText(item.label);
            }

            // Stored here so a row inflated on this call also has its tag when it is reused.
            convertView.setTag(vg);
            return convertView;
        }
    }
}
