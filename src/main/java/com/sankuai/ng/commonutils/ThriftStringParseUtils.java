/*
 * Fills a Java object's fields by reflection from text in the form Thrift's toString prints, such
 * as "a:1, inner:Bar(c:2), list:[Baz(d:3)]". The text is split on every comma, and one shared
 * AtomicInteger cursor walks the tokens through mutually recursive helpers. The main loop finds
 * each token's field by the name before ":" and hands it to a handler by field type: direct
 * assignment, nested object, List, array or JSON string. Handlers rewrite the current token in
 * place, removing the prefix they consumed (such as "Bar(" or "[") or leaving only the closers
 * that follow, so the caller can see where its own object ends. Diagnostics go to standard output,
 * and parse errors are swallowed, which leaves the affected fields unset.
 */
package com.sankuai.ng.commonutils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 解析thrift toString生成的字符串,仅供参考
 * 包含 : 的值需重写 比如时间 '2019-12-18 13:24:08.001'
 */
@SuppressWarnings("unused")
public final class ThriftStringParseUtils {

    private ThriftStringParseUtils() {

    }

    /**
     * Commas inside values also split, so JSON and other comma-bearing text arrive as several
     * tokens. The cursor starts at token 0, so the text must begin with a field name such as
     * "a:1", not with a type prefix such as "Foo(".
     */
    public static void parse(Object obj, String str) {
        AtomicInteger start = new AtomicInteger(0);
        String[] splits = str.split(",");
        parse(obj, splits, start);
    }

    /**
     * The class needs an accessible no-arg constructor. If the instance cannot be created, the
     * stack trace is printed and null is returned. Fields that fail to parse only keep their
     * defaults.
     */
    public static <T> T parse(Class<T> tClass, String thriftString) {
        try {
            T t = tClass.newInstance();
            parse(t, thriftString);
            return t;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析添加了定界函数的thriftString
     * 主要定界符有以下:
     * 1. obj(...)     引用对象，该对象存在子对象
     * 2. obj [...]    数组对象，该对象存在子对象
     * 3. <key,val>    map对象，待实现后续添加
     * 4. obj:val      非引用对象，可直接赋值
     *
     * @param obj    待赋值对象
     * @param splits 逗号划分的字符数组
     * @param index  解析过程中当前对象在数组中的位置
     */
    private static void parse(Object obj, String[] splits, AtomicInteger index) {
        // Each call handles one object level, and nested helpers advance the same cursor. The loop
        // stops on a token ending with ")" or "]", which closes this object, or on a name with no
        // matching declared field.
        while (index.get() < splits.length) {
            System.out.println("parse obj " + obj.getClass().getName());

            Field field = getField(obj, splits[index.get()]);
            if (field != null) {
                Type type = field.getGenericType();
                String fieldTypeName = field.getType().getName();
                // A String field or a type name without "." (a primitive) is assigned directly.
                // Any other plain class is parsed as a nested object.
                if (type instanceof Class) {
                    //基本类型
                    if ("java.lang.String".equals(fieldTypeName)) {

                        // A String value containing "{" is read as JSON that the comma split may
                        // have cut into several tokens.
                        if (splits[index.get()].trim().contains("{")) {
                            parseGsonStrObj(obj, field, splits, index);
                        } else {
                            parseFieldValue(obj, field, splits[index.get()]);
                        }
                    } else if (!fieldTypeName.contains(".")) {
                        parseFieldValue(obj, field, splits[index.get()]);
                    } else {
                        //自定义类型
                        parseInnerObject(obj, splits, index);
                    }
                } else if (type instanceof ParameterizedType) {
                    // Only List and Map are dispatched. Other parameterized types leave the field
                    // unset and the cursor unmoved.
                    if ("java.util.List".equals(fieldTypeName)) {
                        parseList(obj, field, splits, index);
                    }

                    if ("java.util.Map".equals(fieldTypeName)) {
                        parseMap(obj, field, splits, index);
                    }
                } else if (type instanceof GenericArrayType) {
                    parseArray(obj, field, splits, index);
                }

                // After a helper returns, the cursor rests on the remainder after its closer. For
                // "inner:Bar(c:2))", parseInnerObject leaves ")", so this object ends as well.
                // Running parseFieldValue on the stripped token sets a simple field whose value
                // closed the object, and it does nothing on an empty remainder.
                String tmp = splits[index.get()].trim();
                if (tmp.endsWith(")") || tmp.endsWith("]")) {
                    //当前对象解析结束
                    tmp = splits[index.get()].trim()
                            .replace(")", "")
                            .replace("]", "");
                    System.out.println("find end " + tmp);
                    parseFieldValue(obj, field, tmp);
                    System.out.println("find ) or ], end obj: " + obj.getClass().getSimpleName());
                    break;
                }
                // The cursor advances only while the object goes on. On break it stays on the
                // closing token so the caller can examine what follows.
                index.addAndGet(1);

            } else {
                // An unknown name ends parsing of this object at that token. Examples are a field
                // declared in a superclass, which getDeclaredField does not search, or a piece of
                // a value cut at an earlier comma.
                System.out.println("obj " + obj.getClass().getSimpleName() + "=======================ERR================= "
                        + "splits[index.get()-1] = " + (index.get() > 0 ? splits[index.get() - 1] : "")
                        + " ANd Next " + splits[index.get()]);
                break;
            }
        }
    }

    /**
     * 数组解析：先定界'['
     * 循环解析到']'
     *
     * @param obj    主体对象，顶层对象
     * @param field  数组对象所属field
     * @param splits 拆分的属性数组
     * @param index  遍历当前下标
     */
    private static void parseArray(Object obj, Field field, String[] splits, AtomicInteger index) {
        // The element class comes from the array's component type. Elements are first collected in
        // a list because their count is known only at the closing "]".
        Class<?> elemClazz = field.getType().getComponentType();
        List<Object> list = new ArrayList<>();
        String tmp;
        while (index.get() < splits.length) {
            tmp = splits[index.get()].trim();
            String[] temp = tmp.split(":");
            // The first token must look like "name:[...". Otherwise the method returns without
            // assigning the field.
            if (temp.length <= 1 || temp[1].indexOf("[") == -1) {
                return;
            }

            try {
                splits[index.get()] = tmp.substring(tmp.indexOf("[") + 1).trim();
                parseArrayObj(list, elemClazz, splits, index);
            } catch (Exception e) {
                System.out.println("ERR ON parseList last is: " + splits[index.get() - 1]);
            }
            tmp = splits[index.get()].trim();
            // Everything up to the first "]" is removed so the caller sees only what follows it.
            if (tmp.contains("]")) {
                tmp = splits[index.get()];
                if (tmp.indexOf(']') == tmp.length() - 1) {
                    splits[index.get()] = "";
                } else {
                    splits[index.get()] = tmp.substring(tmp.indexOf("]") + 1);
                }

                System.out.println("find ], array parse end:" + field.getName());
                break;
            }
            index.addAndGet(1);
        }
        int len;
        try {
            len = list.size();
            // Any failure in building or assigning the array leaves the field unassigned.
            Object[] arr = (Object[]) Array.newInstance(elemClazz, len);
            list.toArray(arr);
            field.set(obj, arr);
        } catch (Exception e) {

        }
    }

    /**
     * 统计字符出现的次数
     */
    private static int count(String str, Character c) {
        // Builds a count of every character and returns the count for c, or 0 when c is absent.
        // For example, count("{a{", '{') is 2.
        Map<Character, Integer> map = new HashMap<>();
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            char key = str.charAt(i);
            if (map.containsKey(key)) {
                map.put(key, map.get(key) + 1);
            } else {
                map.put(key, 1);
            }
        }
        if (map.get(c) != null) {
            count = map.get(c);
        }
        return count;
    }

    /**
     * 解析String类型的json对象字段
     */
    private static void parseGsonStrObj(Object obj, Field field, String[] splits, AtomicInteger index) {
        String tmp = splits[index.get()].trim();
        try {
            // Takes everything after the first ":", so colons inside the JSON survive.
            // parseFieldValue, by contrast, keeps only the text between the first and second
            // colon.
            StringBuilder jsonStringBuilder = new StringBuilder(tmp.substring(tmp.indexOf(":") + 1));
            index.addAndGet(1);
            // Brace balance. Following tokens are appended with the comma restored until braces
            // balance, e.g. "d:{\"a\":1" then "\"b\":2}" gives {"a":1,"b":2}. index ends on the last
            // JSON token, which keeps only the closers after the JSON, e.g. ")", for the enclosing parse.
            int leftSize = count(jsonStringBuilder.toString(), "{".charAt(0)) - count(jsonStringBuilder.toString(), "}".charAt(0));
            while (index.get() < splits.length && leftSize > 0) {
                leftSize = leftSize + count(splits[index.get()], "{".charAt(0)) - count(splits[index.get()], "}".charAt(0));
                jsonStringBuilder.append(",").append(splits[index.get()]);
                index.addAndGet(1);
            }
            index.addAndGet(-1);
            String json = jsonStringBuilder.toString().replaceAll("[)\\]]+$", "");
            splits[index.get()] = jsonStringBuilder.substring(json.length());
            field.set(obj, json);
            System.out.println(jsonStringBuilder.toString());
        } catch (Exception e) {
            System.out.println("ERR ON parseGsonStrObj " + splits[index.get()]);
        }
    }

    /**
     * 解析List类型
     */
    private static void parseList(Object obj, Field field, String[] splits, AtomicInteger index) {
        String tmp;
        while (index.get() < splits.length) {
            tmp = splits[index.get()].trim();
            String[] temp = tmp.split(":");
            // Expects the first token as "name:[first element". A token without "[" after the
            // colon ends the list parse immediately.
            if (temp.length <= 1 || temp[1].indexOf("[") == -1) {
                break;
            }

            try {
                Type type = field.getGenericType();
                if (type instanceof ParameterizedType) {
                    //泛型类型
                    ParameterizedType parameterizedType = (ParameterizedType) type;
                    Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();

                    // parseArrayObj fills this fresh ArrayList through field.get, so any earlier
                    // list value is replaced.
                    field.set(obj, new ArrayList<>());

                    splits[index.get()] = tmp.substring(tmp.indexOf("[") + 1).trim();
                    Class<?> clazz;
                    // Only a plain class type argument is handled. Any other kind of argument
                    // leaves the field as an empty list.
                    if (actualTypeArguments[0] instanceof Class) {
                        clazz = Class.forName(((Class) actualTypeArguments[0]).getName());
                        parseArrayObj(field.get(obj), clazz, splits, index);
                    }
                }
            } catch (Exception e) {
                System.out.println("ERR ON parseList last is: " + splits[index.get() - 1]);
            }
            tmp = splits[index.get()].trim();
            // Trace for "list:[Baz(d:3)", " Baz(d:4)])": parseArrayObj leaves the cursor on
            // "d:4)])". Removing text through the first "]" leaves ")", so the enclosing object
            // ends too. A token "x]" would become "", and the caller would continue with the next
            // token.
            if (tmp.contains("]")) {
                tmp = splits[index.get()];
                if (tmp.indexOf(']') == tmp.length() - 1) {
                    splits[index.get()] = "";
                } else {
                    splits[index.get()] = tmp.substring(tmp.indexOf("]") + 1);
                }

                System.out.println("find ], array parse end:" + field.getName());
                break;
            }
            // This runs only when no "]" was found. The next token must begin another "name:[" or
            // the loop stops.
            index.addAndGet(1);
        }

    }

    /**
     * 解析元素不为基本类型的数组类型
     */
    private static void parseArrayObj(Object obj, Class<?> elemClazz, String[] splits, AtomicInteger index) {
        // A String element is its token's text up to "]"; any other element needs a no-arg
        // constructor. Elements are added only when obj is a List. A token starting with "]" means
        // the list is empty.
        while (index.get() < splits.length) {
            if (splits[index.get()].trim().startsWith("]")) {
                System.out.println("current array is empty");
                break;
            }

            try {
                Object elemObj = elemClazz == String.class ? splits[index.get()].trim().split("]")[0] : elemClazz.newInstance();
                if (obj instanceof List) {
                    List list = (List) obj;
                    list.add(elemObj);
                }
                String tmp = splits[index.get()].trim();
                // For object elements the "Baz(" prefix is dropped so parse reads "d:3)". String
                // tokens usually contain no "(", and then indexOf returns -1 and substring(0)
                // leaves them unchanged.
                splits[index.get()] = tmp.substring(tmp.indexOf("(") + 1);

                if (elemClazz != String.class) {
                    parse(elemObj, splits, index);
                }
                // parse leaves the cursor on the element's last token. A "]" there ends the list;
                // otherwise the next token starts another element.
                if (splits[index.get()].contains("]")) {
                    break;
                }
                index.addAndGet(1);
            } catch (Exception e) {
                System.out.println("ERR ON parseArrayObj " + splits[index.get()] + "index is " + index.get());
                // An element that cannot be made or parsed is skipped the same way, so the loop
                // still moves on and ends at the list's "]".
                if (splits[index.get()].contains("]")) {
                    break;
                }
                index.addAndGet(1);
            }
        }
    }

    /**
     * 遍历拆分的字符后找到对应的属性
     *
     * @param obj 主体对象，顶层对象
     * @param s   满足名称格式的字符串 例：-field: 00
     */
    private static Field getField(Object obj, String s) {
        // The name is the trimmed text before the first ":". Lookup covers only fields declared on
        // the runtime class itself, and setAccessible allows private fields to be written.
        String[] temp = s.split(":");
        String fieldName = temp[0].trim();
        Class<?> clazz = obj.getClass();
        Field field;
        try {
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析对象属性的值
     */
    private static void parseInnerObject(Object obj, String[] splits, AtomicInteger index) {
        Field field;
        String tmp;
        while (index.get() < splits.length) {
            tmp = splits[index.get()].trim();
            String[] temp = tmp.split(":");
            // Expects "name:Type(first field". Without "(" after the colon, nothing is created and
            // the cursor stays where it is.
            if (temp.length <= 1 || temp[1].indexOf("(") == -1) {
                break;
            }

            String fieldName = temp[0].trim();
            try {
                System.out.println("begin parse obj " + fieldName);
                field = obj.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);

                //对象类型，非基本类型需要通过递归调用二次解析
                Object innerObj = field.getType().newInstance();
                // The new object is assigned before its fields are parsed, so if parsing stops
                // partway the field holds a partly filled object.
                field.set(obj, innerObj);
                // "Bar(" is dropped so the nested parse starts at the first inner field.
                splits[index.get()] = tmp.substring(tmp.indexOf("(") + 1).trim();
                parse(innerObj, splits, index);
            } catch (Exception e) {
                System.out.println("ERR ON parseInnerObject " + splits[index.get()] + "index is " + index.get());
            }

            tmp = splits[index.get()].trim();
            // Text through the first ")", this object's closer, is removed. Anything after it,
            // such as the parent's ")", is left for the caller.
            if (tmp.contains(")")) {
                tmp = splits[index.get()].trim();
                if (tmp.indexOf(")") != tmp.length() - 1) {
                    splits[index.get()] = tmp.substring(tmp.indexOf(")") + 1);
                } else {
                    splits[index.get()] = "";
                }

                System.out.println("find ), obj parse end:" + fieldName);
                break;
            }
            index.addAndGet(1);
        }
    }

    /**
     * 给基本类型对象赋值
     */
    private static void parseFieldValue(Object obj, Field field, String s) {
        // Tokens without ":" are ignored, such as the "" or ")" remainders that the helpers leave
        // behind.
        if (StringUtils.isEmpty(s) || -1 == s.indexOf(":")) {
            return;
        }
        String[] splitTemp = s.split(":");
        String fieldValue;
        try {
            // split drops trailing empty strings, so "a:" yields one part and an empty value.
            if (splitTemp.length == 1) {
                fieldValue = "";
            } else {
                fieldValue = splitTemp[1].trim();
            }
            // Removes any run of trailing closers; for example, "2))" becomes "2".
            while (fieldValue.endsWith(")") || fieldValue.trim().endsWith("]")) {
                if (fieldValue.trim().endsWith(")") || fieldValue.trim().endsWith("]")) {
                    fieldValue = fieldValue.trim().substring(0, fieldValue.length() - 1);
                }
            }
            // Only String, int, boolean, long and short fields are set. Other types, such as
            // double or a boxed Integer, are left unchanged. A number that fails to parse is
            // logged and skipped.
            String type = field.getType().getName();
            if (StringUtils.equals(type, "java.lang.String")) {
                field.set(obj, fieldValue);
            } else if (StringUtils.equals(type, "int")) {
                field.setInt(obj, Integer.parseInt(fieldValue));
            } else if (StringUtils.equals(type, "boolean")) {
                field.setBoolean(obj, Boolean.parseBoolean(fieldValue));
            } else if (StringUtils.equals(type, "long")) {
                field.setLong(obj, Long.parseLong(fieldValue));
            } else if (StringUtils.equals(type, "short")) {
                field.setShort(obj, Short.parseShort(fieldValue));
            }
        } catch (Exception e) {
            System.out.println("ERR ON parseFieldValue " + s);
        }
    }

    private static void parseMap(Object obj, Field field, String[] splits, AtomicInteger index) {
        // TODO 待解析map之间的隔断符
    }

}
