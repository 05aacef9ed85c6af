/*
 * Parses the "prompt" map of a verification response into a NineDiagramResult holding message
 * segments, the item list, a decrypted hint array and type. It follows the same
 * decrypt-then-getHintArray path as NewImgSelectionResult. It differs in that message is split and
 * there is no cn field.
 */
package com.meituan.android.yoda.bean;

import com.meituan.android.yoda.xxtea.NineDiagramEncryption;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class NineDiagramResult {
    public String[] message; // 验证码信息
    public List items; // 待选图片的URL 数组
    public int[] hint; // 顺序为[0, 3, 1, 2] hint是加密字段，校验用
    public int type;

    /**
     * Returns null without a prompt map. message and type must be present, since message is split
     * unguarded and type is cast to Double.
     */
    public static NineDiagramResult parse(YodaResult data, String requestCode) {
        Map<String, Object> promptMap = (Map<String, Object>) data.data.get("prompt");
        if (promptMap == null) {
            return null;
        }

        NineDiagramResult nineDiagramResult = new NineDiagramResult();
        // message 以 "***" 分隔为多段
        nineDiagramResult.message = ((String) promptMap.get("message")).split("\\*\\*\\*");
        nineDiagramResult.items = (List) promptMap.get("items");

        // Only a null plaintext leaves hint at its default null; an empty one still reaches
        // getHintArray and gives an empty array.
        String hint = NineDiagramEncryption.decrypt((String) promptMap.get("hint"), requestCode);
        if (hint != null) {
            nineDiagramResult.hint = getHintArray(hint);
        }

        nineDiagramResult.type = ((Double) promptMap.get("type")).intValue();
        return nineDiagramResult;
    }

    /**
     * Same conversion as NewImgSelectionResult.getHintArray: "1_2" becomes "12" and then {1, 2},
     * and in the leading-empty branch unparsable characters stay 0.
     */
    public static int[] getHintArray(String decryption) {
        decryption = decryption.trim();
        decryption = decryption.replace("_", "");
        String[] strings = decryption.split("");
        String[] numbers = Arrays.copyOfRange(strings, 1, strings.length);

        int[] result;
        if (strings[0].isEmpty()) {
            /** 部分运行环境下 split("") 会在开头多出一个空串, 例如
             * new String("大家好").split("") 得到的是一个长度为4的数组, 第一个元素为空串
             * 需要删除数组前面无意义的一个元素 */
            result = new int[numbers.length];
            for (int i = 0; i < result.length; ++i) {
                try {
                    result[i] = Integer.parseInt(numbers[i]);
                } catch (Exception e) {
                }
            }
        } else {
            result = new int[strings.length];
            for (int i = 0; i < result.length; ++i) {
                result[i] = Integer.parseInt(strings[i]);
            }
        }
        return result;
    }
}
