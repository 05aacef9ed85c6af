package com.meituan.pos.eventreport;

import java.util.HashMap;
import java.util.Map;

/**
 * Report data backed by its own HashMap. A null key is never stored through put and is never found
 * through get, remove or containsKey.
 */
public class MapReportData extends BaseReportData {
    private Map<String, Object> mMap;

    /**
     * 初始化
     */
    public MapReportData() {
        mMap = new HashMap<>();
    }

    /**
     * 初始化
     */
    public MapReportData(int initialCapacity) {
        mMap = new HashMap<>(initialCapacity);
    }

    /**
     * 初始化
     *
     * @param map Map
     */
    public MapReportData(Map<String, Object> map) {
        // Copies the map, so later changes to the caller's map do not show here. A null map gives
        // an empty one.
        if (map != null) {
            mMap = new HashMap<>(map);
        } else {
            mMap = new HashMap<>();
        }
    }

    /**
     * Copies the other data's map. Null data or a null map from toMap() both fall through to an
     * empty map.
     */
    public MapReportData(IReportData iReportData) {
        if (iReportData != null)

        {
            Map<String, Object> map = iReportData.toMap();

            if (map != null) {
                mMap = new HashMap<>(map);
                // Skips the empty-map fallback below.
                return;
            }
        }

        mMap = new HashMap<>();
    }

    @Override
    public Map<String, Object> toMap() {
        // Returns the backing map itself, so changes made through it change this object.
        return mMap;
    }

    /**
     * 数量
     *
     * @return int
     */
    public int size() {
        return mMap.size();
    }

    /**
     * 是否为空
     *
     * @return boolean
     */
    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    /**
     * 是否有这个键
     *
     * @param key 键
     * @return boolean
     */
    public boolean containsKey(String key) {
        // A null key always gives false.
        return key != null && mMap.containsKey(key);
    }

    /**
     * 是否有这个值
     *
     * @param value 值
     * @return boolean
     */
    public boolean containsValue(Object value) {
        return mMap.containsValue(value);
    }

    /**
     * 获取值
     *
     * @param key 键
     * @return Object
     */
    public Object get(String key) {
        return key != null ? mMap.get(key) : null;
    }

    /**
     * 设置值
     *
     * @param key   键
     * @param value 值
     * @return Object
     */
    public Object put(String key, Object value) {
        // A null key is ignored and null is returned, the same as for a new key.
        return key != null ? mMap.put(key, value) : null;
    }

    /**
     * 删除键
     *
     * @param key 键
     * @return Object
     */
    public Object remove(String key) {
        return key != null ? mMap.remove(key) : null;
    }

    /**
     * 设置值
     *
     * @param map Map
     */
    public void putAll(Map<String, Object> map) {
        // A null map is ignored. Existing keys are overwritten by the incoming values.
        if (map != null) {
            mMap.putAll(map);
        }
    }

    /**
     * 设置值
     *
     * @param iReportData IReportData
     */
    public void putAll(IReportData iReportData) {
        if (iReportData != null) {
            putAll(iReportData.toMap());
        }
    }

    /**
     * 清除
     */
    public void clear() {
        mMap.clear();
    }
}
