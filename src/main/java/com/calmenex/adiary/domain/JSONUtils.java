/*
 * Static helpers that convert between JSON arrays and string lists, and parse a whole InputStream
 * into a JSONObject or JSONArray.
 */
package com.calmenex.adiary.domain;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	public static ArrayList<String> toStringList(JSONArray array) throws JSONException {
		// The list is presized to the array length; an empty array yields an empty list.
		ArrayList<String> list = new ArrayList<String>(array.length());
		for(int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	public static JSONArray toJSON(Iterable<String> strings) throws JSONException {
		JSONArray array = new JSONArray();
		int index = 0;
		for(String string: strings) {
			// Indexes are written in order from 0, which gives the same result as appending in
			// iteration order.
			array.put(index, string);
			index++;
		}
		return array;
	}

	public static JSONObject readJSONObject(InputStream ins) throws IOException, JSONException {
		// The whole stream is read into one String before parsing, using the platform default
		// charset.
		String content = IOUtils.toString(ins);
		JSONObject obj = new JSONObject(content);
		// The stream is closed here only when reading and parsing succeed; if either throws,
		// closing is left to the caller.
		IOUtils.closeQuietly(ins);
		return obj;
	}

	public static JSONArray readJSONArray(InputStream ins) throws IOException, JSONException {
		String content = IOUtils.toString(ins);
		JSONArray array = new JSONArray(content);
		IOUtils.closeQuietly(ins);
		return array;
	}
}
