/*
 * Collects a report's parameters and related files and packs the files into one zip-format archive
 * in the app's report work directory. A subclass supplies the severity and extra parameters.
 * Callers register files with addFile or trackFile and then call build. build fills common device
 * and account parameters, lets collectExtras add more, writes every parameter to info.json and
 * zips the tracked files, which share one size budget. Files flagged for deletion are removed only
 * after a successful zip; the map is returned and the archive location is read through getZipPath.
 */
package fendevia.report;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.repair.ReportUtil;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportBase
{
    /**
     * Size budget for all tracked files together: 1024 * 1024 * 4 = 4,194,304 bytes (4 MiB),
     * checked in trackFile.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024 * 4;
    /**
     * Extension of the archive written by compressFiles; the content is zip format even though the
     * name does not end in .zip.
     */
    private static final String FILE_EXT = ".iz";
    /**
     * Keys for the common parameters; they are public so OpenBookUploader builds its public JSON
     * with the same names.
     */
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_NETWORK = "network";
    public static final String KEY_APP_PLATFORM = "app_platform";
    public static final String KEY_SCENE = "scene";
    public static final String KEY_SCENE_REASON_CODE = "scene_reason_code";
    public static final String KEY_SCENE_REASON = "scene_reason";
    public static final String KEY_ERROR_MSG = "error_msg";
    public static final String KEY_TS = "ts";

    public static final String KEY_BOOK_ID = "book_id";
    public static final String KEY_MODEL_NUMBER = "model_number";
    public static final String KEY_ANDROID_RELEASE = "android_release";

    /**
     * Set by build to the report folder under PATH.getWorkDir(); info.json is written here, so it
     * is null until build runs.
     */
    protected String workDir;
    /**
     * Archive path set by build; compressFiles returns null while it is still null.
     */
    private String zipPath;
    protected Map<String, String> params;
    /**
     * Running sum of the sizes of accepted files, compared against MAX_FILE_SIZE on every
     * trackFile call.
     */
    private long totalSize;
    /**
     * Tracked files mapped to whether they are deleted after a successful zip; the map is created
     * on the first file that passes the existence check.
     */
    private ArrayMap<File, Boolean> pendingFiles;
    private ReportField reportField;
    private String tag;

    public ReportBase(ReportField field, Map<String, String> param)
    {
        // With a null argument, params and reportField stay null, so putParam, fillPublicParams
        // and writeInfoJson do nothing and build returns null, though tracked files are still
        // zipped.
        if (param == null || field == null)
        {
            return;
        }
        this.params = param;
        this.reportField = field;
    }

    /**
     * 删除待处理文件
     */
    private void deletePendingFiles()
    {
        if (pendingFiles == null || pendingFiles.isEmpty())
        {
            return;
        }
        // Only entries flagged true are deleted, so files added through addFile stay on disk;
        // compressFiles calls this only after finish succeeds, so a failed zip keeps every source
        // file.
        Set<Map.Entry<File, Boolean>> files = pendingFiles.entrySet();
        for (Map.Entry<File, Boolean> file : files)
        {
            if (file.getValue())
            {
                file.getKey().delete();
            }
        }
    }

    /**
     * 填充公共参数
     */
    private void fillPublicParams(Map<String, String> params)
    {
        if (params == null)
        {
            return;
        }

        // Each put replaces any value already stored under that key, so values put before build
        // for these keys are lost, while values put from collectExtras, which runs afterwards,
        // win.
        params.put(KEY_USER_ID, Account.getInstance().getUserName());
        params.put(KEY_DEVICE_ID, ReportUtil.getDeviceId(APP.getAppContext()));
        params.put(KEY_APP_VERSION, Device.APP_UPDATE_VERSION);
        params.put(KEY_NETWORK, DeviceInfor.getNetAndApnType(APP.getAppContext()) + "");
        params.put(KEY_CHANNEL_ID, Device.CHANNEL_ID);
        params.put(KEY_APP_PLATFORM, "YOUR_APP_ID");
        params.put(KEY_SCENE, reportField.getCode() + "");
        params.put(KEY_MODEL_NUMBER, DeviceInfor.mModelNumber + "");
        params.put(KEY_ANDROID_RELEASE, Build.VERSION.RELEASE + "");
        // book_id starts empty; a subclass can fill it in collectExtras through putParam.
        params.put(KEY_BOOK_ID, "");
        // Milliseconds since the epoch, taken when build runs.
        params.put(KEY_TS, System.currentTimeMillis() + "");
    }

    /**
     * 将参数写入 info.json
     */
    private void writeInfoJson(Map<String, String> params)
    {
        if (params == null)
        {
            return;
        }
        try
        {
            // scene_message goes into the shared map, so it is both written to info.json and
            // present in the map build returns.
            params.put("scene_message", reportField.getValue());
            // Relies on build having set workDir first; otherwise string concatenation gives a
            // path starting with null.
            String infoJsonPath = workDir + File.separator + "info.json";
            File file = new File(infoJsonPath);
            if (!file.exists())
            {
                file.createNewFile();
            }
            // Every entry becomes a string property of one flat JSON object.
            JSONObject jsonObject = new JSONObject();
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries)
            {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            FILE.writeFile(jsonObject.toString().getBytes(), file.getAbsolutePath());
            // Flagged true, so info.json is zipped with the other files and then removed; it also
            // counts against the size budget and is left out if the budget is already used up.
            trackFile(file, true);
        }
        catch (JSONException e)
        {
            // Failures are only logged; build goes on and zips the other files without info.json.
            LOG.e("JSONException", e);
        }
        catch (IOException e)
        {
            LOG.e("IOException", e);
        }
    }

    /**
     * 把文件添加到压缩包内
     */
    private static void addToZip(ZipOutputStream zos, File file, String baseDir) throws Exception
    {
        // Regular files become one entry named baseDir plus the file name; directories add no
        // entry of their own but recurse with baseDir extended, e.g. folder a holding b/c.txt,
        // added with base "", yields entry a/b/c.txt.
        if (!file.isDirectory())
        {
            // Copies in 1 KB chunks; the finally block closes the input stream even when writing
            // fails, and the exception still propagates to compressFiles.
            byte[] buffer = new byte[1024];
            InputStream ins = new FileInputStream(file);
            try
            {
                zos.putNextEntry(new ZipEntry(baseDir + file.getName()));
                int len;
                while ((len = ins.read(buffer)) != -1)
                {
                    zos.write(buffer, 0, len);
                }
                zos.closeEntry();
            }
            finally
            {
                ins.close();
            }
        }
        else
        {
            File fs[] = file.listFiles();
            for (File f : fs)
            {
                addToZip(zos, f, baseDir + file.getName() + File.separator);
            }
        }
    }

    /**
     * 添加文件 被添加文件不会首先删除
     */
    public void addFile(File file)
    {
        // Flag false: the file is zipped but left on disk afterwards.
        trackFile(file, false);
    }

    /**
     * 添加待处理文件
     *
     * @param isDeleteImmediately 压缩后是否删除
     */
    public void trackFile(File file, boolean isDeleteImmediately)
    {
        // Null or missing files are ignored and do not count toward the budget.
        if (file == null || !file.exists())
        {
            return;
        }
        if (pendingFiles == null)
        {
            pendingFiles = new ArrayMap<File, Boolean>();
        }
        totalSize += FILE.getFileSize(file);//累加文件大小;
        // Example: with 3 MiB accepted, a 2 MiB file raises the total to 5 MiB, over the 4 MiB
        // limit, so it is not tracked and the total is reduced by its length; a later 1 MiB file
        // still fits. Tracking the same file twice counts its size twice while the map keeps one
        // entry with the later flag.
        if (totalSize <= MAX_FILE_SIZE)
        {
            pendingFiles.put(file, isDeleteImmediately);
        }
        else
        {
            totalSize -= file.length();
            LOG.d("文件过大...");
        }
    }

    public abstract Severity getSeverity();

    /**
     * 子类实现上传参数添加
     */
    public abstract void collectExtras();

    /**
     * 填充参数
     */
    public void putParam(String key, String value)
    {
        // Silently dropped when the constructor received a null argument.
        if (params != null)
        {
            params.put(key, value);
        }
    }

    public final Map<String, String> build()
    {
        workDir = PATH.getWorkDir() + "report";
        FILE.createDir(workDir);
        // The archive is named user name, underscore, device id plus .iz, so builds for the same
        // user and device write the same path, and FileOutputStream rewrites it each time.
        zipPath = workDir + File.separator + Account.getInstance().getUserName() + "_" + ReportUtil.getDeviceId(APP.getAppContext()) + FILE_EXT;
        // Order matters: public parameters come before collectExtras so subclasses can add or
        // override keys, and info.json is written and tracked before compressFiles so it lands in
        // the archive.
        fillPublicParams(params);
        collectExtras();
        writeInfoJson(params);
        compressFiles();
        return params;
    }

    /**
     * 将待处理文件压缩到一个文件zip里
     */
    protected File compressFiles()
    {
        // Returns null when build has not set zipPath or nothing was tracked, so no empty archive
        // is created.
        if (zipPath == null || pendingFiles == null || pendingFiles.isEmpty())
        {
            return null;
        }
        ZipOutputStream zipOutputStream = null;
        File zippedFile = null;
        try
        {
            zippedFile = new File(zipPath);
            if (!zippedFile.exists())
            {
                zippedFile.createNewFile();
            }
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zippedFile));
            Set<Map.Entry<File, Boolean>> entries = pendingFiles.entrySet();
            Set<File> pendingKeys = pendingFiles.keySet();
            // Top-level directories are unpacked one level here so their children appear under the
            // directory's name, while plain files go at the archive root; files deleted since they
            // were tracked are skipped.
            for (File file : pendingKeys)
            {
                if (!file.exists())
                {
                    continue;
                }
                if (file.isDirectory())
                {
                    File fs[] = file.listFiles();
                    for (File f : fs)
                    {
                        addToZip(zipOutputStream, f, file.getName() + File.separator);
                    }
                }
                else
                {
                    addToZip(zipOutputStream, file, "");
                }
            }
            // finish writes the archive's closing records; only after that are flagged source
            // files deleted.
            zipOutputStream.finish();
            deletePendingFiles();
        }
        catch (Exception e)
        {
            // Any failure deletes the partial archive and makes the method return null, leaving
            // all source files in place.
            if (zippedFile != null)
            {
                zippedFile.delete();
            }
            LOG.e("compressFile::" + e);
            zippedFile = null;
        }
        finally
        {
            // Closes the zip stream on both the success and failure paths.
            Util.close(zipOutputStream);
        }
        return zippedFile;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }


    public String getZipPath()
    {
        return zipPath;
    }

}
