/*
 * Chooses what the log upload sends, then hands the task to the parent upload handler. A retry
 * keeps the current file. Otherwise the first unfinished stored record is resumed. Failing both, a
 * server upload is opened, the log directory is zipped into a temporary folder, and the result is
 * recorded in LogDao. If zipping fails, the newest log file is zipped alone or copied instead. The
 * chosen record is set on the handler before the parent prepare runs, which then finds it already
 * present.
 */
package com.lanrato.riversdk.core.logupload;

import android.util.Log;

import com.lanrato.riversdk.common.log.config.LogConfig;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ZipUtils;
import com.lanrato.riversdk.core.upload.db.LogDao;
import com.lanrato.riversdk.core.upload.db.UploadRecord;
import com.lanrato.riversdk.core.upload.result.InitRequestResult;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Description : 压缩上传的handler
 *
 */

public class LogZipHandler extends LogUploadHandler {

    private static final String TAG = "LogZipHandler";

    private static final String ZIP_SUFFIX = ".zip";
    /**
     * Created on first use and shared by all instances. Its pattern, with underscores and a
     * hyphen, gives file-name-friendly timestamps.
     */
    private static SimpleDateFormat dateFormat;

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        // A retry does not choose a new file; the task keeps the path set on the earlier attempt.
        if (getRetryCount() > 0) {
            //重试时直接继续上传
            super.prepare(task);
            return;
        }
        // Unfinished records take precedence over a new zip; resumeUnfinishedUpload points the task at
        // the first of them.
        boolean resumed = resumeUnfinishedUpload(task);
        if (resumed) { //有未完成的上传记录，继续上传
            super.prepare(task);
            return;
        }
        String logDir = getLogDir();
        if (StringUtils.isEmpty(logDir)) {
            throw new BaseTaskHandler.FileNotExistsException("log dir does not exist!!");
        }

        // The server upload is opened before zipping, and its id and token are stored with
        // whichever file ends up being sent.
        InitRequestResult initRequestResult = LogRequestUtils.createUpload("");
        if (initRequestResult.isSuccess() && initRequestResult.isAllowed()) {
            String tempDirPath = getUploadTempDir() + File.separator;
            // Named from the current time plus "_riversdklog.zip" inside the temporary upload
            // folder.
            String fileName = tempDirPath + getDateFormat().format(new Date()) + "_riversdklog" + ZIP_SUFFIX;
            String zipFilePath = ensureZipFile(logDir, fileName);
            // When both zip attempts fail, the newest log file is copied uncompressed, e.g.
            // "a.log" becomes "a_copy.log" in the temporary folder.
            if (StringUtils.isEmpty(zipFilePath)) {
                File srcFile = findNewestLogFile(logDir);
                if (srcFile == null) {
                    throw new BaseTaskHandler.FileNotExistsException("zip file failed!!");
                } else {
                    String srcCopyFileName = srcFile.getName();
                    String srcFileNameNoSuffix = srcCopyFileName.substring(0, srcCopyFileName.lastIndexOf("."));
                    srcCopyFileName = srcFileNameNoSuffix + "_copy" + ".log";
                    srcCopyFileName = tempDirPath + srcCopyFileName;
                    if (FileUtils.copyFile(srcFile.getAbsolutePath(), srcCopyFileName)) {
                        zipFilePath = srcCopyFileName;
                    } else {
                        // An empty path makes the existence check below fail, raising
                        // FileNotExistsException.
                        zipFilePath = "";
                    }
                }
            }

            File file = new File(zipFilePath);
            if (!file.exists()) {
                throw new BaseTaskHandler.FileNotExistsException();
            }

            //存入数据库
            recordZipUpload(initRequestResult.getUploadId(), initRequestResult.getToken(), file);

            // ext true tells the parent prepare to skip the server progress sync, since this
            // record starts with no parts.
            task.setFileName(file.getName());
            task.setFilePath(zipFilePath);
            task.setExt(true);

            super.prepare(task);
        } else {
            throw new BaseTaskHandler.ServerReturnException(initRequestResult.getMsg());
        }
    }

    /**
     * Returns "" when no log path is configured, when it does not exist, or when it is a file
     * rather than a folder.
     */
    private String getLogDir() {
        String logPath = LogConfig.getLogPath();
        if (StringUtils.isEmpty(logPath)) {
            return "";
        }

        File logDirFile = new File(logPath);
        if (!logDirFile.exists() || logDirFile.isFile()) {
            return "";
        }

        return logPath;
    }


    /**
     * Stored both on the handler and in LogDao, so the parent prepare finds it without a path
     * lookup and a later run can resume it.
     */
    private void recordZipUpload(String uploadId, String token, File file) {
        UploadRecord uploadRecord = new UploadRecord(uploadId, token, 0,
                LogRequestUtils.getPartCount(file.length()),
                file.getName(),
                file.getAbsolutePath(), file.length());
        setUploadInfo(uploadRecord);
        LogDao.getInstance().insertRecord(uploadRecord);
    }

    /**
     * First zips the whole folder. On failure it zips only the newest file, with dots in its name
     * replaced, so "river.log" becomes "river_log.zip" next to the first target. Returns "" when
     * neither works.
     */
    private String ensureZipFile(String sourcePath, String filePath) {
        if (tryZip(sourcePath, filePath)) {
            return filePath;
        }

        //失败则尝试只压缩最新的日志文件
        File srcFile = findNewestLogFile(sourcePath);

        if (srcFile == null) {
            return "";
        }

        //尝试更换压缩文件名字
        File zipFile = new File(filePath);
        String srcFileName = srcFile.getName();
        srcFileName = srcFileName.replace(".", "_");
        String newFileName = zipFile.getParentFile().getAbsolutePath() + "/" +
                srcFileName + ".zip";
        if (tryZip(srcFile.getAbsolutePath(), newFileName)) {
            return newFileName;
        }

        return "";
    }

    /**
     * 尝试压缩
     *
     * @param sourcePath 压缩文件源
     * @param filePath   目标位置
     * @return true 成功
     */
    private boolean tryZip(String sourcePath, String filePath) {
        // An IOException counts as a failed zip, letting callers fall back.
        try {
            return ZipUtils.zip(sourcePath, filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查找最新的日志文件
     *
     * @param sourcePath 日志目录路径
     * @return 最新的文件
     */
    @SuppressWarnings("ConstantConditions")
    private File findNewestLogFile(String sourcePath) {
        File logDirFile = new File(sourcePath);
        if (!logDirFile.exists() || !logDirFile.isDirectory()) {
            return null;
        }

        File[] logFiles = logDirFile.listFiles();
        if (logFiles == null || logFiles.length == 0) {
            return null;
        }

        File newestFile = logFiles[0]; //按名字排序，最新的一个文件
        String newestFileName = newestFile.getName();
        for (int i = 1; i < logFiles.length; i++) {
            File tempFile = logFiles[i];
            if (tempFile.isDirectory()) {
                continue;
            }
            if (newestFileName.compareToIgnoreCase(tempFile.getName()) <= 0) {
                newestFile = tempFile;
                newestFileName = tempFile.getName();
            }
        }

        return newestFile;
    }

    //获取上传临时目录，不存在则创建
    private String getUploadTempDir() {
        String logPath = LogConfig.getLogPath();
        File logFile = new File(logPath);
        File tempDir = new File(logFile.getParentFile(), "log_upload");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir.getAbsolutePath();
    }

    private SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.getDefault());
        }
        return dateFormat;
    }

    //是否有未完成上传
    private boolean resumeUnfinishedUpload(DownloadTask task) {
        // Complete or invalid records, and those whose file is gone, are deleted while scanning.
        // The first usable one is resumed with ext false, so its progress is synced with the server.
        List<UploadRecord> records = LogDao.getInstance().queryAll();
        // With no stored records, a new zip is made.
        if (records == null || records.size() == 0) {
            return false;
        }
        for (UploadRecord record : records) {
            if (record.isComplete() || !record.isValid() || !new File(record.getFilePath()).exists()) {
                LogDao.getInstance().deleteByUploadId(record.getUploadId());
                continue;
            }

            Log.e(TAG, "start resumeUpload uploadInfo=" + record.toString());
            setUploadInfo(record);
            task.setFileName(record.getFileName());
            task.setFilePath(record.getFilePath());
            task.setExt(false);
            return true;
        }
        return false;
    }

}
