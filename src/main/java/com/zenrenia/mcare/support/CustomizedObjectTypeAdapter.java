package com.zenrenia.mcare.support;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Reads JSON into lists, LinkedTreeMaps, strings, Long or Double numbers, booleans and null.
 * Writing is handed to delegate.
 */
public final class CustomizedObjectTypeAdapter extends TypeAdapter<Object>
{
	public final TypeAdapter<Object> delegate =
		new GsonBuilder().serializeNulls().create()
		.getAdapter(TypeToken.get(Object.class));

	@Override
	public final Object read(final JsonReader input)
			throws IOException
	{
		final JsonToken token;

		if (input != null)
		{
			token = input.peek();
		}
		else
		{
			token = null;
		}

		// Branches on the position of the peeked token in the token order
		switch (token == null ? -1 : token.ordinal())
		{
			case 0:
			{
				final List<Object> list = new ArrayList<>();
				input.beginArray();
				while (input.hasNext())
				{
					// Recurses once per element, so stack depth follows JSON nesting depth.
					list.add(read(input));
				}
				input.endArray();
				return list;
			}

			case 2:
			{
				// LinkedTreeMap keeps key insertion order. With a duplicate name, put keeps the
				// later value.
				final LinkedTreeMap<String, Object> map = new LinkedTreeMap<>();
				input.beginObject();
				while (input.hasNext())
				{
					map.put(
						input.nextName(),
						read(input));
				}
				input.endObject();
				return map;
			}

			case 5:
			{
				return input.nextString();
			}

			case 6:
			{
				final String string = input.nextString();
				// Text in which indexOf finds '.' becomes Double, so "3.5" gives 3.5.
				// Anything else is a Long when it fits one, so "42" gives 42L; otherwise (an
				// exponent, or beyond a long) it is a Double.
				final Long whole = kotlin.text.StringsKt.toLongOrNull(string);
				return
					string.indexOf('.')
					!=
					-1
					?
					((Object) Double.valueOf(Double.parseDouble(string)))
					:
					(whole != null ? (Object) whole : (Object) Double.valueOf(Double.parseDouble(string)));
			}

			case 7:
			{
				return Boolean.valueOf(input.nextBoolean());
			}

			case 8:
			{
				input.nextNull();
				return null;
			}

			default:
			{
				break;
			}
		}
		throw new IllegalStateException();
	}

	@Override
	public final void write(final JsonWriter output, final Object value)
			throws IOException
	{
		delegate.write(output, value);
	}
}
