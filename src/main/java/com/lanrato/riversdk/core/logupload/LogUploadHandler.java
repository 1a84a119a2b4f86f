/*
 * Uploads one file in 5 MiB parts through the inherited HTTP upload handler. Progress is kept in
 * an UploadRecord persisted by LogDao so an interrupted upload can resume. prepare finds,
 * validates or creates the record, optionally syncs finished parts with the server, and sets the
 * next part number. Each writeChunk sends one part and parses the reply into partResult.
 * isConnected and isTransferComplete then read partResult to advance progress and detect the end.
 * cleanUp clears all of this state.
 */
package com.lanrato.riversdk.core.logupload;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.core.upload.db.LogDao;
import com.lanrato.riversdk.core.upload.db.UploadRecord;
import com.lanrato.riversdk.core.upload.result.InitRequestResult;
import com.lanrato.riversdk.core.upload.result.UploadRequestResult;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.upload.HttpUploadHandler;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadHandler extends HttpUploadHandler {

    private static final String TAG = "LogUploadHttpHandler";

    /**
     * Record for the file being sent; a subclass may preset it through setUploadInfo before
     * prepare runs.
     */
    private UploadRecord uploadInfo;

    /**
     * One-based number of the next part to send; prepare sets it to finished parts + 1.
     */
    private int partIndex = 0;

    /**
     * Parsed reply to the latest chunk, or null when that reply was empty or unreadable.
     */
    private UploadRequestResult partResult;

    @Override
    protected int getChunkSize() {
        return LogRequestUtils.MAX_PART_SIZE;
    }

    /**
     * Trusts the part number the server reports. If it reports part 3, finished parts become 3 in
     * memory and in LogDao, and partIndex moves to 4. Without a successful reply, progress is left
     * untouched.
     */
    @Override
    protected boolean isConnected() {
        if (partResult != null && partResult.isSuccess()) {
            int partNumber = partResult.getCurrentPart();
            partIndex = partNumber;
            uploadInfo.setFinishedParts(partNumber);
            LogDao.getInstance().updateFinishedParts(uploadInfo.getUploadId(), partNumber);
            partIndex++;
            return true;
        }
        return false;
    }

    /**
     * Parses the inherited response text. partResult is replaced before data is read, so when data
     * is missing an error keeps code and result but has no msg. An empty or unreadable response,
     * or a success without data, leaves no partResult, so the part is not counted.
     */
    private void parsePartResult() {
        partResult = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                partResult = new UploadRequestResult();
                int code = jsonObject.optInt("code");
                partResult.setCode(code);
                int res = jsonObject.optInt("result");
                partResult.setResult(res);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                int currentPart = dataObject.optInt("part");
                partResult.setCurrentPart(currentPart);
                String msg = jsonObject.optString("msg");
                partResult.setMsg(msg);
            } catch (JSONException e) {
                e.printStackTrace();
                // A failed reply is kept so writeChunk can still raise its error.
                if (partResult != null && partResult.isSuccess()) {
                    partResult = null;
                }
            }
        }
    }

    /**
     * The file must exist and be non-empty. Without a record, a new server upload is created. A
     * valid, incomplete record whose size still matches the file is resumed. Any other record is
     * deleted, and prepare runs again with no record, which looks the path up again before
     * creating.
     */
    @Override
    protected void prepare(DownloadTask task) throws Exception {
        File file = new File(this.task.getFilePath());
        if (!file.exists() || file.length() == 0) {
            throw new BaseTaskHandler.FileNotExistsException();
        }
        //查找准备创建的 uploadInfo
        if (uploadInfo == null) {
            uploadInfo = LogDao.getInstance().findByFilePath(task.getFilePath());
        }

        if (uploadInfo == null) {
            createUploadInfo();
            partIndex = uploadInfo.getFinishedParts() + 1;
            super.prepare(task);
        } else {
            if (uploadInfo.isValid() && uploadInfo.getFileSize() == file.length() && !uploadInfo.isComplete()) {
                // ext true marks a zip whose record LogZipHandler has just created with no parts,
                // so the server sync is skipped; any other value syncs progress first.
                boolean isZip = task.getExt() != null && (boolean) task.getExt();
                if (!isZip) {
                    syncUploadProgress(uploadInfo);
                }
                // Example: 2 finished parts means part 3 is sent next.
                partIndex = uploadInfo.getFinishedParts() + 1;
                super.prepare(task);
            } else {
                LogDao.getInstance().deleteByUploadId(uploadInfo.getUploadId());
                uploadInfo = null;
                prepare(task);
            }
        }
    }

    /**
     * A failed request raises NetException. An allowed success stores a record with 0 finished
     * parts and a part count from the file size. Anything else, such as a denied upload, raises
     * ServerReturnException with the server message.
     */
    private void createUploadInfo() throws Exception {
        InitRequestResult initResult = LogRequestUtils.createUpload("");
        if (initResult.isFailure()) {
            throw new BaseTaskHandler.NetException(initResult.getMsg());
        } else if (initResult.isSuccess() && initResult.isAllowed()) {
            String token = initResult.getToken();
            String uploadId = initResult.getUploadId();
            File file = new File(task.getFilePath());
            uploadInfo = new UploadRecord(uploadId, token, 0,
                    LogRequestUtils.getPartCount(file.length()),
                    file.getName(),
                    file.getAbsolutePath(), file.length());
            LogDao.getInstance().insertRecord(uploadInfo);
        } else {
            throw new BaseTaskHandler.ServerReturnException(initResult.getMsg());
        }
    }

    //同步上传进度
    private void syncUploadProgress(UploadRecord uploadInfo) throws Exception {
        // -1 means the progress request failed, so preparation stops instead of guessing.
        int uploadedPart = LogRequestUtils.getUploadProgress(uploadInfo.getUploadId());
        if (uploadedPart == -1) {
            throw new BaseTaskHandler.NetException();
        }
        if (uploadInfo.getFinishedParts() != uploadedPart) {
            uploadInfo.setFinishedParts(uploadedPart);
            LogDao.getInstance().updateFinishedParts(uploadInfo.getUploadId(), uploadedPart);
        }
        // Resume starts after the held parts: 3 parts gives offset 15,728,640, and the same value
        // is used as the checkpoint.
        long startBytes = uploadedPart * LogRequestUtils.MAX_PART_SIZE;
        task.setStartOffset(startBytes);
        task.setCheckpointBytes(startBytes);
    }

    @Override
    protected void writeChunk(byte[] data, DownloadTask task) throws Exception {
        // The part number equal to the total is flagged isLast = 1; for 3 parts, only part 3 is.
        boolean isLast = partIndex == uploadInfo.getTotalParts();
        //初始化请求参数
        task.setRequestParams(buildChunkParams(uploadInfo.getUploadId(), uploadInfo.getToken(), isLast ? 1 : 0, partIndex, getFileSize()));
        // The inherited send leaves the reply text in result, which parsePartResult reads next.
        super.writeChunk(data, task);

        parsePartResult();
        // A null partResult does not throw here; the part is simply not counted by isConnected.
        if (partResult != null) {
            // Both branches of renewToken throw, so a chunk with this error is never counted as
            // sent. The renewed token is saved first for the next attempt.
            if (partResult.isSpecialError()) {
                renewToken(uploadInfo.getUploadId());
            } else if (!partResult.isSuccess()) {
                throw new BaseTaskHandler.ServerReturnException(partResult.getMsg());
            }
        }
    }

    /**
     * Reuses createUpload with the existing id to get a new token for the same upload. The
     * exception thrown after saving is a plain Exception, not one of the BaseTaskHandler types.
     */
    private void renewToken(String uploadId) throws Exception {
        InitRequestResult initResult = LogRequestUtils.createUpload(uploadId);
        if (!initResult.isFailure() && initResult.isSuccess() && initResult.isAllowed()) {
            String token = initResult.getToken();
            uploadInfo.setToken(token);
            LogDao.getInstance().updateToken(uploadId, token);
            throw new Exception("Invalid token!!");
        } else {
            throw new BaseTaskHandler.ServerReturnException(initResult.getMsg());
        }
    }

    @Override
    protected boolean isTransferComplete() {
        // Only checked after a successful part. When the record reports complete, it is deleted so
        // it is not resumed later.
        if (partResult != null && partResult.isSuccess()) {
            boolean isComplete = uploadInfo.isComplete();
            if (isComplete) {
                LogDao.getInstance().deleteByUploadId(uploadInfo.getUploadId());
            }
            return isComplete;
        }
        return false;
    }

    /**
     * All values are sent as strings, isLast as "1" or "0". size comes from getFileSize, not from
     * the chunk length.
     */
    private Map<String, String> buildChunkParams(String uploadId, String token, int isLast, int currentPart, long fileSize) {
        Bundle params = LogRequestUtils.buildCommonParams();
        params.putString("uploadId", uploadId);
        params.putString("token", token);
        params.putString("partNumber", String.valueOf(currentPart));
        params.putString("isLast", String.valueOf(isLast));
        params.putString("size", String.valueOf(fileSize));

        return new RequestEntity(params);
    }

    @Override
    protected void cleanUp() {
        // Resets the handler so the next prepare starts with no record and partIndex 0, then
        // closes the DAO.
        super.cleanUp();
        uploadInfo = null;
        partIndex = 0;
        partResult = null;
        LogDao.getInstance().close();
    }

    public UploadRecord getUploadInfo() {
        return uploadInfo;
    }

    /**
     * Lets a subclass supply the record, so prepare skips the lookup by file path.
     */
    public void setUploadInfo(UploadRecord uploadInfo) {
        this.uploadInfo = uploadInfo;
    }
}
