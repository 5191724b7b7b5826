/*
 * Shows a popup list of storage folders the user can pick from, in either a book-folder or an
 * image-folder variant. The rows live in items, which the caller may pass in, extend with addItem
 * or fill with loadPathItems. PathAdapter draws them, and a change only shows after refresh or one
 * of the remove methods. Every constructor runs initView, which creates listView; removeItem,
 * removeItemByPath and setOnPathSelectedListener all depend on it. A click on a row hands that
 * row's PathItem to the registered listener.
 */
package fendevia.localpath;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.ui.view.widget.base.BasePopupWindow;

import java.io.File;
import java.util.LinkedList;

public class LocalPathPopup extends BasePopupWindow {

	private Context context;
	private LinkedList<PathItem> items;
	private ListView listView;
	private int offset;
	private PathAdapter adapter;
	private OnPathSelectedListener listener;
	/**
	 * Picks which saved preference key and which default folder loadPathItems uses; only the
	 * four-argument constructor sets it, so the other constructors leave it false.
	 */
	private boolean imageMode;	//是书籍目录，还是图片目录

	class ViewHolder {
		ImageView icon;
		TextView label;
	}

	public interface OnPathSelectedListener {
		public void onPathSelected(PathItem item);
	}

	/**
	 * One row of the list; loadPathItems creates every entry it adds with level 0 and isRoot true.
	 */
	public static class PathItem {
		public String path;
		public String name;
		public int level;
		public boolean isRoot;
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
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when none is passed in, and a reused view
			// brings back the ViewHolder stored in its tag at the end of this method.
			PathItem item = items.get(position);
			ViewHolder holder = null;

			if (view == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.file_path_item, null);

				holder.icon = (ImageView) view.findViewById(R.id.path_item_img);
				holder.label = (TextView) view.findViewById(R.id.path_item_text);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.label.setText(item.name);

			if (item.isRoot) {
				holder.icon.setBackgroundResource(R.drawable.local_sd);
				// Root rows are indented by one icon width and other rows by two (the shift
				// doubles it), so a 24-pixel icon gives 24 versus 48 pixels of left padding.
				view.setPadding(holder.icon.getBackground().getIntrinsicWidth(), 10, 10, 20);
			} else {
				//对于更深层次的目录, 无论是二级还是三级，只要不是root，都给它缩进的padding
				holder.icon.setBackgroundResource(R.drawable.file_type_folder_little);
				view.setPadding(holder.icon.getBackground().getIntrinsicWidth() << 1, 10, 10, 20);
			}

			view.setTag(holder);
			return view;
		}
	}

	public LocalPathPopup(View contentView, LinkedList<PathItem> li, Context context, boolean imageMode) {
		super(contentView);
		this.context = context;
		this.items = li;
		this.imageMode = imageMode;
		initView(contentView);
	}

	public LocalPathPopup(View contentView, int width, int height) {
		super(contentView, width, height);
		initView(contentView);
	}

	public LocalPathPopup(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		initView(contentView);
	}

	@Override
	public void initView(View view) {
		setAnimationStyle(android.R.style.Animation_Toast);
		setBackgroundDrawable(new BitmapDrawable());

		listView = (ListView) view.findViewById(R.id.file_local_path_list_id);
		// The transparent selector and zero cache colour hint stop the list from painting its own
		// highlight or scroll background over the rows.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setSmoothScrollbarEnabled(true);
		listView.setFastScrollEnabled(true);
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new PathAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDismissed() {

	}

	@Override
	public void handleTouch(View anchor, MotionEvent event) {

	}

	/**
	 * The list is created on first use when no list was passed in, as with the width/height
	 * constructors; first chooses front or back.
	 */
	public void addItem(PathItem item, boolean first) {
		if (items == null)
			items = new LinkedList<PathItem>();

		if (first)
			items.addFirst(item);
		else
			items.addLast(item);
	}

	public PathItem getFirstItem() {
		return (items == null) ? null : items.getFirst();
	}

	/**
	 * Each call inserts its entries again, so calling it twice repeats them.
	 */
	public void loadPathItems() {
		if (items == null) {
			items = new LinkedList<PathItem>();
		}

		String myPath;
		if (imageMode) {
			myPath = SPHelper.getInstance().getString("localSettingImagePath", "");
		} else {
			myPath = SPHelper.getInstance().getString("localSettingPath", "");
		}

		File f = new File(myPath);
		// The saved folder is offered only when it is set and still exists on disk; otherwise the
		// stored setting is cleared so a removed folder is not looked up again.
		if (!myPath.equals("") && f.exists()) {
			PathItem sback = new PathItem();
			sback.isRoot = true;
			sback.name = APP.getResources().getString(R.string.file_my_path);
			sback.level = 0;
			sback.path = myPath;
			items.add(0, sback);
		} else if (imageMode) {
			SPHelper.getInstance().setString("localSettingImagePath", "");
		} else {
			SPHelper.getInstance().setString("localSettingPath", "");
		}

		PathItem sd = new PathItem();
		sd.isRoot = true;
		sd.name = APP.getString(R.string.storege_card_none);
		sd.level = 0;
		sd.path = StorageUtil.getStoragePath();

		PathItem my = new PathItem();
		my.level = 0;
		my.isRoot = true;

		if (imageMode) {
			my.name = APP.getResources().getString(R.string.file_my_cover);
			my.path = PATH.getCoverDir();
		} else {
			my.name = APP.getResources().getString(R.string.file_my_library);
			my.path = PATH.getBookDir();
		}

		// Inserting at index 0 in this order leaves the storage card first, then the library or
		// cover folder, then the saved folder if present, ahead of any rows already in items.
		items.add(0, my);
		items.add(0, sd);

	  setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Gives the level of the bottom row, or 0 when there is no list.
	 */
	public int getLastItemType() {
		return items == null ? 0 : items.get(items.size()-1).level;
	}
	
	public void refresh() {
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	public void removeItemByPath(String path) {
		// The first visible position is taken before removal and restored after the notify so the
		// list keeps its scroll place instead of jumping to the top.
		int action = listView.getFirstVisiblePosition();
		if (items == null) return;
		for (PathItem item : items) {
			if (item.path.equals(path)) {
				// Breaking right after the removal ends the for-each loop, which would otherwise
				// throw ConcurrentModificationException on its next step over the changed list;
				// only the first matching path is removed.
				items.remove(item);
				break;
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
			listView.setSelection(action);
		}
	}

	/**
	 * PathItem does not override equals, so this removes only the very same instance, not another
	 * item with the same path.
	 */
	public void removeItem(PathItem item) {
		int action = listView.getFirstVisiblePosition();
		if (items == null) return;
		if (items.contains(item)) {
			items.remove(item);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
			listView.setSelection(action);
		}
	}

	public void setOffset(int offset) {
		// Stored as a magnitude, so -15 and 15 both give 15.
		this.offset = Math.abs(offset);
	}

	public void setOnPathSelectedListener(OnPathSelectedListener listener) {
		this.listener = listener;
		// The click handler reads the listener field at click time, so a later call swaps which
		// listener gets clicks.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PathItem item = (PathItem) adapter.getItem(position);
				LocalPathPopup.this.listener.onPathSelected(item);
			}
		});
	}
}
