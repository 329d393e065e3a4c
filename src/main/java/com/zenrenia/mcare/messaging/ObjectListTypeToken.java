/*
 * Captures the generic List<? extends Object> type for Gson adapter registration.
 */
package com.zenrenia.mcare.messaging;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public final class ObjectListTypeToken extends TypeToken<List<? extends Object>>
{
}
