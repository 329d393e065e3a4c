/*
 * Captures the generic Map<String, ? extends Object> type for Gson adapter registration.
 */
package com.zenrenia.mcare.messaging;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

public final class ObjectMapTypeToken extends TypeToken<Map<String, ? extends Object>>
{
}
