/*
 * Lets a page's file input pick an image from the gallery or take one with the camera, then hands
 * a compressed copy back to the page. onShowFileChooser (array callback) or openFileChooser
 * (single-Uri callback) stores the WebView's callback and opens a two-item dialog. The chosen item
 * starts an activity for result, and the host must forward onActivityResult here. There the Uri is
 * resolved to a file path, compressed with Luban and delivered by deliverResult, which clears the
 * callback. Cancelling the dialog, a launch failure or a non-OK result delivers null instead.
 */
package com.lanrato.riversdk.core.webveiew;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.monitor.utils.RiverAutoTrackHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import top.zibin.luban.Luban;

public class SDKWebChromeClient extends WebChromeClient {

    public static final String TAG = "SDKWebChromeClient";

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on the same
     * values, so a host that forwards every result should not use 0 or 1 for its own requests.
     */
    protected static final int REQUEST_PICK = 0;
    protected static final int REQUEST_CAMERA = 1;
    /**
     * Uris with this prefix are first copied into the MediaStore by getImageUrlWithAuthority
     * before a file path is looked up.
     */
    protected static final String GOOGLE_PHOTOS_PREFIX = "content://com.google.android.apps.photos.contentprovider";

    protected Activity activity;
    protected SDKWebView sdkWebView;
    private ProgressBar progressBar;
    /**
     * The last intent launched from the dialog; resolveChosenUri reads its EXTRA_OUTPUT to find
     * where a pre-API-24 camera shot was written.
     */
    protected Intent intent;
    /**
     * Pending callback for the single-Uri chooser path; set by openFileChooser and nulled each
     * time a value is sent to it, so it receives one value per request.
     */
    protected ValueCallback<Uri> uriCallback;
    public ValueCallback<Uri[]> uriArrayCallback;
    /**
     * Absolute path of the temp image; rebuilt with a new timestamp each time the dialog opens,
     * then given the picked file's extension in resolveChosenUri.
     */
    protected String tempFilePath = "";
    /**
     * Camera output Uri; on API 24+ it comes from FileProvider and is exactly what
     * onActivityResult delivers for a camera result.
     */
    private Uri cameraImageUri;

    public SDKWebChromeClient(Activity activity) {
        this.activity = activity;
        this.progressBar = null;
    }

    public SDKWebChromeClient(Activity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        updateProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        LogHelper.i(TAG, "onReceivedTitle title=" + title);
    }

    public void setSDKWebView(SDKWebView sdkWebView) {
        this.sdkWebView = sdkWebView;
    }

    /**
     * Hides the bar at 100 and otherwise makes it visible with the new value, e.g. 40 shows it at
     * 40; nothing happens without a bar or once the activity is no longer alive.
     */
    protected void updateProgress(int newProgress) {
        if (progressBar != null && ActivityUtils.isActivityAlive(activity)) {
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
    }


    /**
     * All three overloads end in the two-argument one, which ignores acceptType and capture.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
        // A null callback returns before any state changes, so no dialog is shown.
        if (callback == null) {
            return;
        }

        uriCallback = callback;
        showChooserDialog();
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }

    /**
     * Stores the callback first, then opens the dialog only if write-storage permission is held;
     * without it a toast is shown and false is returned.
     */
    public boolean onShowFileChooser
            (WebView view, ValueCallback<Uri[]> filePathCallback,
             WebChromeClient.FileChooserParams fileChooserParams)
    {
        boolean isShowChooseDialog = true;
        uriArrayCallback = filePathCallback;

        if (activity != null && hasExternalStoragePermission(activity.getApplicationContext()) ) {
            showChooserDialog();
        } else {
            isShowChooseDialog = false;
            LogHelper.i(TAG, "No 'android.permission.WRITE_EXTERNAL_STORAGE' Permissions!");
            if (ActivityUtils.isActivityAlive(activity)) {
                ToastUtil.toastByData(activity, "No Permissions!");
            }
        }
        return isShowChooseDialog;
    }

    /**
     * Uses checkCallingOrSelfPermission, so outside an IPC call it reports this app's own grant.
     */
    public static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Creates the RiverSDK/temp folder on external storage if needed and points tempFilePath at a
     * fresh file there, e.g. .../RiverSDK/temp/<timestamp>_compress.png; an old file at that path
     * is deleted so the camera writes into an empty target.
     */
    protected void showChooserDialog() {
        // 打开相册，相机录制 的临时PATH和FILE
        tempFilePath = Environment.getExternalStorageDirectory().getPath()+"/RiverSDK/temp";
        File file = new File(tempFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        tempFilePath =  tempFilePath + File.separator + ActivityUtils.getTimeStamp()+"_compress.png";
        final File tempFile = new File(tempFilePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Dismissing the dialog without a choice goes through CancelListener, which sends null to
        // any pending callback.
        builder.setOnCancelListener(new CancelListener());

        String title = ResourceUtils.getString(activity, "r1_select_pic");
        String albumText = ResourceUtils.getString(activity, "r1_album_string");
        String cameraText = ResourceUtils.getString(activity, "r1_camera_string");
        builder.setTitle(title);
        builder.setItems(new String[]{albumText, cameraText},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RiverAutoTrackHelper.trackDialogClick(dialog, which);
                        // REQUEST_PICK 打开相册
                        if (which == 0) {
                            try {
                                intent =  new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                activity.startActivityForResult(intent, REQUEST_PICK);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogHelper.e(TAG, "choose album error:" + e.getMessage());
                                // If no app can handle the intent, the callbacks get null here,
                                // because onActivityResult will not run for this request.
                                resetCallbacks();
                            }
                        } else { // REQUEST_CAMERA 打开相机
                            try {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    cameraImageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", tempFile);
                                } else {
                                    cameraImageUri = Uri.fromFile(tempFile);
                                }
                                intent =  new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                activity.startActivityForResult(intent, REQUEST_CAMERA);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogHelper.e(TAG, "choose Camera error:" + e.getMessage());
                                resetCallbacks();
                            }
                        }
                    }
                }
        );
        builder.show();
    }

    /**
     * Sends null to both callbacks and clears them, ending the page's pending file request on
     * cancel or launch failure.
     */
    protected void resetCallbacks() {
        if (uriCallback != null) {
            uriCallback.onReceiveValue(null);
            uriCallback = null;
        }
        if (uriArrayCallback != null) {
            uriArrayCallback.onReceiveValue(null);
            uriArrayCallback = null;
        }
    }

    /**
     * The host must call this with every activity result. Any non-OK code clears both callbacks
     * with null whatever the request; request codes other than 0 and 1 leave the callbacks
     * untouched.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            if (uriCallback != null) {
                uriCallback.onReceiveValue(null);
                uriCallback = null;
            }
            if (uriArrayCallback != null) {
                uriArrayCallback.onReceiveValue(null);
                uriArrayCallback = null;
            }
            return;
        }

        Uri result = null;
        switch (requestCode) {
            case REQUEST_PICK:
                result = resolveChosenUri(data);
                deliverResult(result);
                break;
            case REQUEST_CAMERA:
                if (Build.VERSION.SDK_INT >= 24) {
                    result = cameraImageUri;
                } else {
                    result = resolveChosenUri(data);
                }
                deliverResult(result);
                break;
            default:
                break;
        }
    }

    /**
     * Below API 21 the single-Uri callback gets the value; from 21 the array callback gets a
     * one-element array, or null when there is no result. Each callback is cleared after use.
     */
    private void deliverResult(Uri result) {
        try {
            if (Build.VERSION.SDK_INT < 21) {
                if (uriCallback == null)
                    return;
                uriCallback.onReceiveValue(result);
                uriCallback = null;
                return;
            }
            if (Build.VERSION.SDK_INT < 21)
                return;
            if (uriArrayCallback != null)
                uriArrayCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            uriArrayCallback = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 解析返回的Uri，并且压缩图片
     */
    protected Uri resolveChosenUri(Intent intent) {

        // The path comes from the returned data Uri, but a file-scheme EXTRA_OUTPUT on the last
        // launched intent overrides it, which is how a pre-API-24 camera shot is found.
        String realPath = null;
        if (null != intent) {
            Uri selectedImageUri = intent.getData();
            // Google Photos Uris are re-inserted into the MediaStore so the DATA column query in
            // getRealFilePath can return a path.
            if (null != selectedImageUri && selectedImageUri.toString().startsWith(GOOGLE_PHOTOS_PREFIX)) {
                selectedImageUri = getImageUrlWithAuthority(activity, selectedImageUri);
            }
            realPath = getRealFilePath(selectedImageUri);
        }
        if (null != this.intent) {
            Uri uri = this.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (uri != null) {
                String scheme = uri.getScheme();
                if (scheme != null && scheme.startsWith("file")) {
                    realPath = uri.getPath();
                }
            }
        }
        // No path means null is delivered and the page receives no file.
        if (null == realPath) {
            return null;
        }
        // 保留原有文件类型
        String fileType = null;
        // Carries the source extension over to tempFilePath: with realPath /sdcard/DCIM/a.jpg and
        // tempFilePath .../123_compress.png, the last part is jpg and everything before the first
        // dot of tempFilePath plus .jpg gives .../123_compress.jpg.
        String[] names = realPath.split("\\.");
        if (names != null) {
            fileType = names[names.length - 1];
        }
        if (fileType != null) {
            names = tempFilePath.split("\\.");
            tempFilePath = names[0] + "." + fileType;
        }

        File file = null;

        try {
            // Luban's get() compresses on the calling thread and the first output file is used;
            // any failure, including an empty result list, leaves file null so null is returned.
            file = Luban.with(activity).load(realPath).get().get(0);

            LogHelper.d(TAG, "----afterChosePic:" + file.getAbsolutePath());
        } catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.d(TAG, "----exception:" + ex.getMessage());
            file = null;
        }

        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Decodes the content stream into a Bitmap and inserts it into the MediaStore, returning the
     * new entry's Uri; a Uri without an authority or a missing file gives null. The stream is
     * closed in the finally block either way.
     */
    public Uri getImageUrlWithAuthority(Context context, Uri uri) {

        InputStream is = null;
        if (uri.getAuthority() != null) {
            try {
                is = context.getContentResolver().openInputStream(uri);
                return writeToTempImageAndGetPathUri(context, BitmapFactory.decodeStream(is));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Inserts the bitmap into the device's image collection with the title Title and parses the
     * returned location string into a Uri.
     */
    public Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public String getRealFilePath(Uri selectedUri) {
        if (null == selectedUri) {
            return null;
        }
        String scheme = selectedUri.getScheme();
        String realFilePath = null;
        if (scheme == null) {
            realFilePath = selectedUri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            realFilePath = selectedUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = activity.getApplication().getContentResolver().query(selectedUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        realFilePath = cursor.getString(columnIndex);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return realFilePath;
    }

    /**
     * Only hides the progress bar; pending callbacks are not touched here.
     */
    public void onDestroy() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Set on each chooser dialog so back or a tap outside ends the pending request with null.
     */
    protected class CancelListener implements DialogInterface.OnCancelListener {
        public void onCancel(DialogInterface dialogInterface) {
            resetCallbacks();
        }
    }

}
