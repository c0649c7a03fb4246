/*
 * Turns JSON text or parsed JsonElement trees into objects and ArrayLists, and reads single typed
 * values out of a JsonObject with a fallback. Text entry points first pass through extractJson and
 * return null instead of calling Gson when it yields "", while JsonElement entry points skip that
 * step. Every parse builds a fresh Gson through createGson, so no instance is shared between
 * calls. Writing goes through toJson2 with a plain Gson, so the lenient adapters only shape
 * reading.
 */
package com.dalviria.easyandroid.common.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.dalviria.easyandroid.common.json.adapter.BigDecimalAdapter;
import com.dalviria.easyandroid.common.json.adapter.BigIntegerAdapter;
import com.dalviria.easyandroid.common.json.adapter.BooleanAdapter;
import com.dalviria.easyandroid.common.json.adapter.DoubleAdapter;
import com.dalviria.easyandroid.common.json.adapter.FloatAdapter;
import com.dalviria.easyandroid.common.json.adapter.IntegerAdapter;
import com.dalviria.easyandroid.common.json.adapter.JsonElementAdapter;
import com.dalviria.easyandroid.common.json.adapter.LazyNumberAdapter;
import com.dalviria.easyandroid.common.json.adapter.LongAdapter;
import com.dalviria.easyandroid.common.json.adapter.ShortAdapter;
import com.dalviria.easyandroid.common.json.adapter.StringAdapter;
import com.dalviria.easyandroid.common.json.adapter.StringBufferAdapter;
import com.dalviria.easyandroid.common.json.adapter.StringBuilderAdapter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

public class GsonHelper {

	// Drops everything up to the last "<br />" and accepts only text starting as a JSON object or array
	private static String extractJson(String json) {
		// TextUtils.isEmpty is true for both null and "", so a null input also ends as "" and the
		// callers return null.
		if (TextUtils.isEmpty(json)) {
			return "";
		} else {
			// Example: for <br />x<br />{"a":1} the last "<br />" starts at index 7, so
			// substring(13) keeps {"a":1}; 6 is the length of "<br />".
			if (json.startsWith("<br />")) {
				int brPos = json.lastIndexOf("<br />");
				json = json.substring(brPos + 6);
			}
			// No trimming is done, so text with leading whitespace or a bare value such as 5 is
			// rejected here.
			if (json.startsWith("{") || json.startsWith("[")) {
				return json;
			} else {
				return "";
			}
		}
	}

	/**
	 * No text cleanup happens here; the element goes straight to the Gson with the lenient
	 * adapters.
	 */
	public static <T> T fromJsonElement(JsonElement jsonElement, Class<T> clazz) throws JsonSyntaxException {
		Gson mGson = createGson();
		return mGson.fromJson(jsonElement, clazz);
	}

	/**
	 * Null, empty or rejected text gives null instead of an exception, but text that passes the
	 * check and is still malformed throws JsonSyntaxException.
	 */
	public static <T> T fromJson2(String json, Class<T> clazz) throws JsonSyntaxException {
		json = extractJson(json);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		Gson mGson = createGson();
		return mGson.fromJson(json, clazz);
	}

	public static <T> ArrayList<T> listFromJsonElement(JsonElement jsonElement, Class<T> clazz) throws JsonSyntaxException {
		Gson mGson = createGson();
		// getParameterized builds the runtime type ArrayList<clazz>, since a Class alone cannot
		// carry the element type and the items would not be converted to clazz.
		TypeToken<?> parameterized = TypeToken.getParameterized(ArrayList.class, clazz);
		return mGson.fromJson(jsonElement, parameterized.getType());
	}

	/**
	 * The top level must be a JSON array to match the list type; an object here makes Gson throw
	 * JsonSyntaxException.
	 */
	public static <T> ArrayList<T> listFromJson(String json, Class<T> clazz) throws JsonSyntaxException {
		json = extractJson(json);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		Gson mGson = createGson();
		TypeToken<?> parameterized = TypeToken.getParameterized(ArrayList.class, clazz);
		return mGson.fromJson(json, parameterized.getType());
	}

	/**
	 * 从json 对象中 获得double 如果json对象为空或者key不存在或者数据类型不符合或者 给定的值为null，则返回defaultValue
	 */
	public static double getDouble(JsonObject jsonObj, final String key, double defaultValue) {
		// Only a missing key, JSON null, object or array give the default; any primitive, a string
		// included, goes to getAsDouble, so "2.5" yields 2.5.
		if (jsonObj == null || !jsonObj.has(key) || jsonObj.get(key).isJsonNull() || jsonObj.get(key).isJsonObject() || jsonObj.get(key).isJsonArray()) {
			return defaultValue;
		} else {
			return jsonObj.get(key).getAsDouble();
		}
	}

	/**
	 * 从json 对象中 获得float 如果json对象为空或者key不存在或者数据类型不符合或者 给定的值为null，则返回defaultValue
	 */
	public static float getFloat(JsonObject jsonObj, final String key, float defaultValue) {
		if (jsonObj == null || !jsonObj.has(key) || jsonObj.get(key).isJsonNull() || jsonObj.get(key).isJsonObject() || jsonObj.get(key).isJsonArray()) {
			return defaultValue;
		} else {
			return jsonObj.get(key).getAsFloat();
		}
	}

	/**
	 * 从json 对象中 获得int 如果json对象为空或者key不存在或者数据类型不符合或者 给定的值为null，则返回defaultValue
	 */
	public static int getInt(JsonObject jsonObj, final String key, int defaultValue) {
		if (jsonObj == null || !jsonObj.has(key) || jsonObj.get(key).isJsonNull() || jsonObj.get(key).isJsonObject() || jsonObj.get(key).isJsonArray()) {
			return defaultValue;
		} else {
			return jsonObj.get(key).getAsInt();
		}
	}

	/**
	 * 从json 对象中 获得long 如果json对象为空或者key不存在或者数据类型不符合或者 给定的值为null，则返回defaultValue
	 */
	public static long getLong(JsonObject jsonObj, final String key, long defaultValue) {
		if (jsonObj == null || !jsonObj.has(key) || jsonObj.get(key).isJsonNull() || jsonObj.get(key).isJsonObject() || jsonObj.get(key).isJsonArray()) {
			return defaultValue;
		} else {
			return jsonObj.get(key).getAsLong();
		}
	}

	/**
	 * 从json 对象中 获得String 如果json对象为空或者key不存在或者数据类型不符合或者 给定的值为null，则返回defaultValue
	 */
	public static String getString(JsonObject jsonObj, final String key, String defaultValue) {
		if (jsonObj == null || !jsonObj.has(key) || jsonObj.get(key).isJsonNull() || jsonObj.get(key).isJsonObject() || jsonObj.get(key).isJsonArray()) {
			return defaultValue;
		} else {
			// A number or boolean primitive comes back as its text, e.g. 12 gives "12" and true
			// gives "true".
			return jsonObj.get(key).getAsString();
		}
	}

	/**
	 * 从json 对象中 获得boolean 如果json对象为空或者key不存在或者数据类型不符合或者 给定的值为null，则返回defaultValue
	 */
	public static boolean getBoolean(JsonObject jsonObj, final String key, boolean defaultValue) {
		if (jsonObj == null || !jsonObj.has(key) || jsonObj.get(key).isJsonNull() || jsonObj.get(key).isJsonObject() || jsonObj.get(key).isJsonArray()) {
			return defaultValue;
		} else {
			// For a non-boolean primitive getAsBoolean parses its text, so the string "TRUE" gives
			// true while the number 1 gives false.
			return jsonObj.get(key).getAsBoolean();
		}
	}

	/**
	 * 从jsonobject里面获取数组
	 */
	public static JsonArray getJsonArray(JsonObject jsonObj, final String key) {
		// Returns null rather than an empty array, so callers must null-check the result.
		if (jsonObj == null || !jsonObj.has(key) || !jsonObj.get(key).isJsonArray()) {
			return null;
		} else {
			return jsonObj.get(key).getAsJsonArray();
		}
	}

	/**
	 * 从jsonobject里面获取对象
	 */
	public static JsonObject getJsonObject(JsonObject jsonObj, final String key) {
		if (jsonObj == null || !jsonObj.has(key) || !jsonObj.get(key).isJsonObject()) {
			return null;
		} else {
			return jsonObj.get(key).getAsJsonObject();
		}
	}

	/**
	 * 判断是否有节点
	 */
	public static boolean hasKey(JsonObject jsonObj, final String key) {
		// A key whose value is JSON null still counts as present.
		if (jsonObj == null || !jsonObj.has(key)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Uses the same test as getJsonArray, so a true result means getJsonArray returns non-null for
	 * that key; hasJsonObject mirrors getJsonObject the same way.
	 */
	public static boolean hasJsonArray(JsonObject jsonObj, final String key) {
		if (jsonObj == null || !jsonObj.has(key) || !jsonObj.get(key).isJsonArray()) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean hasJsonObject(JsonObject jsonObj, final String key) {
		if (jsonObj == null || !jsonObj.has(key) || !jsonObj.get(key).isJsonObject()) {
			return false;
		} else {
			return true;
		}
	}

	// 创建Gson
	private static Gson createGson() {
		// Factories registered on the builder are consulted before Gson's built-in ones, so these
		// adapters replace the defaults for the listed types, and the two-class newFactory form
		// covers both the primitive and the boxed type. newFactory adds no null check, so each
		// adapter receives JSON null tokens itself and picks its own value for them.
		Gson mGson = new GsonBuilder().registerTypeAdapterFactory(TypeAdapters.newFactory(BigDecimal.class, new BigDecimalAdapter()))
				.registerTypeAdapterFactory(TypeAdapters.newFactory(BigInteger.class, new BigIntegerAdapter()))
				.registerTypeAdapterFactory(TypeAdapters.newFactory(boolean.class, Boolean.class, new BooleanAdapter()))
				.registerTypeAdapterFactory(TypeAdapters.newFactory(double.class, Double.class, new DoubleAdapter()))
				.registerTypeAdapterFactory(TypeAdapters.newFactory(float.class, Float.class, new FloatAdapter()))
				.registerTypeAdapterFactory(TypeAdapters.newFactory(int.class, Integer.class, new IntegerAdapter()))
				.registerTypeAdapterFactory(TypeAdapters.newFactory(JsonElement.class, new JsonElementAdapter()))
				.registerTypeAdapterFactory(TypeAdapters.newFactory(long.class, Long.class, new LongAdapter()))
				.registerTypeAdapterFactory(TypeAdapters.newFactory(Number.class, new LazyNumberAdapter()))
				.registerTypeAdapterFactory(TypeAdapters.newFactory(short.class, Short.class, new ShortAdapter()))
				.registerTypeAdapterFactory(TypeAdapters.newFactory(StringBuffer.class, new StringBufferAdapter()))
				.registerTypeAdapterFactory(TypeAdapters.newFactory(StringBuilder.class, new StringBuilderAdapter()))
				.registerTypeAdapterFactory(TypeAdapters.newFactory(String.class, new StringAdapter())).create();
		return mGson;
	}

	/**
	 * Uses a default Gson rather than createGson, so none of the custom adapters apply;
	 * serializeNulls writes null fields as explicit nulls instead of omitting them.
	 */
	public static String toJson2(Object obj) {
		return new GsonBuilder().serializeNulls().create().toJson(obj);
	}

}
