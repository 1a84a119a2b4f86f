/*
 * Keeps `ResupplyPurchaseInfo` records as encrypted JSON files, one per purchase, in a single app
 * directory, with each file named by the purchase's `getFileName`. `save` serializes the purchase
 * with Gson, encrypts it with `AesKeyManager` and writes it on the `TaskExecutor`. `loadFromPath`
 * and `loadFile` reverse those steps, and `loadAll` applies `loadFile` to every entry in the
 * directory. `delete` removes a file by name from that same directory.
 */
package com.lanrato.riversdk.core.resupply.util;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.util.AesKeyManager;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PurchaseFileUtils {

    public static final String TAG = "PurchaseFileUtils";
    public static final String RESUPPLY_DIR_NAME = "resupply_purchase";

    /**
     * 获取文件存储目录
     *
     * @param context Context
     * @return 补单文件夹路径
     */
    private static String getStorageDir(Context context) {
        // The trailing slash lets callers append a file name directly, as `save` and `delete` do.
        return FileUtils.getFileDir(context, RESUPPLY_DIR_NAME).getAbsolutePath() + "/";
    }

    /**
     * 保存文件
     *
     * @param context  Context
     * @param purchase ResupplyPurchaseInfo
     */
    public static void save(Context context, ResupplyPurchaseInfo purchase) {
        if (purchase != null) {
            // If serialization or encryption throws, this value stays empty; the error is only
            // logged, and the emptiness check below then skips the write.
            String encryptData = "";
            try {
                String data = new GsonBuilder().setLenient().create().toJson(purchase);
                LogHelper.i(TAG, "saveDataInFile data=" + data);
                encryptData = AesKeyManager.getInstance().encrypt(data);
                LogHelper.i(TAG, "saveDataInFile encryptData=" + encryptData);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "saveDataInFile error:" + e);
            }
            if (StringUtils.isNotEmpty(encryptData)) {
                String filePath = getStorageDir(context) + purchase.getFileName();
                // The write is queued on the executor, so `save` returns before the file exists,
                // and a `loadAll` made right away may not see it.
                writeFile(filePath, encryptData);
            }
        }
    }

    /**
     * 异步写入
     *
     * @param path String
     * @param data String
     */
    private static void writeFile(final String path, final String data) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.writeFile(path, data);
            }
        });
    }

    /**
     * 加载文件
     *
     * @param path String
     * @return ResupplyPurchaseInfo
     */
    public static ResupplyPurchaseInfo loadFromPath(String path) {
        String encryptData = FileUtils.readFromPath(path);
        ResupplyPurchaseInfo purchaseInfo = null;
        // A missing or empty file gives null before any decryption is tried.
        if (StringUtils.isEmpty(encryptData)) {
            return null;
        }
        try {
            // A decryption or Gson failure is caught and logged; `purchaseInfo` is still null
            // then, so the method returns null.
            String data = AesKeyManager.getInstance().decrypt(encryptData);
            purchaseInfo = new GsonBuilder().setLenient().create().fromJson(data, ResupplyPurchaseInfo.class);
            if (purchaseInfo == null) return null;
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getPurchaseInfo error:" + e);
        }
        return purchaseInfo;
    }

    /**
     * 加载文件
     *
     * @param file File
     * @return ResupplyPurchaseInfo
     */
    public static ResupplyPurchaseInfo loadFile(File file) {
        LogHelper.i(TAG, "getPurchaseInfo");
        // Same steps as `loadFromPath`, but reading from a `File` and logging both the raw and the
        // decrypted contents.
        String data = FileUtils.readFromFile(file);
        LogHelper.i(TAG, "getPurchaseInfo data=" + data);
        ResupplyPurchaseInfo purchaseInfo = null;
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        try {
            String decryptData = AesKeyManager.getInstance().decrypt(data);
            LogHelper.i(TAG, "getPurchaseInfo decryptData=" + decryptData);
            purchaseInfo = new GsonBuilder().setLenient().create().fromJson(decryptData, ResupplyPurchaseInfo.class);
            if (purchaseInfo == null) return null;
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getPurchaseInfo error:" + e);
        }
        return purchaseInfo;
    }

    /**
     * 加载全部补单文件
     *
     * @param context Context
     * @return List<ResupplyPurchaseInfo>
     */
    public static List<ResupplyPurchaseInfo> loadAll(Context context) {
        LogHelper.i(TAG, "getAllPurchaseInfo");
        List<ResupplyPurchaseInfo> list = new ArrayList<>();
        File fileDir = new File(getStorageDir(context));
        ResourceUtils.getString(context, "riversdk_key");
        if (fileDir.exists() && fileDir.isDirectory()) {
            // `listFiles` returns null on an I/O error, and its order is not guaranteed. Entries
            // that cannot be read, decrypted or parsed come back as null and are left out of the
            // list.
            File[] files = fileDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    ResupplyPurchaseInfo purchaseInfo = loadFile(file);
                    if (purchaseInfo != null) {
                        list.add(purchaseInfo);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 删除文件
     *
     * @param context  Context
     * @param fileName String
     */
    public static void delete(Context context, String fileName) {
        // The path is built as in `save`, so `fileName` must equal the `getFileName` value used
        // when the purchase was saved.
        String filePath = getStorageDir(context) + fileName;
        LogHelper.i(TAG, "deleteFile filePath = " + filePath);
        FileUtils.deleteFile(filePath);
    }
}
