/*
 * Wraps an Android Bundle as a Serializable key-value bag for passing data between methods. Typed
 * getters return a default for an empty key, an absent key or, for strings, a null value, and
 * setters write straight into the bundle. Custom writeObject and readObject carry the entries
 * across Java serialization.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于方法间互通传递的data
 */
public class DataBundle implements Serializable {

    private static final long serialVersionUID = 328173821738921798L;
    /**
     * A Bundle is not Serializable: writeObject and readObject carry its entries as a map.
     */
    private transient Bundle data = new Bundle();

    public DataBundle() {

    }

    /**
     * Copies the entries of the given bundle; a null or empty bundle leaves this one empty.
     */
    public DataBundle(Bundle data) {
        if (data != null && data.size() > 0) {
            this.data.putAll(data);
        }
    }

    public Bundle getData() {
        return data;
    }

    public Serializable getSerializableData(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        if (!data.containsKey(key)) {
            return null;
        }
        return data.getSerializable(key);
    }

    public void setSerializableData(String key, Serializable serializable) {
        if (StringUtils.isEmpty(key)|| serializable == null) {
            return;
        }
        data.putSerializable(key, serializable);
    }

    /**
     * 按照key获取数据
     *
     * @param key 传进来的key
     * @return 根据key得到的data
     */
    public String getStringData(String key) {
        return getStringData(key, "");
    }

    /**
     * Any stored value is turned into text with toString, so an int 5 comes back as "5"; a null
     * value gives defaultValue.
     */
    public String getStringData(String key, String defaultValue) {
        if (StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        if (!data.containsKey(key)) {
            return defaultValue;
        }
        return data.get(key) == null ? defaultValue : data.get(key).toString();
    }

    /**
     * 插入数据
     *
     * @param key   传进来的key
     * @param value 需要保存的value
     */
    public void putStringData(String key, String value) {
        // Unlike setSerializableData, neither key nor value is checked, so a null value is stored
        // as a key mapped to null.
        data.putString(key, value);
    }



    public void putBoolData(String key, boolean value) {
        data.putBoolean(key, value);
    }


    public boolean getBoolData(String key) {
        return getBoolData(key, false);
    }


    public boolean getBoolData(String key, boolean defValue) {
        if (StringUtils.isEmpty(key)) {
            return defValue;
        }
        if (!data.containsKey(key)) {
            return defValue;
        }
        // A value stored under another type also yields defValue, because Bundle.getBoolean falls
        // back to it.
        return data.getBoolean(key, defValue);
    }



    /**
     * Returns -1 when the key is empty, absent or holds a non-int value.
     */
    public int getIntData(String key) {
        return getIntData(key, -1);
    }


    public int getIntData(String key, int defValue) {
        if (StringUtils.isEmpty(key)) {
            return defValue;
        }
        if (!data.containsKey(key)) {
            return defValue;
        }
        return data.getInt(key, defValue);
    }

    public void putIntData(String key, int value) {
        data.putInt(key, value);
    }


    /**
     * 批量插入数据
     *
     * @param bundle
     */
    public void putBundle(Bundle bundle) {
        // Keys already present are overwritten by the incoming bundle's values.
        if (bundle == null || bundle.size() == 0) {
            return;
        }
        data.putAll(bundle);
    }



    public void clear() {
        data.clear();
    }


    public int size() {
        return data.size();
    }

    public String toString() {
        return data.toString();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // No fields are written here, as the only instance field is transient, but the call keeps
        // the stream layout that defaultReadObject expects.
        out.defaultWriteObject();
        HashMap<String, Object> entries = new HashMap<String, Object>();
        for (String key : data.keySet()) {
            entries.put(key, data.get(key));
        }
        out.writeObject(entries);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // A transient field gets no initializer on deserialization, so the bundle must be rebuilt
        // before entries are put back.
        data = new Bundle();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) in.readObject()).entrySet()) {
            // Every value goes back through putSerializable, so a restored value must itself be
            // Serializable or this cast fails.
            data.putSerializable(entry.getKey(), (Serializable) entry.getValue());
        }
    }

}
