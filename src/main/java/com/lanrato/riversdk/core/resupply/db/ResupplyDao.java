/*
 * Reads and writes the two tables of the resupply SQLite database: order rows built from OrderInfo
 * and store purchase rows built from StorePurchaseData. Each write runs in its own transaction.
 * Write methods catch SQLException (the deletes catch any Exception), log it and return normally;
 * because setTransactionSuccessful is then skipped, endTransaction rolls the write back. Each read
 * opens a cursor, copies columns by position into model objects and closes the cursor in finally.
 * Read errors are logged, and whatever was built so far is returned.
 */
package com.lanrato.riversdk.core.resupply.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.ArrayList;
import java.util.List;

@RiverLogger
public class ResupplyDao {

    private static final String TAG = "ResupplyDao";

    /**
     * Static, so every ResupplyDao shares one helper; each constructor call replaces it with a new
     * helper built on the application context.
     */
    private static ResupplyDbHelper dbHelper;

    public ResupplyDao(Context context) {
        // The application context outlives any single activity, so the helper does not keep an
        // activity in memory.
        dbHelper = new ResupplyDbHelper(context.getApplicationContext());
    }

    public void insertOrderInfo(OrderInfo info) {
        LogHelper.d(TAG, "insertOrderInfo" + " info=" + info);
        // An order without a timestamp gets the current time as a decimal string of epoch
        // milliseconds, a 13-digit value; matchOrderInfo later compares this text against purchase
        // times.
        if (TextUtils.isEmpty(info.getTimestamp())) {
            info.setTimestamp(String.valueOf(System.currentTimeMillis()));
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The column order here must match the objs array below position by position. ORDER_ID
            // is unique, so inserting an order id that is already stored throws SQLException,
            // which is logged and leaves the table unchanged.
            String sql = "insert into " + ResupplyDbHelper.ORDER_INFO_TABLE +
                    "(UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, REMARK, PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT) values (" +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                    ")";
            Object[] objs = new Object[]{
                    info.getUid(), info.getLoginAccount(), info.getRoleId(), info.getRoleName(), info.getRoleLevel(), info.getServerId(),
                    info.getCpOrderId(), info.getRemark(), info.getPurchaseType(), info.getProductId(), info.getOrderId(),
                    info.getTimestamp(), info.getExt()
            };
            db.execSQL(sql, objs);
            // Success is marked inside try, so any exception skips it and endTransaction in
            // finally rolls back instead of committing.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteOrderInfo(String orderId) {
        LogHelper.d(TAG, "delOrderInfo" + " orderId=" + orderId);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // At most one row matches because ORDER_ID is unique; an unknown id deletes nothing
            // and is not reported.
            db.delete(ResupplyDbHelper.ORDER_INFO_TABLE, " ORDER_ID = ?", new String[]{orderId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public OrderInfo getOrderInfo(String orderId) {
        LogHelper.d(TAG, "getOrderInfo" + " orderId=" + orderId);

        // Never returns null: when no row matches or the query fails, the caller gets an OrderInfo
        // on which no setter was called.
        OrderInfo result = new OrderInfo();

        Cursor c = null;
        try {
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, REMARK, PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT from " + ResupplyDbHelper.ORDER_INFO_TABLE + " where ORDER_ID = ?";
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            c = db.rawQuery(sql, new String[]{orderId});
            // Column indexes follow the select list; the loop breaks after the first row, which is
            // enough because ORDER_ID is unique.
            while (c.moveToNext()) {
                result.setUid(c.getString(0));
                result.setLoginAccount(c.getString(1));
                result.setRoleId(c.getString(2));
                result.setRoleName(c.getString(3));
                result.setRoleLevel(c.getString(4));
                result.setServerId(c.getString(5));
                result.setCpOrderId(c.getString(6));
                result.setRemark(c.getString(7));
                result.setPurchaseType(c.getInt(8));
                result.setProductId(c.getString(9));
                result.setOrderId(c.getString(10));
                result.setTimestamp(c.getString(11));
                result.setExt(c.getString(12));
                break;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Picks the latest order for this product created at or before the purchase time, so the first
     * row returned is the newest order placed before the purchase.
     */
    public OrderInfo matchOrderInfo(String productId, String purchaseTimestamp) {
        LogHelper.d(TAG, "matchOrderInfo" + " productId=" + productId + " purchaseTimestamp=" + purchaseTimestamp);
        OrderInfo result = new OrderInfo();

        Cursor c = null;
        try {
            // TIMESTAMP is a varchar column and the parameter is bound as a string, so <= and
            // order by compare text. For values with the same digit count, such as 13-digit
            // millisecond times, text order equals numeric order, e.g. "1700000000500" <=
            // "1700000001000". purchaseTimestamp therefore has to use the same millisecond text
            // form that insertOrderInfo stores.
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, REMARK, PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT from " + ResupplyDbHelper.ORDER_INFO_TABLE + " where PRODUCT_ID = ? and TIMESTAMP <= ? order by TIMESTAMP desc";
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            c = db.rawQuery(sql, new String[]{productId, purchaseTimestamp});
            // Only the first row, which is the newest, is copied; with no match the returned
            // OrderInfo has no setter applied.
            while (c.moveToNext()) {
                result.setUid(c.getString(0));
                result.setLoginAccount(c.getString(1));
                result.setRoleId(c.getString(2));
                result.setRoleName(c.getString(3));
                result.setRoleLevel(c.getString(4));
                result.setServerId(c.getString(5));
                result.setCpOrderId(c.getString(6));
                result.setRemark(c.getString(7));
                result.setPurchaseType(c.getInt(8));
                result.setProductId(c.getString(9));
                result.setOrderId(c.getString(10));
                result.setTimestamp(c.getString(11));
                result.setExt(c.getString(12));
                break;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "matchOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns every stored order in the order the database yields rows. An empty table gives an
     * empty list, and a failure midway returns the rows read before it.
     */
    public List<OrderInfo> getAllOrderInfo() {
        LogHelper.d();
        List<OrderInfo> result = new ArrayList<>();

        Cursor c = null;
        try {
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, REMARK, PURCHASE_TYPE, PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT from " + ResupplyDbHelper.ORDER_INFO_TABLE;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                OrderInfo info = new OrderInfo();
                info.setUid(c.getString(0));
                info.setLoginAccount(c.getString(1));
                info.setRoleId(c.getString(2));
                info.setRoleName(c.getString(3));
                info.setRoleLevel(c.getString(4));
                info.setServerId(c.getString(5));
                info.setCpOrderId(c.getString(6));
                info.setRemark(c.getString(7));
                info.setPurchaseType(c.getInt(8));
                info.setProductId(c.getString(9));
                info.setOrderId(c.getString(10));
                info.setTimestamp(c.getString(11));
                info.setExt(c.getString(12));
                result.add(info);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    public void insertStorePurchaseData(StorePurchaseData data) {
        LogHelper.d(TAG, "insertStorePurchaseData" + " storePurchaseData=" + data);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // ORDER_ID and DEVELOPER_PAYLOAD are both unique, so a row that repeats either one
            // fails with SQLException and is not stored.
            String sql = "insert into " + ResupplyDbHelper.STORE_PURCHASE_TABLE +
                    "(PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, DEVELOPER_PAYLOAD, PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, PURCHASE_TOKEN, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // The platform is stored as its toString text and read back with Platform.valueOf, so
            // the two must agree for the row to load again.
            Object[] objs = new Object[]{
                    data.getPlatform().toString(), data.getOrderId(), data.getPackageName(),
                    data.getProductId(), data.getPurchaseTime(), data.getDeveloperPayload(),
                    data.getPurchaseId(), data.getPurchaseState(), data.getSignature(),
                    data.getOriginPurchaseData(), data.getPurchaseToken(), data.getTimestamp()
            };
            db.execSQL(sql, objs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void updateDeveloperPayload(String orderId, String newDeveloperPayload) {
        LogHelper.d(TAG, "updateDeveloperPayload" + " orderId=" + orderId + " developerPayload=" + newDeveloperPayload);
        // DEVELOPER_PAYLOAD is unique, so setting a value another row already holds fails and the
        // old payload stays; an unknown orderId updates nothing.
        String sql = "update " + ResupplyDbHelper.STORE_PURCHASE_TABLE + " set DEVELOPER_PAYLOAD  = ? where ORDER_ID =?";
        Object[] objects = new Object[]{newDeveloperPayload, orderId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, objects);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateDeveloperPayload error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public List<StorePurchaseData> getAllStorePurchaseData() {
        LogHelper.d();
        List<StorePurchaseData> result = new ArrayList<>();
        Cursor c = null;
        try {
            String sql = "select PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, DEVELOPER_PAYLOAD, PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, PURCHASE_TOKEN, TIMESTAMP from " + ResupplyDbHelper.STORE_PURCHASE_TABLE;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                // valueOf throws for text that names no Platform constant; the catch below then
                // ends the loop, and the rows already added are returned.
                StorePurchaseData purchaseData = new StorePurchaseData(PlatformInfo.Platform.valueOf(c.getString(0)));
                purchaseData.setOrderId(c.getString(1));
                purchaseData.setPackageName(c.getString(2));
                purchaseData.setProductId(c.getString(3));
                purchaseData.setPurchaseTime(c.getString(4));
                purchaseData.setDeveloperPayload(c.getString(5));
                purchaseData.setPurchaseId(c.getString(6));
                purchaseData.setPurchaseState(c.getInt(7));
                purchaseData.setSignature(c.getString(8));
                purchaseData.setOriginPurchaseData(c.getString(9));
                purchaseData.setPurchaseToken(c.getString(10));
                purchaseData.setTimestamp(c.getString(11));
                result.add(purchaseData);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    public void deleteStorePurchaseData(String developerPayload) {
        LogHelper.d(TAG, "delStorePurchaseData" + " developerPayload=" + developerPayload);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes the single row carrying this payload, if any, because DEVELOPER_PAYLOAD is
            // unique.
            db.delete(ResupplyDbHelper.STORE_PURCHASE_TABLE, " DEVELOPER_PAYLOAD = ?", new String[]{developerPayload});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
