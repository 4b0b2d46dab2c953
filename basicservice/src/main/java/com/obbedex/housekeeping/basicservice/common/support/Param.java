/*
 * Carries call arguments in one HashMap. The map holds either a single unnamed value under a
 * reserved key or any number of named pairs, and may also hold an error message under a second
 * reserved key. The constructors, set and put fill the map, and the typed getters cast whatever is
 * stored back out. toArray flattens the map into a positional array. The map is mutable and
 * unsynchronized, and stored values are shared rather than copied.
 */
package com.obbedex.housekeeping.basicservice.common.support;

import com.beust.jcommander.internal.Maps;

import java.util.Map;
import java.util.Set;

/**
 * <pre>
        接口参数数据展示。可以放置多个KV键值对。
        或者放入一个无名对象。
 * </pre>
 */
public class Param {

    /**
     * Reserved key behind set() and the no-argument getters. A put with this same string
     * overwrites the single value.
     */
    private static final String KEY_SINGLE = "KEY_SINGLE_PARAM";

    private static final String KEY_ERROR = "KEY_ERROR";

    /***数据集**/
    private final Map<String, Object> datas = Maps.newHashMap();

    /**
     * Passes an empty array, so the varargs constructor returns at once and leaves the map empty.
     */
    public Param() {
        this(new Object[0]);
    }

    /**
     * <pre>
     *     浅拷贝一个Param对象，而这里的value值不会进行拷贝
     *     如果需要，请手动处理value
     * </pre>
     * @param param
     */
    public Param(Param param) {
        // Copies each entry into this map, so later puts on either Param do not show in the other.
        for (String key : param.datas.keySet()) {
            this.datas.put(key, param.datas.get(key));
        }
    }

    /**
     * 不定参数方法,参数数目如果是1，默认作为单参对象处理。如果大于1，则按照K、V交替处理
     * @param params
     */
    public Param(Object... params) {
        // A null array or an empty call leaves the map empty. A lone null argument, by contrast,
        // arrives as a one-element array and is stored as the single value.
        if (params == null || params.length == 0) {
            return;
        }
        // One argument becomes the unnamed value, e.g. new Param("x") gives {KEY_SINGLE_PARAM=x}.
        if (params.length == 1) {
            this.set(params[0]);
        } else {
            int len = params.length;
            // Reads alternating keys and values, e.g. ("a",1,"b",2) gives a=1 and b=2. An odd
            // count throws ArrayIndexOutOfBoundsException, and a non-String at an even index
            // throws ClassCastException.
            for (int i = 0; i < len; i += 2) {
                String key = (String) params[i];
                Object val = params[i + 1];
                put(key, val);
            }
        }
    }

    /**
     * Checks only for presence of the key, so setError(null) still makes isError() true.
     */
    public boolean isError() {
        return containsKey(KEY_ERROR);
    }

    public String getError() {
        return getString(KEY_ERROR);
    }

    /**
     * 设置一条异常消息到数据集中。
     * @param message
     * @return
     */
    public Param setError(String message) {
        put(KEY_ERROR, message);
        return this;
    }

    /**
     * 快捷设置一个入参对象，以None Name 进行存放
     * @param value
     * @return
     */
    public Param set(Object value) {
        return put(KEY_SINGLE, value);
    }

    /**
     * 放入一个KV键值对数据
     * @param key
     * @param value
     * @return
     */
    public Param put(String key, Object value) {
        datas.put(key, value);
        return this;
    }

    /**
     * Unchecked cast, so a mismatched K fails with ClassCastException at the caller's assignment,
     * not here.
     */
    public <K> K get(String key) {
        return (K) datas.get(key);
    }

    public <K> K get() {
        return get(KEY_SINGLE);
    }

    public boolean getBoolean(String key) {
        // Unboxes the stored object. A missing key yields null and a NullPointerException, and a
        // wrapper of another type, such as an Integer read through getLong, throws
        // ClassCastException.
        return (boolean) get(key);
    }

    public boolean getBoolean() {
        return (boolean) get();
    }

    public int getInt(String key) {
        return (int) get(key);
    }

    public int getInt() {
        return (int) get();
    }

    public long getLong(String key) {
        return (long) get(key);
    }

    public long getLong() {
        return (long) get();
    }

    public String getString(String key) {
        return (String) get(key);
    }

    public String getString() {
        return (String) get();
    }

    public int size() {
        return datas.size();
    }

    public boolean containsKey(String key) {
        return datas.containsKey(key);
    }

    /**
     * 获取一个存放的数据的数组版本。 如果原始参数是单一的，默认返回 Object[]{单一参数对象}
     * 如果原始数据大于一个，或者是KV键值对的，默认返回 Object[]{Key,Value,Key,Value}
     * @return
     */
    public Object[] toArray() {
        Object[] arr;
        // Three shapes: an empty map gives {}, a map holding only the single value gives {value},
        // and anything else gives {k1,v1,k2,v2,...}.
        if (datas.isEmpty()) {
            arr = new Object[]{};
        } else if (datas.size() == 1 && datas.containsKey(KEY_SINGLE)) {
            arr = new Object[]{datas.get(KEY_SINGLE)};
        } else {
            // Two slots per entry, filled in HashMap iteration order. If set and put were both
            // used, the reserved single key appears here as an ordinary pair.
            arr = new Object[datas.size() * 2];
            int index = 0;
            for (Map.Entry<String, Object> e : datas.entrySet()) {
                arr[index++] = e.getKey();
                arr[index++] = e.getValue();
            }
        }
        return arr;
    }

    public Set<String> keySet() {
        return datas.keySet();
    }

    /**
     * The argument's static type is Object, so it is wrapped in a one-element array and becomes
     * the single value even when it is null or an array.
     */
    public static Param single(Object object) {
        return new Param(object);
    }

    /**
     * The result holds only the error entry, so isError() is true and size() is 1.
     */
    public static Param error(String message) {
        return new Param().setError(message);
    }

    @Override
    public String toString() {
        // Prints the raw map, so reserved keys appear by their stored names.
        return datas.toString();
    }

}
