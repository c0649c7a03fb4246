/*
 * Reads BigDecimal values for the Gson from GsonHelper.createGson, skipping JSON null, objects and
 * arrays and returning null for them.
 */
package com.dalviria.easyandroid.common.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public class BigDecimalAdapter extends TypeAdapter<BigDecimal> {

	@Override
	public BigDecimal read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL || (!(reader.peek() == JsonToken.BOOLEAN) && !(reader.peek() == JsonToken.NUMBER) && !(reader.peek() == JsonToken.STRING))) {
			reader.skipValue();
			return null;
		}
		BigDecimal result = null;
		try {
			// Numbers are read as text, so 0.10 keeps its exact digits instead of passing through
			// double. A boolean's text "true" is rejected by the constructor and, like any
			// unparsable string, leaves null with the token already consumed.
			result = new BigDecimal(reader.peek() == JsonToken.BOOLEAN ? Boolean.toString(reader.nextBoolean()) : reader.nextString());
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public void write(JsonWriter writer, BigDecimal value) throws IOException {
		writer.value(value);
	}

}
