// Stand-in for the Sankuai NG utils' JsonArray: an ordered list of JSON values.
package com.sankuai.ng.common.utils.util.json;

import java.util.ArrayList;

public class JsonArray extends JsonValue {
    private final ArrayList<JsonValue> datas = new ArrayList<>();

    @Override
    public int getType() {
        return TYPE_ARRAY;
    }

    public int size() {
        return datas.size();
    }

    public ArrayList<JsonValue> getDatas() {
        return datas;
    }

    @Override
    public String toBlankString(char blank, int level, int indentCount) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < datas.size(); i++) {
            sb.append(i == 0 ? "" : ",");
            if (indentCount > 0) {
                sb.append('\n');
                indent(sb, blank, (level + 1) * indentCount);
            }
            JsonValue value = datas.get(i);
            sb.append(value == null ? "null" : value.toBlankString(blank, level + 1, indentCount));
        }
        if (indentCount > 0 && !datas.isEmpty()) {
            sb.append('\n');
            indent(sb, blank, level * indentCount);
        }
        return sb.append(']').toString();
    }

    @Override
    public String toString() {
        return toBlankString(' ', 0, 0);
    }
}
