/*
 * A HashMap of String keys to any values, with getters that return null, an empty string or a
 * caller default instead of failing on an empty or absent key.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 用于方法间互通传递的Map数据
 */
public class DataMap extends HashMap<String, Object> implements Serializable {

    private static final long serialVersionUID = 98899832910832190L;

    public DataMap() {

    }

    public DataMap(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * 按照key获取数据
     *
     * @param key 传进来的key
     * @return 根据key得到的data
     */

    public Object getObjectData(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        if (!super.containsKey(key)) {
            return null;
        }
        return super.get(key);
    }

    public String getStringData(String key) {
        if (StringUtils.isEmpty(key)) {
            return "";
        }
        if (!super.containsKey(key)) {
            return "";
        }
        // Non-string values are converted with toString; a null value yields "" rather than
        // "null".
        return super.get(key) == null ? "" : super.get(key).toString();
    }

    public String getStringData(String key, String defaultValue) {
        if (StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        if (!super.containsKey(key)) {
            return defaultValue;
        }
        return super.get(key) == null ? defaultValue : super.get(key).toString();
    }

    /**
     * 插入数据
     *
     * @param key   传进来的key
     * @param value 需要保存的value
     */
    public void putData(String key, String value) {
        // Only String values go in through this method, though the inherited put accepts any
        // Object.
        super.put(key, value);
    }

    /**
     * 批量插入数据
     *
     * @param map
     */
    public void putMap(HashMap<String, Object> map) {
        // A null or empty map is ignored; existing keys are overwritten by the incoming values.
        if (map == null || map.size() == 0) {
            return;
        }
        super.putAll(map);
    }

}
