/*
 * Collects readable, non-empty log files with a given suffix from one directory and keeps the
 * newest ones within a file-count and byte budget. It packs them into a temporary file, either
 * zipped or as raw bytes, optionally AES-encrypts that file, and posts it over HTTP. The
 * constructor fixes the directory, suffix, type and URL, and readOptions supplies compression,
 * encryption, metadata and limits; until readOptions runs, those fields stay false, null and zero.
 * upload drives the whole path: listLogFiles, then sort and trim, then zipFiles or raw
 * concatenation, then encryptFile, then doUpload, which frames the body and judges the reply with
 * isUploadSuccess.
 */
package com.torbedor.monitor;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.UrlChecker;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.AesUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RsaUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.ReportUrl;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import fendevia.network.HttpUploader;
import fendevia.network.UploadType;
import fendevia.report.ErrorReporter;

public class MonitorUploader {

    /**
     * Callbacks for one upload() run. onUploadStart fires before any file is listed.
     * onUploadResult fires from upload's finally block: it reports false on every early return or
     * exception, and true only when the server answered with code 0.
     */
    public interface UploadListener {
        void onUploadResult(MonitorUploader uploader, boolean result);

        void onUploadStart(MonitorUploader uploader);
    }

    public static final String TAG = "MonitorUploader";

    public static final String KEY_COMPRESS = "compress";
    public static final String KEY_ENCRYPT = "encrypt";
    public static final String KEY_META_DATA = "metaData";
    public static final String KEY_MAX_FILES = "maxFiles";
    public static final String KEY_MAX_SIZE = "maxSize";

    /**
     * Used when the options bundle has no maxFiles entry, so by default only the two
     * highest-sorted log files are considered.
     */
    public static final int DEFAULT_MAX_FILES = 2;
    /**
     * Public key that doUpload passes to RsaUtil.encrypt to wrap each per-upload AES key before it
     * is sent.
     */
    public static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoGH8Tu/s3vsV6EIcMwHjRP3ZcOoeWW+B+Sd+dM6ekcKTDfTZD2bCH+QtorYUHL7nDYgWluapPPeol7RClS/GYOaIc5iSusOZgu2CxILE5UijsUw5jjxeXDI5UbACbUNFIMrBn76Q15ycyK5IByhuo/eYXWZc1IXGQCQttzEblZwIDAQAB";

    protected static final String CHARSET_NAME = "utf-8";
    public static final String ENCRYPTED_FILE_NAME = "menc.zip";
    public static final String TEMP_ZIP_NAME = "mtmp.zip";
    protected static final String ZIP_ENTRY_LOG_DATA = "LogData";
    protected static final String ZIP_ENTRY_META_DATA = "MetaData";

    protected String logPath;
    /**
     * Byte budget for the total size of the kept files; zero means no limit, since upload tests
     * maxSize != 0.
     */
    protected int maxSize;
    protected String logType;
    protected String logSuffix;
    protected boolean compress;
    protected boolean encrypt;
    protected String uploadUrl;
    protected String metaData;
    protected int maxFiles;
    protected UploadListener listener;

    /**
     * For the custom type, the caller's URL is used as given. For every other type, the given URL
     * is ignored and a new one is built from the report base URL, the account user name and the
     * current time, so ts records when the uploader was created, not when it uploads. An empty
     * path, an empty type or an empty resulting URL throws IllegalArgumentException.
     */
    public MonitorUploader(String logPath, String logSuffix, String uploadUrl, String logType) {
        this.logPath = logPath;
        this.logType = logType;
        this.logSuffix = logSuffix;
        if (UploadType.CUSTOM_URL.equalsIgnoreCase(logType)) {
            this.uploadUrl = uploadUrl;
        } else {
            this.uploadUrl = ReportUrl.getBaseUrl() + "log_agent/pflog?user_id=" + Account.getInstance().getUserName() + "&ts=" + System.currentTimeMillis();
        }
        if (TextUtils.isEmpty(this.logPath) || TextUtils.isEmpty(logType) || TextUtils.isEmpty(this.uploadUrl)) {
            throw new IllegalArgumentException("MonitorUpload <init>");
        }
    }

    /**
     * 压缩文件为ZIP
     */
    private boolean zipFiles(List<File> files, String filename) {
        ZipOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        try {
            int count;
            byte[] data = new byte[4096];
            //产生ZIP文件
            outputStream = new ZipOutputStream(new FileOutputStream(filename));
            // All files go into the single LogData entry back to back, so the receiver gets one
            // concatenated stream in the order upload sorted them, not separate files.
            ZipEntry entry = new ZipEntry(ZIP_ENTRY_LOG_DATA);
            outputStream.putNextEntry(entry);

            //循环将文件写入压缩流
            for (File file : files) {
                LOG.E("LOG", "Write File:" + file.getAbsolutePath());
                inputStream = new BufferedInputStream(new FileInputStream(file), 4096);
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                // Each input is closed after its copy, so only one is open at a time; if a copy
                // throws, the finally block closes whichever stream was open.
                FILE.close(inputStream);
            }
            // Metadata becomes a second entry only when readOptions supplied it; putNextEntry
            // closes the LogData entry before starting this one.
            if (!TextUtils.isEmpty(metaData)) {
                ZipEntry metaEntry = new ZipEntry(ZIP_ENTRY_META_DATA);
                outputStream.putNextEntry(metaEntry);
                outputStream.write(metaData.getBytes(CHARSET_NAME));
                outputStream.flush();
            }

            outputStream.closeEntry();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            FILE.close(outputStream);
            FILE.close(inputStream);
        }
    }

    /**
     * Reads the whole file into memory. A missing file, zero bytes or an invalid URL each gets
     * reported to ErrorReporter and returns false. Otherwise the data is optionally framed with
     * the wrapped key, posted with the log type, and the reply is judged by isUploadSuccess; any
     * exception is reported and gives false.
     */
    private boolean doUpload(String file, String aesKey) {
        String url = uploadUrl;
        String type = logType;
        byte[] buffer = new byte[4096];
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            int count;
            File logFile = new File(file);
            if (!logFile.exists()) {
                ErrorReporter.getInstance().report(uploadUrl, new NullPointerException("zip file no exists"), 0);
                return false;
            }

            byteArrayOutputStream = new ByteArrayOutputStream();
            inputStream = new BufferedInputStream(new FileInputStream(logFile));
            while ((count = inputStream.read(buffer, 0, buffer.length)) > 0) {
                byteArrayOutputStream.write(buffer, 0, count);
            }

            if (byteArrayOutputStream.size() <= 0) {
                LOG.E(TAG, "Upload empty data!");
                ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("Upload empty data!"), 0);
                return false;
            }

            if (UrlChecker.isInvalidUrl(url)) {
                LOG.E(TAG, "Upload url error!");
                ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("Upload url error!"), 0);
                return false;
            }

            HttpUploader uploader = new HttpUploader();
            // A non-empty key means the file was encrypted. The URL gains encrypt_method=1, and
            // the AES key is RSA-encrypted and placed in a JSON object with AesKey and
            // encrypt_method fields.
            if (!TextUtils.isEmpty(aesKey)) {
                url += "&encrypt_method=1";
                LOG.log2File(url);
                LOG.d("aes2 doUpload aesKey");
                String key3 = aesKey;
                aesKey = RsaUtil.encrypt(key3, RSA_PUBLIC_KEY);
                LOG.d("aes2 doUpload encryptKey: " + aesKey);
                JSONObject jo = new JSONObject();
                jo.put("AesKey", aesKey);
                jo.put("encrypt_method", "1");
                String encryptKey = jo.toString();

                // 上传内容：密钥长度 + 密钥JSON + 数据长度 + 数据
                byte[] keyLength = (HttpUploader.intToBytes(encryptKey.getBytes().length));
                byte[] keyData = encryptKey.getBytes();
                byte[] dataLength = (HttpUploader.intToBytes(byteArrayOutputStream.toByteArray().length));
                byte[] data = (byteArrayOutputStream.toByteArray());
                byteArrayOutputStream.reset();

                byteArrayOutputStream.write(keyLength);
                byteArrayOutputStream.write(keyData);
                byteArrayOutputStream.write(dataLength);
                byteArrayOutputStream.write(data);
            }

            // When no key was given, the body is just the raw file bytes.
            String response = uploader.post(type, url, byteArrayOutputStream.toByteArray());
            LOG.E(TAG, "RESPONSE:" + response);
            return isUploadSuccess(response);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(uploadUrl, e, 0);
            e.printStackTrace();
        } finally {
            Util.close(inputStream);
            Util.close(byteArrayOutputStream);
        }
        return false;
    }

    /**
     * A false result from AesUtil makes upload report an encryption failure; thrown exceptions
     * reach upload's catch block.
     */
    private boolean encryptFile(String source, String target, String aesKey) throws Exception {
        return AesUtil.encryptFile(aesKey, source, target);
    }

    /**
     * Success requires JSON with an integer code of 0. Empty text, unparsable JSON, a missing code
     * or any other value all give false.
     */
    private boolean isUploadSuccess(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject result = new JSONObject(response);
            int code = result.getInt("code");
            if (code == 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void upload() {
        boolean finalResult = false;
        // A maxSize of zero disables the byte budget, so every file that survives the count limit
        // is kept.
        boolean withLimitSize = (maxSize != 0);

        String fileType = "LOG";
        LOG.E(fileType, "MonitorLogPath:" + logPath);
        LOG.E(fileType, "MonitorLogUploadUrl:" + uploadUrl);
        LOG.E(fileType, "MonitorLogMaxSize:" + maxSize);
        LOG.E(fileType, "MonitorLogCompress:" + compress);
        LOG.E(fileType, "MonitorLogEncrypt:" + encrypt);

        // The plain file goes in the internal cache directory and the encrypted one in the general
        // cache directory; both names are fixed.
        String zipFile = PATH.getCacheDirInternal() + "mtmp.zip";
        String encFile = PATH.getCacheDir() + "menc.zip";
        // 实际上传的文件，上传前为空
        String uploadFile = null;
        try {
            if (listener != null) {
                listener.onUploadStart(this);
            }
            //获取所有需要上传的文件
            List<File> logFiles = listLogFiles();
            if (logFiles == null || logFiles.isEmpty()) {
                LOG.E(fileType, "No file to upload");
                ErrorReporter.getInstance().report(uploadUrl, new NullPointerException("No file to upload"), 0);
                return;
            }

            // Sorts by file name read as an integer, ascending, so the highest-numbered logs end
            // up last. If a name does not parse, parsing stops there: ln or rn keeps 0, or
            // whatever was already parsed.
            Collections.sort(logFiles, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    int ln = 0;
                    int rn = 0;
                    try {
                        ln = Integer.parseInt(lhs.getName());
                        rn = Integer.parseInt(rhs.getName());
                    } catch (Exception e) {
                    }
                    if (!lhs.equals(rhs)) {
                        return ln - rn;
                    }
                    return 0;
                }
            });
            //控制匹配文件的数量
            int logCount = logFiles.size();
            // Keeps the last maxFiles entries after sorting. For example, 5 files with maxFiles 2
            // keep indexes 3 and 4; when there are at most maxFiles files, all are kept. A
            // maxFiles of 0 gives an empty view, which the next check reports.
            List<File> sizeableFiles = logFiles.subList(logCount - (logCount > maxFiles ? maxFiles : logCount), logCount);
            if (sizeableFiles.isEmpty()) {
                ErrorReporter.getInstance().report(uploadUrl, new NullPointerException("sizeableFiles.isEmpty()"), 0);
                return;
            }
            //控制匹配的日志文件大小,如果大于最大值，则只取该范围内的文件上传
            int count = sizeableFiles.size(), length = 0, sub = 0;
            // Walks backward from the last file and adds up sizes; sub counts how many of the last
            // files fit. For example, sizes 300, 500 and 400 with maxSize 1000: 400 fits, 900
            // fits, and 1200 breaks the loop, so sub is 2.
            for (int i = sizeableFiles.size() - 1; i >= 0; i--) {
                length += sizeableFiles.get(i).length();
                if (withLimitSize) {
                    if (length > maxSize) {
                        break;
                    }
                }
                sub++;
            }
            // sub is zero only when a limit is set and the last file alone exceeds maxSize.
            if (sub == 0) {
                LOG.E(fileType, "file is too large for upload");
                ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("file is too large for upload"), 0);
                return;
            }
            // Keeps the last sub files, still in ascending order.
            sizeableFiles = sizeableFiles.subList(count - sub, count);
            //如果设置了压缩，则压缩为ZIP文件
            if (compress) {
                if (!zipFiles(sizeableFiles, zipFile)) {
                    LOG.E(fileType, "file compress fail for upload");
                    ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("file compress fail for upload"), 0);
                    return;
                }
            } else {
                // Uncompressed, the kept files are written back to back, as into the zip's LogData.
                try (FileOutputStream out = new FileOutputStream(zipFile)) {
                    for (File file : sizeableFiles) {
                        out.write(FILE.readToByte(file.getAbsolutePath()));
                    }
                }
            }
            //如果设置了加密,则加密ZIP文件
            if (encrypt) {
                // A fresh AES key for each upload. The same key encrypts the file and goes to
                // doUpload, which sends it RSA-wrapped in front of the data.
                String key = AesUtil.generateKey();
                if (!encryptFile(zipFile, encFile, key)) {
                    LOG.E(fileType, "file encrypt fail for upload");
                    ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("file encrypt fail for upload"), 0);
                    return;
                }
                uploadFile = encFile;
                finalResult = doUpload(encFile, key);
            } else {
                uploadFile = zipFile;
                finalResult = doUpload(zipFile, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().report(uploadUrl, e, 0);
        } finally {
            FILE.delete(zipFile);
            FILE.delete(uploadFile);
            if (listener != null) {
                listener.onUploadResult(this, finalResult);
            }
        }
    }

    /**
     * Returns null when the directory is missing. Otherwise the filter itself adds each readable,
     * non-empty file whose name ends with logSuffix, and the array that listFiles returns is
     * ignored.
     */
    protected List<File> listLogFiles() {
        File path = new File(logPath);
        if (!path.exists()) {
            return null;
        }
        final List<File> result = new ArrayList<>();
        path.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname == null) {
                    return false;
                }
                if (pathname.length() <= 0) {
                    return false;
                }
                if (pathname.getName().endsWith(logSuffix) && pathname.canRead()) {
                    result.add(pathname);
                    return true;
                }
                return false;
            }
        });
        return result;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * Missing booleans read as false and a missing metaData as null. maxFiles defaults to 2, and
     * maxSize defaults to 0, meaning no size limit. options must not be null.
     */
    public void readOptions(Bundle options) {
        compress = options.getBoolean(KEY_COMPRESS);
        encrypt = options.getBoolean(KEY_ENCRYPT);
        metaData = options.getString(KEY_META_DATA);
        maxFiles = options.getInt(KEY_MAX_FILES, DEFAULT_MAX_FILES);
        maxSize = options.getInt(KEY_MAX_SIZE, 0);
    }

    public void setUploadListener(UploadListener l) {
        listener = l;
    }
}
