// Stand-in for the Sankuai NG utils' JsonObject: named JSON values in insertion order.
package com.sankuai.ng.common.utils.util.json;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonObject extends JsonValue {
    private final LinkedHashMap<String, JsonValue> values = new LinkedHashMap<>();

    @Override
    public int getType() {
        return TYPE_OBJECT;
    }

    @Override
    public String toBlankString(char blank, int level, int indentCount) {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, JsonValue> entry : values.entrySet()) {
            sb.append(first ? "" : ",");
            first = false;
            if (indentCount > 0) {
                sb.append('\n');
                indent(sb, blank, (level + 1) * indentCount);
            }
            JsonValue value = entry.getValue();
            sb.append(quote(entry.getKey())).append(indentCount > 0 ? ": " : ":")
                    .append(value == null ? "null" : value.toBlankString(blank, level + 1, indentCount));
        }
        if (indentCount > 0 && !values.isEmpty()) {
            sb.append('\n');
            indent(sb, blank, level * indentCount);
        }
        return sb.append('}').toString();
    }

    @Override
    public String toString() {
        return toBlankString(' ', 0, 0);
    }
}
