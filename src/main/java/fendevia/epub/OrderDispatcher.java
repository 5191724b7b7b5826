/*
 * Turns chapter-purchase and download orders for serialized EPUB books into tasks run by
 * ReadOrderManager. There are three ways in. handleDownloadMessage parses a JSON Action/Data
 * payload into a ReadOrder and routes it through dispatchReadOrder on the UI thread. The
 * requestChapFee family builds a fee-preview URL, runs a FeeRequestTask and hands the parsed
 * ReadOrder to dispatchSingleDownload. The dispatchChapPack wrappers post pack downloads to the UI
 * thread. dispatchSingleDownload either downloads a chapter through downloadSingleChapter or opens
 * the fee page through openFeeActivity. The singleton keeps unsynchronized state: a pending order
 * (set in downloadSingleChapter, consumed by flushPendingOrder), the downloading flag and skipDrm.
 */
package fendevia.epub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.chaozh.iReader.ui.activity.SelectBook.SelectBookActivity;
import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ReadingBook;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.listener.TtsFeeListener;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import fendevia.tactics.TacticsManager;
import fendevia.task.Task;
import fendevia.task.TaskListener;

/**
 * Single shared instance; its mutable fields have no locking, and the methods that touch them
 * mostly check or force the main thread.
 */
public final class OrderDispatcher {
   /**
    * Action names are compared case-insensitively, both against the payload "Action" field in
    * handleDownloadMessage and against ReadOrder.action in dispatchReadOrder.
    */
   private static final String ACTION_ONLINE_READER = "onlineReader";
   private static final String ACTION_DOWNLOAD = "download";
   protected static final String ACTION_CHAP_PACK_DOWNLOAD = "chapPackDownload";
   private static final String ACTION_QR_DOWNLOAD = "QRDownload";
   private static final String ACTION_ORDER = "order";
   private static final String ACTION_READ_NOW = "readNow";

   /**
    * Set in downloadSingleChapter when an "order" action is handled outside the reader; the stored
    * front task waits until flushPendingOrder runs it or clearPendingOrder drops it.
    */
   private boolean pendingOrder;
   private int pendingChapterId;
   private String pendingPath;
   /**
    * This class only ever sets the flag to true, in applyChapPackAction (for every type except 7)
    * and in dispatchSingleDownload; resetting it is left to setDownloading callers.
    */
   private boolean downloading;
   /**
    * Written by requestChapFeeWithDrm and read inside the fee-response callback. It keeps its last
    * value, so later plain requestChapFee calls reuse whatever the last DRM call stored.
    */
   private boolean skipDrm;

   /**
    * The holder class is initialized by the JVM on the first getInstance call, so the instance is
    * created once and only when first needed.
    */
   private static class SingletonHolder {
      private static final OrderDispatcher instance = new OrderDispatcher();
   }

   public static OrderDispatcher getInstance() {
      return SingletonHolder.instance;
   }

   private OrderDispatcher() {

   }

   /**
    * A non-empty path makes dispatchChapPackDownload fetch fresh pack info from that path before
    * acting. No catalog is passed, so the cloud-sync check treats the book as not synced.
    */
   public void dispatchChapPackFromPath(final int chapPackType, final String path,
                                        final ChapPackFeeInfo chapPackInfo, final TaskListener listener,
                                        final ChapPackTask.ChapPackListener chapPackListener) {
      IreaderApplication.getInstance().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            dispatchChapPackDownload(null, chapPackType, path,
                    chapPackInfo, listener, chapPackListener);
         }
      });
   }

   /**
    * Passes no path, so the pack goes straight to applyChapPackAction with the given catalog and
    * both listeners.
    */
   public void dispatchChapPackWithCallback(final BookCatalog catalog, final int type,
                                            final ChapPackFeeInfo chapPackInfo, final TaskListener listener,
                                            final ChapPackTask.ChapPackListener chapPackListener) {
      IreaderApplication.getInstance().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            dispatchChapPackDownload(catalog, type, null, chapPackInfo, listener,
                    chapPackListener);
         }
      });
   }

   /**
    * Same route as dispatchChapPackWithCallback, but with no listeners, so the result is only
    * visible through ReadOrderManager and APP messages.
    */
   public void dispatchChapPack(final BookCatalog catalog, final int type, final ChapPackFeeInfo chapPackInfo) {
      IreaderApplication.getInstance().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            dispatchChapPackDownload(catalog, type, null, chapPackInfo, null, null);
         }
      });
   }


   /**
    * Must run on the main thread. The public wrappers satisfy this by posting through
    * runOnUiThread, and dispatchReadOrder calls it from inside its own posted Runnable.
    */
   private void dispatchChapPackDownload(BookCatalog catalog, int type, String path,
                                         ChapPackFeeInfo chapPackInfo, TaskListener listener,
                                         ChapPackTask.ChapPackListener chapPackListener) {
      // The crash is first reported to CrashHandler and then thrown, so a wrong-thread caller
      // fails loudly instead of racing on the singleton state.
      if (!isMainThread()) {
         RuntimeException exception = new RuntimeException("dispatchChapPackDownload method should call in MainThread");
         CrashHandler.throwCustomCrash(exception);
         throw exception;
      }
      // A non-positive type or a null pack info makes the whole call a silent no-op, with no toast
      // and no callback.
      if (type > 0 && chapPackInfo != null) {
         // When openIfDownloaded reports true the work stops here, unless the catalog is marked
         // isCloudSync, in which case the pack is processed again anyway.
         if (SerializedEpubHelper.openIfDownloaded(type, 1, chapPackInfo.bookName, chapPackInfo.bookId, null)
                 && (catalog == null || !catalog.isCloudSync)) {
            return;
         }
         // The flag is true when no path was given. In that case the existing chapPackInfo is used
         // as-is; otherwise pack info is first downloaded from the path.
         boolean lockinfoExist = StringUtil.isEmpty(path);
         if (lockinfoExist) {
            applyChapPackAction(catalog, chapPackInfo, type, listener, chapPackListener);
         } else {
            // Captured before the async download because the loaded info replaces chapPackInfo.
            // For example, onlyEndIndex 12 forces newInfo.endIndex to 12 whatever the server sent,
            // while 0 keeps the server's value.
            final int onlyEndIndex = chapPackInfo.onlyEndIndex;
            final ChapPackDownloadTask downloadTask = new ChapPackDownloadTask(path, type, chapPackInfo);
            final int finalType = type;
            final BookCatalog finalCatalog = catalog;
            final TaskListener finalListener = listener;
            final ChapPackTask.ChapPackListener finalchapPackListener = chapPackListener;
            // The dialog's CancelListener cancels the front task, so dismissing it aborts the
            // pack-info download and the callback reports failure.
            APP.showProgressDialog(com.torbedor.iReader.app.ProgressTips.LOADING_PACK,
                    new CancelListener());
            ReadOrderManager.getInstance().setAndStartFrontTaskWithListener(downloadTask, new TaskListener() {
               @Override
               public void update(Task task, boolean success, Object lockinfoLoaded) {
                  APP.hideProgressDialog();
                  if (success) {
                     ChapPackFeeInfo newInfo = (ChapPackFeeInfo) lockinfoLoaded;
                     LOG.I("GAGA", "onlyEndIndex=" + onlyEndIndex);
                     if (onlyEndIndex != 0) {
                        newInfo.endIndex = onlyEndIndex;
                        LOG.I("GAGA", "chapPackInfo.endIndex=" + newInfo.endIndex);
                     }
                     // Type 1 does not start a task from the loaded info; it sends message 920018
                     // carrying newInfo instead.
                     if (finalType == 1) {
                        APP.sendMessage(920018, newInfo);
                     } else {
                        applyChapPackAction(finalCatalog, newInfo, finalType, finalListener, finalchapPackListener);
                     }
                  } else {
                     APP.showToast(APP.getResources().getString(R.string.pack_accept_fail));
                  }
               }
            });
         }
      }
   }


   /**
    * Builds a ChapPackTask and chooses how to run it by type. Type 2 becomes the front task, type
    * 1 a background task, type 3 a front task behind a loading dialog, and types 4 to 7 are
    * started directly. For any other type the task is created but not started here, yet the
    * bookkeeping below still runs.
    */
   private void applyChapPackAction(BookCatalog catalog, ChapPackFeeInfo chapPackInfo, int type,
                                    TaskListener listener, ChapPackTask.ChapPackListener chapPackListener) {
      ChapPackTask chapPackTask = new ChapPackTask(catalog, chapPackInfo, type);
      if (listener != null) {
         chapPackTask.setListener(listener);
      }
      if (chapPackListener != null) {
         chapPackTask.setCallback(chapPackListener);
      }
      if (type == 2) {
         ReadOrderManager.getInstance().setAndStartFrontTask(chapPackTask);
      } else if (type == 1) {
         ReadOrderManager.getInstance().addAndStartBackgroundTask(chapPackTask);
      } else if (type == 3) {
         APP.showProgressDialog(com.torbedor.iReader.app.ProgressTips.LOADING,
                 new CancelListener());
         ReadOrderManager.getInstance().setAndStartFrontTaskWithListener(chapPackTask, new TaskListener() {
            @Override
            public void update(Task task, boolean success, Object ext) {
               APP.hideProgressDialog();
               if (!success) {
                  APP.showToast(APP.getResources().getString(R.string.pack_accept_fail));
               }
            }
         });
      } else if (type == 5 || type == 4 || type == 7 || type == 6) {
         chapPackTask.start();
      }
      // Type 7 starts its task without marking the dispatcher as downloading.
      if (type != 7) {
         getInstance().setDownloading(true);
      }
      // Message 607 carries the catalog's bookId, else the pack info's bookId, else 0, with 0 as
      // the second argument.
      APP.sendMessage(607, catalog != null ? catalog.bookId : ((chapPackInfo != null) ? chapPackInfo.bookId : 0), 0);
   }

   /**
    * Attaches the callback to any running task stored under the book's start key and under its end
    * key, and returns true if either was found. Each found task is cast to ChapPackTask, so a task
    * of another type under those keys throws ClassCastException.
    */
   public boolean attachFeeListener(final String uniquePath, ChapPackTask.ChapPackListener callback) {
      String start_key = SerializedEpubHelper.getStartKey(uniquePath);
      ReadOrderTask task = ReadOrderManager.getInstance().getTask(start_key);
      boolean find = false;
      if (task != null) {
         ChapPackTask downloadTask = (ChapPackTask) task;
         downloadTask.setCallback(callback);
         find = true;
      }
      String end_key = SerializedEpubHelper.getEndKey(uniquePath);
      task = ReadOrderManager.getInstance().getTask(end_key);
      if (task != null) {
         ChapPackTask downloadTask = (ChapPackTask) task;
         downloadTask.setCallback(callback);
         find = true;
      }
      return find;
   }

   /**
    * Shorthand for requestChapFeeWithTactics with the local tactics status off.
    */
   public void requestChapFee(int bookId, int chapId, final TaskListener listener,
                              final boolean isLocal) {
      requestChapFeeWithTactics(bookId, chapId, listener, isLocal, false);
   }

   /**
    * Main-thread entry for a single-chapter fee check. When isLocal is true the request runs in
    * the background and every user-facing failure UI is suppressed; message 90072 is still sent on
    * each failure path.
    */
   public void requestChapFeeWithTactics(final int bookId, final int chapId, final TaskListener listener,
                                         final boolean isLocal, boolean isLocalStatus) {
      if (!isMainThread()) {
         RuntimeException exception = new RuntimeException("chapFee method should call in MainThread");
         CrashHandler.throwCustomCrash(exception);
         throw exception;
      }
      // Example: bookId 100 and chapId 5 give URL_CHAP_FEE_PREVIEW + "100&cp=5&rt=3", then
      // appendURLParam's extra parameters, then the save_assets flag.
      StringBuilder stringBuilder = new StringBuilder(URL.appendURLParam(URL.URL_CHAP_FEE_PREVIEW + bookId
              + "&cp=" + chapId + "&rt=3"));
      // save_assets is 1 only when FeeManager reports auto-ordering for this book, and 0
      // otherwise.
      if(FeeManager.isAutoOrder(bookId)) {
          stringBuilder.append("&save_assets=1");
      }else {
          stringBuilder.append("&save_assets=0");
      }
      if (isLocalStatus && PluginRely.isDebuggable()) {
         LOG.I("GZGZ_FEE", "章节锁已达到客户端条件,请检查Api.InnerOrder&bi请求是否返回Lockinfo的具体数据信息，如果没，请找java端(有可能是老帐号之前已解锁过)");
      }
      // The tactics parameters are always sent; startChapterId is added only when TacticsManager
      // has a non-empty value.
      stringBuilder.append("&abAdTacticsIncrId=").append(TacticsManager.getInstance().getAbAdTacticsIncrId())
              .append("&localTacticsStatus=").append(isLocalStatus ? "1" : "0");
      if(!TextUtils.isEmpty(TacticsManager.getInstance().getStartChapterId())) {
         stringBuilder.append("&startChapterId=").append(TacticsManager.getInstance().getStartChapterId());
      }
      FeeRequestTask task = new FeeRequestTask(stringBuilder.toString());
      // The same URL string is kept for the diagnostic messages and Sentry tags sent on failure.
      final String url = stringBuilder.toString();
      task.setListener(new TaskListener() {
         @Override
         public void update(Task task, boolean success, Object data) {
            if (success) {
               try {
                  // The response is a JSON object whose "Result" becomes the order's action and
                  // whose "Data" string is parsed by fastjson into a ReadOrder.
                  JSONObject jo = new JSONObject((String) data);
                  String action = jo.optString("Result");
                  String readOrderStr = jo.optString("Data");
                  // Failure path "feetask 2". A foreground request hides the dialog, shows a toast
                  // and sends message 920005 with the URL and raw data; both modes then send 90072
                  // with the book and chapter ids.
                  if (StringUtil.isEmpty(action) || StringUtil.isEmpty(readOrderStr)) {
                     if (!isLocal) {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                        APP.sendMessage(920005, "feetask 2: feeUrl=" + url + " ; data=" + data);
                     }
                     APP.sendMessage(90072, bookId, chapId);
                     return;
                  }
                  ReadOrder readOrder = JSON.parseObject(readOrderStr, ReadOrder.class);
                  // Also rejected ("feetask 1") when parsing gives no ReadOrder, no downloadInfo,
                  // or a bookId of zero or below.
                  if (readOrder == null || readOrder.downloadInfo == null || readOrder.downloadInfo.bookId <= 0) {
                     if (!isLocal) {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                        APP.sendMessage(920005, "feetask 1: feeUrl=" + url + " ; data=" + data);
                     }
                     APP.sendMessage(90072, bookId, chapId);
                     return;
                  }
                  readOrder.action = action;
                  // skipDrm is read when the response arrives, not when the request was made, so a
                  // later requestChapFeeWithDrm call can change the value applied here.
                  readOrder.downloadInfo.skipDrm = skipDrm;
                  // Message 90071 with the order is sent before dispatching, whichever way
                  // dispatchSingleDownload then goes.
                  APP.sendMessage(90071, readOrder);
                  dispatchSingleDownload(readOrder, listener, isLocal);
               } catch (Exception e) {
                  e.printStackTrace();
                  APP.hideProgressDialog();
                  if (!isLocal) {
                     APP.hideProgressDialog();
                     APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                     APP.sendMessage(920005, "feetask 3: feeUrl=" + url + " ; data=" + data + " ; Exception=" + e.getMessage());
                     String stackTrace = e.getMessage() + Log.getStackTraceString(e);
                     HashMap<String, String> tags = new HashMap<>();
                     tags.put("req_url",url);
                     tags.put("resp_data", (String) data + ",exception:" + stackTrace);
                     com.torbedor.iReader.sentry.SentryReporter.report("接口报警：单章计费接口报错",tags);
                  }
                  APP.sendMessage(90072, bookId, chapId);
               }
            } else {
               if (!isLocal) {
                  APP.hideProgressDialog();
                  APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                  APP.sendMessage(920005, "feetask 4: feeUrl=" + url + " ; data=" + (data == null ? "" : data));
               }
               APP.sendMessage(90072, bookId, chapId);
            }
         }
      });
      // Local requests join the background queue; foreground ones replace the front task.
      if (isLocal) {
         ReadOrderManager.getInstance().addAndStartBackgroundTask(task);
      } else {
         ReadOrderManager.getInstance().setAndStartFrontTask(task);
      }

   }

    /**
     * Stores skipDrm on the singleton before delegating, where the response callback copies it
     * into the parsed downloadInfo.
     */
    public void requestChapFeeWithDrm(int bookId, int chapId, final TaskListener listener,
                                  final boolean isLocal, boolean isLocalStatus, boolean skipDrm) {
        this.skipDrm = skipDrm;
        if (PluginRely.isDebuggable()) {
            LOG.I("DRM_Download", "下载章节id：" + chapId + "引擎返回是否包含："+skipDrm);
        }
        this.requestChapFeeWithTactics(bookId, chapId, listener, isLocal, isLocalStatus);
    }


   /**
    * Accepts a message with non-empty "Action" and "Data" fields and builds a ReadOrder in one of
    * three shapes: chapter pack, QR download, or a full order parsed from Data. A null or
    * incomplete message is ignored. Any exception is reported through CrashHandler and swallowed.
    */
   public final void handleDownloadMessage(JSONObject jo) {
      ReadOrder readOrder;
      try {
         if (jo == null) {
            return;
         }
         String action = jo.optString("Action");
         String data = jo.optString("Data");
         if (StringUtil.isEmpty(action) || StringUtil.isEmpty(data)) {
            return;
         }

         JSONObject js = new JSONObject(data);
         // For a chapter pack, the whole Data object is parsed as ChapPackFeeInfo, and its nested
         // "bookCatalog" string is parsed separately into a BookCatalog.
         if (action.equalsIgnoreCase(ACTION_CHAP_PACK_DOWNLOAD)) {
            //get BookCatalog
            String cataStr = js.optString("bookCatalog");
            ChapPackFeeInfo chapPackFeeInfo = JSON.parseObject(data, ChapPackFeeInfo.class);
            BookCatalog bookCatalog = JSON.parseObject(cataStr, BookCatalog.class);

            readOrder = new ReadOrder();
            readOrder.mChapPackInfo = chapPackFeeInfo;
            readOrder.bookCatalog = bookCatalog;
         } else if (action.equalsIgnoreCase(ACTION_QR_DOWNLOAD)) {
            // qr scan download. data only has downloadinfo and bookcatalog
            int bookId = js.optInt("BookId", 0);
            // A QR download carries only flat fields, so a DownloadInfo is built by hand with
            // chapterId fixed at 0. No chargingInfo is set on this order.
            String fileName = js.optString("FileName", "");
            int type = js.optInt("Type", 0);
            String downloadURL = js.optString("DownloadURL", "");
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.bookId = bookId;
            downloadInfo.bookName = fileName;
            downloadInfo.type = type;
            downloadInfo.downloadUrl = downloadURL;
            downloadInfo.chapterId = 0;

            String cataStr = js.optString("bookCatalog");
            BookCatalog bookCatalog = JSON.parseObject(cataStr, BookCatalog.class);

            readOrder = new ReadOrder();
            readOrder.downloadInfo = downloadInfo;
            readOrder.bookCatalog = bookCatalog;
         }else {
            // getJSONObject throws when "Charging" is missing, which ends in the catch block
            // below, so every other action must carry that object.
            JSONObject charJosn = js.getJSONObject("Charging");
            int isBuy = charJosn.optInt("isBuy", 0);
            Activity currentActivity = APP.getCurrActivity();
            // A bought order (isBuy 1) arriving while an ActivityFee with start origin 1 is on
            // top, with FeeUnit 10, only sends message 601 and goes no further.
            if (isBuy == 1 && currentActivity != null && (currentActivity instanceof ActivityFee)) {
               JSONObject downloadInfoJson = js.getJSONObject("DownloadInfo");
               int feeUnit = downloadInfoJson != null ? downloadInfoJson.optInt("FeeUnit", 0) : 0;
               ActivityFee currentFee = (ActivityFee)currentActivity;
               if (feeUnit == 10 && currentFee.getStartFrom() == 1) {
                  APP.sendEmptyMessage(601);
                  return;
               }
            }

            readOrder = JSON.parseObject(data, ReadOrder.class);
            // The IsWarn flag is stored and synced for the order's book. This requires
            // downloadInfo to be present; otherwise the resulting exception lands in the catch
            // block.
            if (charJosn.has("IsWarn")) {
               boolean isWarm = charJosn.getBoolean("IsWarn");
               FeeManager.getInstance().setWarn(readOrder.downloadInfo.bookId, isWarm);
               FeeManager.getInstance().syncWarn(readOrder.downloadInfo.bookId , isWarm);
            }

         }
         // fastjson can return null for the full-order shape, in which case the message is
         // dropped.
         if (readOrder == null)
            return;
         readOrder.action = action;

         //如果relbookid和bookid相同 但却是壳子
         if (readOrder.bookCatalog != null && readOrder.bookCatalog.relBookId != readOrder.bookCatalog.bookId) {
            // Example: a catalog with relBookId 200 and bookId 300, while ReadingBook is active
            // with bookId 200, rewrites ReadingBook.bookId to 300 before dispatching.
            if (ReadingBook.isActive() && readOrder.bookCatalog.relBookId == ReadingBook.bookId) {
               if (PluginRely.isDebuggable()) {
                  LOG.D("SERIALIZEDEPUB", "修复为真实的 bookid: == " + readOrder.bookCatalog.bookId);
               }
               ReadingBook.bookId = readOrder.bookCatalog.bookId;
            }
         }

         dispatchReadOrder(readOrder);
      } catch (Exception e) {
         CrashHandler.throwCustomCrash(e);
         e.printStackTrace();
      }
   }


   /**
    * Runs on the UI thread and routes by action. Orders whose action matches no branch are
    * ignored.
    */
   private void dispatchReadOrder(final ReadOrder order) {
      IreaderApplication.getInstance().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (order == null) {
               return;
            }
            String action = order.action;
            if (action.equalsIgnoreCase(ACTION_ONLINE_READER)) {
               dispatchSingleDownload(order, null, false);
            } else if (action.equalsIgnoreCase(ACTION_DOWNLOAD) && order.downloadInfo.type == 2 || action.equalsIgnoreCase(ACTION_ORDER)) {
               dispatchSingleDownload(order, null, false);
            } else if (action.equalsIgnoreCase(ACTION_CHAP_PACK_DOWNLOAD)) {
               // The pack defaults to type 3, and to type 2 over an ActivityFee with start origin
               // 1. payURL is passed as the path, so a non-empty payURL makes the pack info get
               // re-downloaded first.
               int chapPackType = 3;
               if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityFee
                       && ((ActivityFee) APP.getCurrActivity()).getStartFrom() == 1) {
                  chapPackType = 2;
               }
               dispatchChapPackDownload(order.bookCatalog, chapPackType, order.mChapPackInfo.payURL,
                       order.mChapPackInfo, null, null);
            } else if (action.equalsIgnoreCase(ACTION_READ_NOW) || (action.equalsIgnoreCase(ACTION_DOWNLOAD) || action.equalsIgnoreCase(ACTION_QR_DOWNLOAD)) && order.downloadInfo.type == 5) {
               // readNow first tries the already-saved book file. The directory comes from
               // bookCatalog.bookId while canOpen checks downloadInfo.bookId, and the book opens
               // at chapter 1.
               if (action.equalsIgnoreCase(ACTION_READ_NOW)) {
                  String realPath = PATH.getRealSerializedepubBookName(order.downloadInfo.bookName);
                  String epuFile = PATH.getSerializedEpubBookDir(order.bookCatalog.bookId) + realPath;
                  if (FILE.isExist(epuFile)
                          && SerializedEpubHelper.canOpen(order.downloadInfo.bookId)) {
                     SerializedEpubHelper.openBook(epuFile, 1, true);
                     return;
                  }
               }

               // Describes the whole book as a pack: startIndex 1 and endIndex -1, with the name
               // and URL taken from downloadInfo.
               ChapPackFeeInfo chapPackInfo = new ChapPackFeeInfo();
               chapPackInfo.bookId = order.bookCatalog.bookId;
               chapPackInfo.bookName = order.downloadInfo.bookName;
               chapPackInfo.downloadURL = order.downloadInfo.downloadUrl;
               chapPackInfo.bookName2 = order.downloadInfo.bookName2;
               chapPackInfo.startIndex = 1;
               chapPackInfo.endIndex = -1;

               // Later checks override earlier ones: 3 for readNow, 4 for download or QR of type
               // 5, 2 over an ActivityFee with start origin 1, and finally 5 with
               // SelectBookActivity's listener when that activity is on top.
               int chapPackType = 3;
               if ((action.equalsIgnoreCase(ACTION_DOWNLOAD) || action
                       .equalsIgnoreCase(ACTION_QR_DOWNLOAD)) && order.downloadInfo.type == 5) {
                  chapPackType = 4;
               }

               TaskListener listener = null;
               Activity activity = APP.getCurrActivity();
               // A null or finishing current activity keeps the type chosen above and leaves the
               // listener null.
               if (activity != null && !activity.isFinishing()) {
                  if (activity instanceof ActivityFee && ((ActivityFee) activity).getStartFrom() == 1) {
                     chapPackType = 2;
                  }
                  if(activity instanceof SelectBookActivity){
                     listener = ((SelectBookActivity) activity).getDownloadListener();
                     chapPackType =5;
                  }
               }

               dispatchChapPackDownload(order.bookCatalog, chapPackType, null, chapPackInfo, listener,
                       null);
            }
         }
      });
   }

   /**
    * All main-thread checks in this class go through this method.
    */
   protected boolean isMainThread() {
      return com.torbedor.iReader.read.TtsNew.utils.ThreadUtil.isMainThread();
   }

   /**
    * True when price is non-zero, the action is not "order", feeType is not -1, and either the
    * action is "download" or the book is not auto-ordered with feeType 2. Example: price 5,
    * feeType 2, auto-order on gives false for onlineReader but true for download. Throws on a
    * wrong thread or when chargingInfo is missing.
    */
   private boolean isChargeRequired(ReadOrder readOrder) {
      if (!isMainThread()) {
         throw new RuntimeException("dispatchSingleDownload method should call in MainThread");
      }
      if (readOrder == null || readOrder.chargingInfo == null)
         throw new RuntimeException("no readOrder info!");

      boolean isNeedCharge = readOrder.chargingInfo.price != 0
              && !readOrder.action.equalsIgnoreCase(ACTION_ORDER)
              && readOrder.chargingInfo.feeType != -1
              && (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD)
              || !(readOrder.chargingInfo.feeType == 2
              && FeeManager.isAutoOrder(readOrder.downloadInfo.bookId)));
      return isNeedCharge;
   }

   private void dispatchSingleDownload(ReadOrder readOrder, final TaskListener listener,
                                       final boolean isLocal) {
      if (!isMainThread()) {
         throw new RuntimeException("dispatchSingleDownload method should call in MainThread");
      }
      // Returns with no message and no listener callback when the order or its chargingInfo is
      // null.
      if (readOrder == null || readOrder.chargingInfo == null) return;
      LOG.I("GZGZ_FEE", "readOrder.chargingInfo.price=" + readOrder.chargingInfo.price);
      LOG.I("GZGZ_FEE", "readOrder.action=" + readOrder.action);
      LOG.I("GZGZ_FEE", "readOrder.chargingInfo.feeType=" + readOrder.chargingInfo.feeType);
      LOG.I("GZGZ_FEE", "FeeManager.isAutoOrder(readOrder.downloadInfo.bookId)=" + FeeManager.isAutoOrder(readOrder.downloadInfo.bookId));
      //如果是购买或免费章节或者整本免费 自动下载
      boolean isNeedCharge = (readOrder.chargingInfo.price == 0 && readOrder.chargingInfo.feeType != 4)
              || readOrder.action.equalsIgnoreCase(ACTION_ORDER)
              || readOrder.chargingInfo.feeType == -1
              || !readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD)
              && readOrder.chargingInfo.feeType == 2
              && FeeManager.isAutoOrder(readOrder.downloadInfo.bookId);
      // A true flag means no fee page: price 0 with feeType not 4, an "order" action, feeType -1,
      // or a non-download action with feeType 2 on an auto-ordered book. Example: price 0 with
      // feeType 4 is false, so it goes to the fee page.
      if (isNeedCharge) { //不需要计费
         // Only feeType values other than 0 and -1 mark the dispatcher as downloading and send
         // message 607.
         if (readOrder.chargingInfo.feeType != 0 && readOrder.chargingInfo.feeType != -1){
            getInstance().setDownloading(true);
            APP.sendMessage(607, readOrder.downloadInfo != null ? readOrder.downloadInfo.bookId : 0, 0);
         }
         LOG.I("GZGZ_FEE", "下载单章downSingleChap");
         downloadSingleChapter(readOrder, listener, isLocal);
      } else {
         // A local request that needs payment does nothing further: no fee page and no listener
         // callback.
         if (!isLocal) {
            openFeeActivity(readOrder);
            APP.hideProgressDialog();
         }
      }
      // Runs on both branches, so every dispatched order resets the background task limit to the
      // server's nextCacheMaxNum.
      ReadOrderManager.getInstance().setMaxBackgroundTasks(readOrder.chargingInfo.nextCacheMaxNum);

   }

   /**
    * Every non-local path either opens the chapter, hands the task to ReadOrderManager, or returns
    * early. The early returns on null fields or missing storage never call the listener.
    */
   private void downloadSingleChapter(final ReadOrder readOrder, final TaskListener listener,
                                      final boolean isLocal) {
      if (readOrder == null || readOrder.bookCatalog == null || readOrder.downloadInfo == null)
         return;

      if (!StorageUtil.isSdcardAvailable()) {
         APP.showToast(APP.getAppContext().getResources().getString(R.string.tip_sdcard_error));
         return;
      }

      if (!StorageUtil.hasMinFreeSpace()) {
         APP.showToast(APP.getAppContext().getResources().getString(R.string.storage_not_min_freeSpcae));
         return;
      }

      DownloadTask downloadTask = new DownloadTask(readOrder.bookCatalog, readOrder.downloadInfo);
      // Local downloads run in the background with the caller's listener and open nothing.
      if (isLocal) {
         downloadTask.setListener(listener);
         ReadOrderManager.getInstance().addAndStartBackgroundTask(downloadTask);
      } else {
         // A download action while an ActivityFee with start origin 1 is on top sends message 601,
         // runs the download in the background and shows a purchase-success toast, without opening
         // the chapter.
         if (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD) && APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityFee && ((ActivityFee) APP.getCurrActivity()).getStartFrom() == 1) {
            APP.sendEmptyMessage(601);
            if (readOrder.downloadInfo != null && readOrder.downloadInfo.feeUnit == 10) {
               PluginRely.mRefreshBookDetail = true;
            }
            ReadOrderManager.getInstance().addAndStartBackgroundTask(downloadTask);
            APP.showToast(APP.getString(R.string.buy_sucess));
            return;
         }
         // Skips showing a second dialog when the current ActivityBase already shows one owned by
         // a CancelListener.
         boolean start = true;
         if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
            ActivityBase activityBase = (ActivityBase) APP.getCurrActivity();
            if (activityBase.isDialogProgressShown()) {
               APP.DialogProgressListener listener_this = activityBase.getDialogProgressListener();
               if (listener_this != null && (listener_this instanceof CancelListener)) {
                  start = false;
               }
            }

         }

         if (start) {
            APP.showProgressDialog(com.torbedor.iReader.app.ProgressTips.LOADING,
                    new CancelListener());
         }

         // The open bundle comes from readOrder.ext when present. KEY_REL_BOOK_ID is added only
         // when relBookId is positive and differs from bookId, creating the bundle if needed.
         Bundle extra = null;
         if (readOrder.ext != null) {
            extra = readOrder.ext.makeOpenBundle();
         }

         if (readOrder.bookCatalog != null && readOrder.bookCatalog.relBookId > 0 && readOrder.bookCatalog.relBookId != readOrder.bookCatalog.bookId) {
            if (extra == null) {
               extra = new Bundle();
            }
            extra.putInt(Activity_BookBrowser_TXT.KEY_REL_BOOK_ID, readOrder.bookCatalog.relBookId);
         }

         // Inside the reader, the download starts as the front task with the caller's listener and
         // the chapter is opened at once.
         if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
            ReadOrderManager.getInstance().setAndStartFrontTaskWithListener(downloadTask, listener);
            SerializedEpubHelper.openChapter(downloadTask.getPath(), readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, false, extra);
         } else {
            // An "order" action outside the reader stores the task as the front task without
            // starting it, and records the path and chapter for flushPendingOrder. The order is
            // flagged as paid only when its price is above 0.
            if (readOrder.action.equalsIgnoreCase(ACTION_ORDER)) {
               if (readOrder.chargingInfo.price > 0) {
                  LOG.I("GZGZ_FEE", "downSingleChap付费啦");
                  FeeManager.getInstance().setOrderPaid(true);
               }
               ReadOrderManager.getInstance().setFrontTask(downloadTask);
               pendingOrder = true;
               pendingChapterId = readOrder.downloadInfo.chapterId;
               pendingPath = downloadTask.getPath();
               APP.sendEmptyMessage(601);
               if (readOrder.downloadInfo != null && readOrder.downloadInfo.feeUnit == 10) {
                  PluginRely.mRefreshBookDetail = true;
               }
            } else {
               // If openIfDownloaded reports the chapter as already present, nothing is
               // downloaded.
               boolean downFinsh = SerializedEpubHelper.openIfDownloaded(-1, readOrder.downloadInfo.chapterId, readOrder.downloadInfo.bookName, readOrder.downloadInfo.bookId, extra);
               if (downFinsh) {
                  return;
               }
               // For a download action, when both the task's path and the chapter file exist, the
               // chapter is opened without setting a task.
               if (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD)) {
                  String epubPath = PATH.getSerializedEpubChapPathName(readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId);
                  if (FILE.isExist(downloadTask.getPath()) && FILE.isExist(epubPath)) {
                     SerializedEpubHelper.openChapter(downloadTask.getPath(), readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, false, extra);
                     return;
                  }
               }

               // An online-reader order whose path already exists and whose book passes canOpen
               // opens with the flag set to true, and no task is set.
               if (FILE.isExist(downloadTask.getPath()) && readOrder.action.equalsIgnoreCase(ACTION_ONLINE_READER) && SerializedEpubHelper.canOpen(readOrder.downloadInfo.bookId)) {
                  SerializedEpubHelper.openChapter(downloadTask.getPath(), readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, true, extra);
                  return;
               }

               if (readOrder.action.equalsIgnoreCase(ACTION_ONLINE_READER)) {
                  downloadTask.setOnlineReader(true);
               }
               // The download is stored as the front task but not started here before the chapter
               // is opened.
               ReadOrderManager.getInstance().setFrontTask(downloadTask);
               SerializedEpubHelper.openChapter(downloadTask.getPath(), readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, false, extra);
            }
         }
      }
   }


   /**
    * Fetches the order page through a FeeRequestTask behind a cancellable dialog. On success it
    * starts ActivityFee for result with request code 4096, passing the response text as "feeInfo".
    * start_from is 1 when launched from Activity_BookBrowser_TXT (in non-fullscreen mode) and 2
    * otherwise.
    */
   private void openFeeActivity(final ReadOrder readOrder) {
      APP.showProgressDialog(APP.getString(R.string.loading_order),
              new CancelListener());
      FeeRequestTask feeTask = new FeeRequestTask(URL
              .appendURLParam(readOrder.chargingInfo.orderUrl));
      ReadOrderManager.getInstance().setAndStartFrontTaskWithListener(feeTask, new TaskListener() {
         @Override
         public void update(Task task, boolean success, Object ext) {
            if (success) {
               APP.hideProgressDialog();
               // With no current activity, the dialog is hidden and no page is launched.
               if (APP.getCurrActivity() != null) {
                  Bundle bundle = new Bundle();
                  bundle.putString("feeKey", "-1");
                  bundle.putString("feeUrl", readOrder.chargingInfo.orderUrl);
                  bundle.putString("feeInfo", (String) ext);
                  Intent intent = new Intent(APP.getCurrActivity(), ActivityFee.class);
                  if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                     intent.putExtra("start_from", 1);
                     intent.putExtra("FullScreen", false);
                  } else {
                     intent.putExtra("start_from", 2);
                  }
                  intent.putExtras(bundle);

                  APP.getCurrActivity().startActivityForResult(intent, 4096);
                  Util.overridePendingTransition(APP.getCurrActivity(),
                          R.anim.slide_in_bottom_500, 0);
               }
            } else {
               APP.hideProgressDialog();
            }
         }
      });

   }

   public boolean isDownloading() {
      return downloading;
   }

   public final boolean hasPendingOrder() {
      return pendingOrder;
   }

   /**
    * Starts the front task stored by downloadSingleChapter. On success it opens pendingPath at
    * pendingChapterId, otherwise it shows a failure toast. The pending state is cleared in both
    * cases and also when the dialog is cancelled. Without a pending order it does nothing.
    */
   public final void flushPendingOrder() {
      if (pendingOrder) {
         // The subclass keeps the default cancel behaviour (hide the dialog, cancel the front
         // task) and then also drops the pending order.
         APP.showProgressDialog(com.torbedor.iReader.app.ProgressTips.LOADING, new CancelListener() {
                    @Override
                    public void onCancel(Object extra) {
                       super.onCancel(extra);
                       clearPendingOrder();
                    }
                 }
                , null);
         ReadOrderManager.getInstance().startFrontTask(new TaskListener() {
            @Override
            public void update(Task task, boolean success, Object ext) {
               APP.hideProgressDialog();
               if (success) {
                  SerializedEpubHelper.openBook(pendingPath, pendingChapterId, false);
               } else {
                  APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
               }
               clearPendingOrder();
            }
         });
      }
   }

   /**
    * Resets all three pending fields together, so hasPendingOrder and the stored path and chapter
    * never disagree.
    */
   public final void clearPendingOrder() {
      pendingOrder = false;
      pendingPath = null;
      pendingChapterId = 0;
   }

   public void setDownloading(boolean b) {
      downloading = b;
   }

   /**
    * Cancelling hides the dialog and cancels ReadOrderManager's front task. downloadSingleChapter
    * uses instanceof on this type to recognise a dialog that this class already shows.
    */
   public static class CancelListener implements APP.DialogProgressListener {

      @Override
      public void onCancel(Object extra) {

         APP.hideProgressDialog();
         ReadOrderManager.getInstance().cancelFrontTask();
      }

   }

   /**
    * 单章
    */
   public void requestTtsChapFee(int bookId, int chapId, final boolean isLocal, final TaskListener listener, final TtsFeeListener ttsFeeListener) {
      requestTtsChapFeeWithListener(bookId, chapId, isLocal, listener, ttsFeeListener, null);
   }

   /**
    * TTS variant of the fee check. It adds no tactics parameters and applies no skipDrm. Outcomes
    * go to the listener as notifyFeeError JSON: code 1 for local failures, 90072 for foreground
    * failures, and 90071 with the order before a foreground download. Each arrives with success
    * false, so the listener must read errorCode.
    */
   public void requestTtsChapFeeWithListener(int bookId, int chapId, final boolean isLocal, final TaskListener listener, final TtsFeeListener ttsFeeListener, final TaskListener listenerCustomer) {
      if (!isMainThread()) {
         RuntimeException exception = new RuntimeException("chapFee method should call in MainThread");
         CrashHandler.throwCustomCrash(exception);
         throw exception;
      }
      String stringBuilder = URL.appendURLParam(URL.URL_CHAP_FEE_PREVIEW + bookId
              + "&cp=" + chapId + "&rt=3");
       if (FeeManager.isAutoOrder(bookId)) {
           stringBuilder += "&save_assets=1";
       } else {
           stringBuilder += "&save_assets=0";
       }

      FeeRequestTask task = new FeeRequestTask(stringBuilder);
      task.setListener(new TaskListener() {

         @Override
         public void update(Task task, boolean success, Object data) {
            if (success) {
               try {
                  JSONObject jo = new JSONObject((String) data);
                  String action = jo.optString("Result");
                  String readOrderStr = jo.optString("Data");
                  if (StringUtil.isEmpty(action) || StringUtil.isEmpty(readOrderStr)) {
                     notifyFeeError(listener, isLocal ? 1 : 90072, "章节下载失败，请稍后重试", null);
                     return;
                  }
                  ReadOrder readOrder = JSON.parseObject(readOrderStr, ReadOrder.class);
                  if (readOrder == null || readOrder.downloadInfo == null || readOrder.downloadInfo.bookId <= 0) {
                     notifyFeeError(listener, isLocal ? 1 : 90072, "章节下载失败，请稍后重试", null);
                     return;
                  }


                  readOrder.action = action;
                  // isChargeRequired throws when chargingInfo is missing; the exception is caught
                  // below and reported with the failure code.
                  if (isChargeRequired(readOrder)) {
                     if (!isLocal) {
                        openFeeActivity(readOrder);
                        if (ttsFeeListener != null) {
                           ttsFeeListener.onFeePageOpened();
                        }
                     } else {
                        // A cached (local) request for a chapter that needs payment reports code 1
                        // with the order attached.
                        notifyFeeError(listener, 1, "CHAP NEED FEE BUT IN CACHE!", readOrder);
                     }
                  } else {
                     // A free local download reports only to listenerCustomer, if given; the main
                     // listener gets no callback on this path.
                     if (isLocal) {
                        DownloadTask downloadTask = new DownloadTask(readOrder.bookCatalog, readOrder.downloadInfo);
                        if (listenerCustomer != null) {
                           downloadTask.setListener(listenerCustomer);
                        }
                        ReadOrderManager.getInstance().addAndStartBackgroundTask(downloadTask);
                     } else {
                        // The listener first gets code 90071 with the order, and is then attached
                        // to the front download task, so it is called again when the download
                        // finishes.
                        notifyFeeError(listener, 90071, "", readOrder);
                        DownloadTask downloadTask = new DownloadTask(readOrder.bookCatalog, readOrder.downloadInfo);
                        downloadTask.setListener(listener);
                        ReadOrderManager.getInstance().setAndStartFrontTask(downloadTask);
                     }
                  }
               } catch (Exception e) {
                  LOG.e(e);
                  notifyFeeError(listener, isLocal ? 1 : 90072, "章节下载失败，请稍后重试", null);
               }
            } else {
               notifyFeeError(listener, isLocal ? 1 : 90072, "章节下载失败，请稍后重试", null);
            }
         }
      });
      if (isLocal) {
         ReadOrderManager.getInstance().addAndStartBackgroundTask(task);
      } else {
         ReadOrderManager.getInstance().setAndStartFrontTask(task);
      }

   }

   /**
    * Builds {errorMessage, errorCode, data} and passes it to the listener with a null task and
    * success false. A null extraData leaves the "data" key out, since org.json's put drops null
    * values. With no listener nothing happens.
    */
   private void notifyFeeError(TaskListener listener, int errCode, String errMessage, Object extraData) {
      JSONObject data = new JSONObject();
      try {
         data.put("errorMessage",errMessage);
         data.put("errorCode", errCode);
         data.put("data", extraData);
      } catch (JSONException e) {
         LOG.e(e);
      }

      if(listener!=null){
         listener.update(null,false,data);
      }
   }

}
