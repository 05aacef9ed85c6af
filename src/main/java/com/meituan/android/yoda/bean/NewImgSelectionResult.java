/*
 * Turns the "prompt" map of a verification response into a NewImgSelectionResult with message,
 * item URLs, type, cn and a hint array. parse passes the "hint" ciphertext and the request code to
 * NineDiagramEncryption.decrypt. Any non-empty plaintext goes to getHintArray, which drops
 * underscores and turns each remaining character into one int.
 */
package com.meituan.android.yoda.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.meituan.android.yoda.xxtea.NineDiagramEncryption;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Keep
public class NewImgSelectionResult {

    public static final int ICON_CLICK = 1; //icon点击，需要选出所有的icon
    public static final int LANGUAGE_CLICK = 2; //文字点击（包括数字），需要选择出不同语系的文字
    public static final int WORD_CLICK = 3; //打字，需要打出指定的文字
    public static final int SPACE_CLICK = 4; //空格点击，需要选择出所有的空格

    public String message; // 验证码信息
    public List<String> items; // 待选图片的URL 数组
    public int[] hint; // 顺序为[0, 3, 1, 2] hint是加密字段，校验用
    public int type; // 题目类型，取值见上方常量
    public int cn;

    /**
     * Returns null when the response has no prompt map. The type and cn entries must be present as
     * Double, because the cast and intValue run unchecked; for example 3.0 becomes 3.
     */
    public static NewImgSelectionResult parse(YodaResult data, String requestCode) {
        Map<String, Object> promptMap = (Map<String, Object>) data.data.get("prompt");
        if (promptMap == null) {
            return null;
        }

        NewImgSelectionResult newImgSelectionResult = new NewImgSelectionResult();
        newImgSelectionResult.message = (String) promptMap.get("message");
        newImgSelectionResult.items = (List) promptMap.get("items");
        // The same request code that identifies the request is handed to decrypt together with the
        // ciphertext.
        String hintDecryption = NineDiagramEncryption.decrypt((String) promptMap.get("hint"), requestCode);
        // A null or empty plaintext leaves hint null rather than an empty array.
        if (!TextUtils.isEmpty(hintDecryption)) {
            newImgSelectionResult.hint = getHintArray(hintDecryption);
        } else {
            newImgSelectionResult.hint = null;
        }
        newImgSelectionResult.type = ((Double) promptMap.get("type")).intValue();
        newImgSelectionResult.cn = ((Double) promptMap.get("cn")).intValue();
        return newImgSelectionResult;
    }

    /**
     * Expects every character left after trimming and removing underscores to be a decimal digit.
     * For example " 3_0_1_2 " becomes "3012" and then {3, 0, 1, 2}.
     */
    public static int[] getHintArray(String decryption) {
        decryption = decryption.trim();
        decryption = decryption.replace("_", "");
        // split("") gives one element per character. Whether a leading empty element also appears
        // depends on the runtime, and the branch below handles both cases.
        String[] strings = decryption.split("");
        String[] numbers = Arrays.copyOfRange(strings, 1, strings.length);

        int[] result;
        // In this branch a character that fails to parse leaves 0 at its index instead of
        // throwing. An empty input splits to [""] and so yields an empty array.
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
            // Here each element is exactly one character, and a non-digit throws
            // NumberFormatException.
            result = new int[strings.length];
            for (int i = 0; i < result.length; ++i) {
                result[i] = Integer.parseInt(strings[i]);
            }
        }
        return result;
    }
}
