package com.dianping.argus.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Rows read from the log database: the formatted items and their row ids, index by index. */
public class DBBlock {
    public final List<JSONObject> itemArray = new ArrayList<>();
    public final List<Integer> idList = new ArrayList<>();

    public boolean hasData() {
        return !itemArray.isEmpty();
    }
}
