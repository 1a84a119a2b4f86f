package com.lanrato.riversdk.core.net.chunks.multi;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.multi.db.DownloadDao;
import com.lanrato.riversdk.core.net.chunks.multi.model.ChunkInfo;
import com.lanrato.riversdk.core.net.chunks.multi.model.FileInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Divide the downloaded file into multiple chunks for download
 * 将下载的文件分成多块（至少一块）下载（多线程下载）
 */
public class MultiChunkDownloadHandler extends BaseTaskHandler {

    private static final String TAG = "MultiChunksHttpDownloadHandler";

    private static final int BUFFER_SIZE = 1024*1024;
    
    private File downloadFile;

    private long fileSize = 0;

    private volatile boolean chunksSucceeded = false;

    @Override
    protected boolean isConnected() {
        return false;
    }

    @Override
    protected boolean isTransferComplete() {
        // A cancel (finished) leaves the download incomplete, with its rows kept.
        return chunksSucceeded && !finished;
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        // This reads the URL from getTask() rather than the task parameter, then adds request
        // parameters for the HEAD request and the stored requestUrl that the chunks request.
        String targetUrl = getTask().getTargetUrl();

        Map<String, String> requestParams = task.getRequestParams();
        if (requestParams != null) {
            StringBuilder url = new StringBuilder(targetUrl);
            url.append(targetUrl.contains("?") ? "&" : "?");

            for (String key : requestParams.keySet()) {
                url.append(key).append("=").append(requestParams.get(key)).append("&");
            }
            url.deleteCharAt(url.length() - 1);
            targetUrl = url.toString();
        }

        // All database rows below are keyed by getTargetUrl(), the URL without the appended
        // parameters.
        task.setRequestUrl(targetUrl);

        //获取文件大小
        fileSize = fetchContentLength(targetUrl);
        // A zero Content-Length is taken to mean the file does not exist.
        if (fileSize == 0) {
            throw new FileNotExistsException("file does not exist，please check your url！！");
        }

        //初始化文件信息（数据库）
        FileInfo fileInfo = DownloadDao.getInstance().queryFile(task.getTargetUrl());
        if (fileInfo != null) {
            downloadFile = new File(fileInfo.getFilePath());
        } else {
            downloadFile = new File(task.getFilePath() + File.separator + task.getFileName());
            fileInfo = new FileInfo(task.getFileName(), downloadFile.getAbsolutePath(), task.getTargetUrl(), 0, fileSize, 0);
            DownloadDao.getInstance().insertFile(fileInfo);
        }

        // RandomAccessFile in "rw" mode creates the file but not its parent directories, so they
        // must exist before any chunk is written.
        FileUtils.createDirectory(downloadFile.getParentFile().getAbsolutePath());

        // A local file of exactly the remote length, with no chunk rows left to resume, counts as
        // already downloaded. Covering deletes both the file and every database row for the URL;
        // otherwise preparation fails.
        if (downloadFile.length() == fileSize && fileSize != 0 && DownloadDao.getInstance().isUrlAbsent(task.getTargetUrl())) {
            if (task.isCoverFile()) {
                downloadFile.delete();
                DownloadDao.getInstance().deleteAll(task.getTargetUrl());
            } else {
                throw new FileAlreadyExistsException();
            }
        }
    }

    @Override
    protected byte[] readChunk(DownloadTask task) {
        // The bytes are written directly to the file by downloadChunk, so this returns null.
        return null;
    }

    @Override
    protected void writeChunk(byte[] chunk, DownloadTask task) {
    }

    @Override
    protected void downloadChunks(DownloadTask downloadTask) throws IOException {
        // Set before any chunk starts: a failed chunk clears it and none sets it back.
        chunksSucceeded = true;
        // Only the chunk table decides whether to resume; a file row without chunk rows starts a
        // fresh split.
        if (DownloadDao.getInstance().isUrlAbsent(downloadTask.getTargetUrl())) { //No continuation is required
            divideChunks(downloadTask.getTargetUrl(), fileSize);
        } else {
            //继续下载，获取之前下载的数据
            List<ChunkInfo> chunks = DownloadDao.getInstance().queryChunks(downloadTask.getTargetUrl());
            if (chunks == null || chunks.size() == 0) {
                divideChunks(downloadTask.getTargetUrl(), fileSize); //No chunk records, download again
            } else {
                // One invalid stored chunk discards every chunk row for the URL and re-splits the
                // whole file.
                for (ChunkInfo chunk : chunks) {
                    if (!chunk.isValid()) {
                        DownloadDao.getInstance().deleteChunks(downloadTask.getTargetUrl()); //Delete the old one if it's broken
                        divideChunks(downloadTask.getTargetUrl(), fileSize);
                        return;
                    }
                }
                downloadChunks(downloadTask, chunks);
            }
        }
    }

    private void divideChunks(String url, long fileSize) throws IOException {
        LogHelper.e(TAG, "divideChunks fileSize=" + fileSize);
        // A file smaller than one chunk is fetched on the calling thread without ChunkDownloader.
        // An IOException reaches the caller (and its retry); runTask reports the finish.
        if (fileSize < getChunkSize()) {
            ChunkInfo chunk = new ChunkInfo(1, url, 0, fileSize - 1, 0);
            saveChunk(chunk);
            downloadChunk(chunk);
            chunksSucceeded = true;
            DownloadDao.getInstance().deleteAll(task.getTargetUrl());
        } else {
            long chunkSize = getChunkSize();
            int startIndex = 1;
            long startIndexPosition = 0;
            List<ChunkInfo> items = new ArrayList<>();
            // The chunk count is the ceiling of fileSize / chunkSize. The latch count must equal
            // the number of chunks the loop creates, or await never returns. Example: 10 MB with 4
            // MB chunks gives 3.
            long n = fileSize % chunkSize == 0 ? fileSize / chunkSize : (fileSize / chunkSize) + 1;
            CountDownLatch latch = new CountDownLatch((int) n);
            while ((fileSize - startIndexPosition > 0)) {
                // Incrementing before use and storing startIndex - 1 makes chunk indexes start at
                // 1.
                startIndex = startIndex + 1;
                long startPosition = startIndexPosition;
                startIndexPosition = startIndexPosition + chunkSize;
                long endPosition;
                /*判断是否已经是最后一块，如果不是最后一块，则截至位置等于下一个块的起始位置，如果最后一块则截止位置则为文件总长*/
                if (startIndexPosition > fileSize) {
                    endPosition = fileSize;
                } else {
                    endPosition = startIndexPosition;
                }
                //构造分块下载时的断点信息
                ChunkInfo chunk = new ChunkInfo(startIndex - 1, url, startPosition, endPosition - 1, 0);
                items.add(chunk);
            }
            //保存并开始下载
            saveChunks(items);
            for (final ChunkInfo chunk : items) {
                TaskExecutor.getInstance().execute(new ChunkDownloader(chunk, latch));
            }
            try {
                // An interrupt stops the chunks like a cancel, so the check below finds the download
                // incomplete and its rows stay for the resume.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                finished = true;
                Thread.currentThread().interrupt();
            }
            //任务完成后删除记录, runTask 回调 onFinished
            if (isTransferComplete()) {
                DownloadDao.getInstance().deleteAll(task.getTargetUrl());
            }
        }
    }

    private void saveChunk(ChunkInfo chunk) {
        DownloadDao.getInstance().insertChunk(chunk);
    }

    private void saveChunks(List<ChunkInfo> chunks) {
        DownloadDao.getInstance().insertChunks(chunks);
    }

    private void downloadChunks(DownloadTask downloadTask, List<ChunkInfo> chunkInfos) {
        int chunkCount = chunkInfos.size();
        // A resume counts what is already saved: the file's size less what each stored part still lacks.
        downloadedBytes = fileSize;
        for (ChunkInfo info : chunkInfos) {
            downloadedBytes -= Math.min(info.getEndPosition() + 1, fileSize) - info.getStartPosition() - info.getCompletedSize();
        }
        CountDownLatch latch = new CountDownLatch(chunkCount);
        for (int i = 0; i < chunkCount; i++) {
            final ChunkInfo info = chunkInfos.get(i);
            // Only the in-memory start moves past the finished bytes. The stored start_position is
            // not updated, so completed_size keeps counting from the original chunk start.
            info.setStartPosition(info.getStartPosition() + info.getCompletedSize());
            TaskExecutor.getInstance().execute(new ChunkDownloader(info, latch));
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            finished = true;
            Thread.currentThread().interrupt();
        }
        if (isTransferComplete()) {
            DownloadDao.getInstance().deleteAll(downloadTask.getTargetUrl());
        }
    }

    private void downloadChunk(ChunkInfo downloadInfo) throws IOException {
        LogHelper.e(TAG, "downloadChunk downloadInfo=" + downloadInfo.toString());
        // A resumed chunk whose bytes were all written has nothing left to request.
        if (downloadInfo.getStartPosition() > downloadInfo.getEndPosition()) {
            return;
        }
        Request.Builder requestBuilder = new Request.Builder();
        //请求某一分块位置开始和结束的数据
        requestBuilder.url(task.getRequestUrl())
                .header("Range", "bytes=" + downloadInfo.getStartPosition() + "-" + downloadInfo.getEndPosition());

        Map<String, String> headers = task.getRequestHeaders();
        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }

        Request request = requestBuilder.build();
        OkHttpClient client = createHttpClient();
        Call call = client.newCall(request);
        Response response = call.execute();
        if (response.isSuccessful() && response.body() != null) {
            InputStream is = response.body().byteStream();
            if (is == null){
                return;
            }
            //随机写文件的时候从什么地方开始写
            RandomAccessFile raf = new RandomAccessFile(downloadFile, "rw");
            //定位第几个块，开始的位置
            raf.seek(downloadInfo.getStartPosition());
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len = 0;
                while (!finished && (len = is.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    //块完成进度
                    downloadInfo.setCompletedSize(downloadInfo.getCompletedSize() + len);
                    //本地报告进度（存储数据库）
                    reportChunkProgress(downloadInfo);
                    //任务全局进度
                    updateProgress(len);
                }
            } finally {
                raf.close();
            }
        } else {
            response.close();
            throw new IOException("HTTP " + response.code() + " for chunk " + downloadInfo.getIndex());
        }
    }

    private void reportChunkProgress(ChunkInfo chunkInfo) {
        DownloadDao.getInstance().updateChunkCompleted(chunkInfo.getUrl(), chunkInfo.getIndex(), chunkInfo.getCompletedSize());
    }

    /**
     * Runs one chunk with up to maxRetries + 1 attempts, retryDelay ms apart; each retry recurses
     * through sleepBeforeRetry. The latch is counted down exactly once per chunk: at the end of
     * download, in handleError after the last failed attempt, or when a cancel ends the retry wait.
     */
    private class ChunkDownloader implements Runnable {

        private ChunkInfo chunk;

        private int maxRetries = 2;
        private int retryCount = 0;
        private long retryDelay = 2000;

        private CountDownLatch latch;

        public ChunkDownloader(ChunkInfo chunk, CountDownLatch latch) {
            this.chunk = chunk;
            this.latch = latch;
        }

        @Override
        public void run() {
            runWithRetry();
        }

        private void handleError(Exception e) {
            e.printStackTrace();
            // A failed chunk clears the shared flag, and no chunk sets it back, so the download stays
            // failed and keeps its rows for the resume.
            chunksSucceeded = false;
            if (listener != null) {
                listener.onError(100003, task, e);
            }
            if (latch != null) {
                latch.countDown();
            }
        }

        private void sleepBeforeRetry() {
            try {
                Thread.sleep(retryDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A cancel during the wait stops the chunk; its row stays for the resume.
            if (finished) {
                latch.countDown();
                return;
            }
            task.setStatus(DownloadTask.Status.STATUS_RETRYING);
            runWithRetry();
        }

        private void runWithRetry() {
            try {
                download();
            } catch (Exception e) {
                retryCount++;
                if (retryCount > maxRetries) {
                    handleError(e);
                } else {
                    sleepBeforeRetry();
                }
            }

        }

        private void download() throws IOException {
            downloadChunk(chunk);
            //下载成功则删除对应的记录 (a chunk stopped by a cancel keeps it for the resume)
            if (!finished) {
                DownloadDao.getInstance().deleteChunk(chunk.getUrl(), chunk.getIndex());
            }
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    @Override
    protected void updateProgress(final long bytes) {
        super.updateProgress(bytes);
        //存储当前文件下载情况
        DownloadDao.getInstance().updateFileProgress(task.getTargetUrl(), downloadedBytes, 0);
    }

    @Override
    protected void cleanUp() {
        super.cleanUp();

        downloadFile = null;
        // chunksSucceeded is not reset here.
        fileSize = 0;
    }

    @Override
    protected int nextChunkSize() {
        return 0;
    }

    @Override
    protected long getFileSize() {
        return fileSize;
    }

    private long fetchContentLength(String url) throws Exception {
        Request request = new Request.Builder().url(url).head().build();
        // A non-successful HEAD response yields -1. A malformed Content-Length value makes
        // Long.parseLong throw NumberFormatException.
        Response response = NetRequestManager.getInstance().getOkHttpClient().newCall(request).execute();
        if (response.isSuccessful()) {
            String contentLength = response.header("Content-Length");
            if (contentLength == null) {
                throw new IllegalStateException("Please check whether the server supports the HEAD request!");
            }
            return Long.parseLong(contentLength);
        }
        return -1;
    }
}
