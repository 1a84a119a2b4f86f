/*
 * Uploads a local file to a target URL in chunks, one multipart POST per chunk, using OkHttp on
 * top of the shared chunk-transfer handler. prepare opens the file read-only at the task's
 * checkpoint. readChunk fills a buffer and stores the real byte count in bytesRead, which
 * nextChunkSize returns and ChunkRequestBody uses to size both its stream and its content length,
 * so readChunk must run before each writeChunk. writeChunk sends the chunk with the task's form
 * params and headers, waits for the reply and keeps its body in result. Progress comes from the
 * body's writeTo, cancel aborts the request in flight, and cleanUp closes the file and resets
 * state.
 */
package com.lanrato.riversdk.core.net.chunks.upload;

import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

public class HttpUploadHandler extends BaseTaskHandler {

    private static final String TAG = "DFHttpUploadHandler";
    /**
     * Count from the last file.read. A short final chunk is therefore sent with only its real
     * bytes, not the full buffer length.
     */
    private int bytesRead = 0;

    /**
     * Response text of the last successful chunk POST. It is cleared before each request and in
     * cleanUp.
     */
    protected String result;

    private static final int TIMEOUT_SECONDS = 120;

    protected RandomAccessFile file;

    /**
     * Body of the chunk being sent; getStartOffset adds its bytesWritten to the base offset.
     */
    private ChunkRequestBody body;
    /**
     * Request in flight, kept so cancel can abort it.
     */
    private Call call;

    @Override
    protected boolean isConnected() {
        // Reports connected unconditionally; the connection is made per chunk inside writeChunk.
        return true;
    }

    @Override
    protected boolean isTransferComplete() {
        return true;
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        // Opened read-only; the seek makes a resumed upload continue from the checkpoint byte
        // instead of byte 0, and its progress counts on from there.
        file = new RandomAccessFile(task.getFilePath(), "r");
        file.seek(task.getCheckpointBytes());
        downloadedBytes = task.getCheckpointBytes();
    }

    @Override
    protected byte[] readChunk(DownloadTask task) throws IOException {
        // The buffer is always getChunkSize() long. bytesRead may be smaller: a 10,000-byte tail
        // with a 65,536-byte chunk size gives 10,000. It is -1 once the file is at its end.
        byte[] bytes = new byte[getChunkSize()];
        bytesRead = file.read(bytes, 0, getChunkSize());
        return bytes;
    }

    private String encodeUrl(String url) {
        try {
            // Returns null only if the UTF-8 encoding is refused, which the standard charset set
            // does not do.
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void writeChunk(byte[] chunk, DownloadTask task) throws Exception {
        // The body wraps only the first nextChunkSize() bytes of the chunk.
        body = new ChunkRequestBody(chunk);
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("body", task.getFileName(), body);
        Map<String, String> params = task.getRequestParams();
        if (params != null) {
            for (String key : params.keySet()) {
                requestBodyBuilder.addFormDataPart(key, params.get(key));
            }
        }
        // The Content-Range below spans the task start offset to downloadedBytes - 1 over the file
        // length. For example, start 0, 65,536 downloaded and a 200,000-byte file give "bytes
        // 0-65535/200000".
        RequestBody requestBody = requestBodyBuilder.build();

        /*注意:RequestBody requestBody
  　　　　　这是okhttp对post请求参数的封装类（可多个参数，字符串和文件），需要自己组装。*/
        Request.Builder builder = new Request.Builder()
                .addHeader("Content-Range", "bytes " + task.getStartOffset() + "-" + (task.getDownloadedBytes() - 1) + "/" + file.length())
                .addHeader("Content-Disposition", "attachment; filename=" + encodeUrl("body"))
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Content-Type", "multipart/form-data")
                .url(task.getTargetUrl())
                .post(requestBody);

        //Custom request headers
        Map<String, String> headers = task.getRequestHeaders();
        // These are appended with addHeader, so a name already set above is sent twice rather than
        // replaced.
        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }

        Request request = builder.build();
        call = createHttpClient().newCall(request);

        // Cleared first so a failed chunk never leaves the previous chunk's reply.
        result = null;
        try {
            // Blocks until the server replies. A non-2xx status becomes an IllegalStateException
            // carrying the status message.
            Response response = call.execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                throw new IllegalStateException(response.message());
            }
        } catch (IOException e) {
            // The call is cancelled before the IOException is rethrown to the caller.
            call.cancel();
            throw e;
        }
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
        // The network call is aborted before the base class runs its own cancel.
        super.cancel();
    }

    @Override
    protected void cleanUp() {
        super.cleanUp();
        try {
            // Resets the fields so the next prepare starts from fresh state.
            file.close();
            file = null;
            body = null;
            result = null;
            bytesRead = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getTimeoutSeconds() {
        return TIMEOUT_SECONDS;
    }

    @Override
    protected int nextChunkSize() {
        return bytesRead;
    }

    @Override
    protected long getFileSize() {
        // Returns 0 when the file is not open or its length cannot be read.
        if (file != null) {
            try {
                return file.length();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    protected long getStartOffset() {
        // body is null before the first chunk and after cleanUp. Otherwise the offset includes
        // bytes of the current chunk already written: a base of 131,072 with 4,096 written gives
        // 135,168.
        if (body == null) {
            return super.getStartOffset();
        } else {
            return super.getStartOffset() + body.bytesWritten;
        }
    }

    protected class ChunkRequestBody extends RequestBody {

        private long bytesWritten;
        private ByteArrayInputStream stream;

        ChunkRequestBody(byte[] chunk) {
            // The stream covers bytes 0 to nextChunkSize() of the chunk, and its mark sits at
            // offset 0.
            stream = new ByteArrayInputStream(chunk, 0, nextChunkSize());
        }

        @Override
        public long contentLength() {
            return nextChunkSize();
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/form-data");
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            byte[] buffer = new byte[nextChunkSize()];
            int byteCount;
            // The buffer matches the chunk length, so this usually loops once. Each write is
            // flushed before progress is counted.
            while ((byteCount = stream.read(buffer)) != -1) {
                sink.write(buffer, 0, byteCount);
                sink.flush();
                bytesWritten += byteCount;
                updateProgress(byteCount);
            }
            // reset rewinds to the mark at offset 0, and closing a ByteArrayInputStream has no
            // effect, so a second writeTo reads the chunk again.
            stream.reset();
            stream.close();
        }

    }

}
