/*
 * Binds reservation items into the shared cloud-book list rows and deletes the reservations the
 * user has selected. setHolder fills a row with the following: the title and author marked against
 * the presenter's static search text, a cover taken from the Volley cache or fetched
 * asynchronously, a buy button for purchasable items, and either a check box (edit mode) or the
 * reservation time. onDeleteBook joins the selected items into three comma-separated strings and
 * runs a DeleteReserveTask behind a cancellable progress dialog. On success it posts work to the
 * application handler that removes the selected items through the presenter. Until setPresenter is
 * called, removal after deletion and click navigation are skipped.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cloud3.DeleteReserveTask;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.CloudPresenter;

import java.util.List;

/**
 * des:预定
 */
public class AdapterReserveBook extends AdapterCloudBookBase<CloudReserveBean.ReserveItem> {
    /**
     * The running delete task, kept in a field so the progress dialog's cancel callback can reach
     * it; each delete replaces it.
     */
    private DeleteReserveTask mTaskDeleteReserve;
    /**
     * Presenter that removes deleted items and gives access to the hosting fragment; null until
     * setPresenter.
     */
    private CloudPresenter mPresenter;

    public AdapterReserveBook(Context context) {
        super(context);
    }

    @Override
    protected void onDeleteBook() {
        // A network type of -1 is treated as offline, so the method shows a toast and returns
        // before anything is collected.
        if (Device.getNetworkType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }

        // The three builders grow in step, so entry k of each belongs to the same selected item.
        // For example, selecting positions 0 and 2 with bookIds 11 and 33 gives "11,33" and index
        // "0,2".
        StringBuilder sbDelete = new StringBuilder();
        StringBuilder sbDeleteReservoirId = new StringBuilder();
        StringBuilder sbIndex = new StringBuilder();
        if (mBooks != null && mBooks.size() > 0) {
            int count = mBooks.size();
            for (int i = 0; i < count; i++) {
                CloudReserveBean.ReserveItem item = mBooks.get(i);

                if (item.mSelect) {
                    sbDelete.append(String.valueOf(item.bookId));
                    sbDelete.append(",");

                    sbDeleteReservoirId.append(String.valueOf(item.reserveId));
                    sbDeleteReservoirId.append(",");

                    sbIndex.append(String.valueOf(i));
                    sbIndex.append(",");
                }
            }

            // Trailing commas are trimmed only when something was selected. Because all three
            // builders grow together, checking sbDelete alone is enough.
            if (sbDelete.length() > 0) {
                sbDelete = sbDelete.deleteCharAt(sbDelete.length() - 1);
                sbIndex = sbIndex.deleteCharAt(sbIndex.length() - 1);

                sbDeleteReservoirId = sbDeleteReservoirId.deleteCharAt(sbDeleteReservoirId.length() - 1);
            }
        }

        //执行删除
        if (sbDelete.length() > 0) {
            APP.showProgressDialog(APP.getString(R.string.cloud_book_delete), new APP.ProgressCancelListener() {
                @Override
                public void onCancel(Object obj) {
                    // The field is assigned just after the dialog is shown, so a cancel must
                    // tolerate it being unset.
                    if (mTaskDeleteReserve != null) {
                        mTaskDeleteReserve.cancel();
                    }
                }
            }, null);
            mTaskDeleteReserve = new DeleteReserveTask(sbDelete.toString(), sbDeleteReservoirId.toString(), sbIndex.toString());
            mTaskDeleteReserve.setOnDeleteListener(new DeleteReserveTask.DeleteListener() {
                @Override
                public void onResult(int resultCode, String data, String index) {
                    APP.hideProgressDialog();
                    // Code 0 is shown as a network error and code 5 as success. Any other code
                    // only closes the dialog.
                    if (resultCode == 0) {
                        APP.showToast(R.string.tip_net_error);
                    } else if (resultCode == 5) {
                        APP.showToast(R.string.cloud_book_delete_success);
                        // Removal runs on the application handler and goes by each item's mSelect
                        // flag at that moment, not by the index string the task returns.
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mPresenter != null) {
                                    for (int i = 0; i < mBooks.size(); i++) {
                                        CloudReserveBean.ReserveItem item = mBooks.get(i);
                                        if (item.mSelect) {
                                            mPresenter.removeItemReserve(item);
                                        }
                                    }
                                }

                                // Reports whether the list is now empty after the removals.
                                if (mCheckListener != null) {
                                    mCheckListener.onEmptyChanged(mBooks.size() == 0);
                                }
                            }
                        });
                    }
                }
            });
            mTaskDeleteReserve.start();
        }
    }

    /**
     * Must be called before deletions can remove items from the list and before row or buy clicks
     * can navigate.
     */
    public void setPresenter(CloudPresenter presenter) {
        mPresenter = presenter;
    }

    //一定要注意 加载图片的 异步 ，否则会有问题 ，因为item是复用的
    @Override
    protected void setHolder(final AdapterCloudBookBase<CloudReserveBean.ReserveItem>.ViewHolder holder, final CloudReserveBean.ReserveItem item) {
        // The state button is styled and then hidden on every bind, because reused rows may carry
        // earlier settings.
        holder.stateButton.setBackgroundResource(R.drawable.shape_cloud_button_red_selector);
        holder.stateButton.setTextColor(ThemeManager.getInstance().getColor(R.color.color_common_text_accent));

        holder.bindAuthor(item.author, CloudPresenter.sSearchText);
        holder.bindTitle(item.bookName, CloudPresenter.sSearchText);
        // The key is stored on the holder so an asynchronous response can tell whether the row
        // still shows this item.
        holder.coverKey = FileDownloadConfig.getDownloadFullIconPathHashCode(item.coverUrl);
        Bitmap bm = VolleyLoader.getInstance().getCachedBitmap(holder.coverKey);
        if (BitmapUtil.isBitmapEmpty(bm)) {
            VolleyLoader.getInstance().get(item.coverUrl, holder.coverKey, new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    Bitmap bmp = response.mBitmap;
                    if (!BitmapUtil.isBitmapEmpty(bmp)) {
                        String key = response.mCacheKey;
                        // A recycled row now holds another item's key, so a late cover for the
                        // previous item is dropped here.
                        if (key.equals(holder.coverKey)) {
                            holder.coverView.setCoverBitmap(bmp, true);
                        }
                    }
                }

                @Override
                public void onErrorResponse(ErrorVolley error) {
                }
            });
        } else {
            // On a cache hit the cover is drawn at once with setImageBitmap instead of the path
            // used for fetched covers.
            holder.coverView.setImageBitmap(bm);
        }

        holder.stateButton.setVisibility(View.GONE);

        //是否底部购买按钮
        if (mIsEdit || !item.purchasable) {
            // The listener is cleared as well as the button hidden, because a reused row may still
            // hold a previous item's listener.
            holder.actionButton.setOnClickListener(null);
            holder.actionButton.setVisibility(View.GONE);
        } else {
            holder.actionButton.setVisibility(View.VISIBLE);
            // A purchasable item without button text or a jump URL gets a fixed label and no click
            // action.
            if (TextUtils.isEmpty(item.buttonText) || TextUtils.isEmpty(item.jumpUrl)) {
                holder.actionButton.setOnClickListener(null);
                holder.actionButton.setBackgroundColor(Color.TRANSPARENT);
                holder.actionButton.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
                holder.actionButton.setText("已上架");
            } else {
                holder.actionButton.setBackgroundResource(R.drawable.shape_cloud_button_orange_selector);
                holder.actionButton.setTextColor(0xfffcfcfc);
                holder.actionButton.setText(item.buttonText);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Opens jumpUrl, records the item as the fragment's clicked book, and logs
                        // a "buy" click. The position comes from the cloud_item_position view tag
                        // and is logged as "null" when the tag is unset.
                        if (mPresenter != null && mPresenter.getView() != null) {
                            DynamicPluginLauncher.launch(mPresenter.getView().getActivity(), item.jumpUrl, null);
                            mPresenter.getView().mClickBook = item;
                            ArrayMap<String, String> arrayMap = new ArrayMap<String, String>();
                            arrayMap.put("page_type", "my_book");
                            arrayMap.put("page_name", "我的书籍");
                            arrayMap.put("page_key", "");
                            arrayMap.put("cli_res_type", "buy");
                            arrayMap.put("cli_res_name", item.bookName);
                            arrayMap.put("cli_res_id", item.bookId);
                            arrayMap.put("cli_res_pos", String.valueOf(v.getTag(R.id.cloud_item_position)));
                            arrayMap.put("block_type", "tab");
                            arrayMap.put("block_name", "预定");
                            arrayMap.put("block_id", "");
                            arrayMap.put("block_pos", "3");
                            BEvent.clickEvent(arrayMap, true, null);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        // In edit mode the check box mirrors mSelect and the time container is hidden, although
        // the raw time is still written.
        if (mIsEdit) {
            holder.timeView.setText(item.reserveTime);
            holder.checkBox.setSelected(item.mSelect);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    clickCheckBox(item);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            holder.timeContainer.setVisibility(View.INVISIBLE);
        } else {
            // Screens narrower than 720 pixels drop the label and show only the time. A width of
            // 720 keeps the full label.
            String descTime = String.format("预订时间：" + item.reserveTime);
            if (mDisplayMetrics.widthPixels < 720) {
                descTime = item.reserveTime;
            }
            holder.timeView.setText(descTime);

            holder.timeContainer.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
            // Outside edit mode the check box is only cleared visually; item.mSelect is left as it
            // is.
            holder.checkBox.setSelected(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Toggles through clickCheckBox, then copies the item's resulting mSelect onto the
                // check box.
                if (mIsEdit) {
                    //选择-取消选择
                    clickCheckBox(item);
                    holder.checkBox.setSelected(item.mSelect);
                } else {
                    if (mCheckListener != null) {
                        mCheckListener.onViewClick(v);
                    }

                    //jump to online book detail
                    if (mPresenter != null && mPresenter.getView() != null) {
                        // Opens the online detail page and logs a "bk" click whose ext carries
                        // bk_type "1" for purchasable items and "0" otherwise.
                        DynamicPluginLauncher.launch(mPresenter.getView().getActivity(), item.detailUrl, null);
                        EventMapData data = new EventMapData();
                        data.page_type = "my_book";
                        data.page_name = "我的书籍";
                        data.page_key = "";
                        data.cli_res_type = "bk";
                        data.cli_res_name = item.bookName;
                        data.cli_res_id = item.bookId;
                        data.cli_res_pos = String.valueOf(v.getTag(R.id.cloud_item_position));
                        data.block_type = "tab";
                        data.block_name = "预定";
                        data.block_id = "";
                        data.block_pos = "3";
                        SimpleArrayMap<String, String> arrayMap = new ArrayMap<String, String>();
                        arrayMap.put("bk_type", item.purchasable ? "1" : "0");
                        data.ext = arrayMap;
                        Util.clickEvent(data);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
