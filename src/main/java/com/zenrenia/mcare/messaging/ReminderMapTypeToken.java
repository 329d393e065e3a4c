package com.zenrenia.mcare.messaging;

import java.util.Map;

import reflect.GenericTypeToken;

/**
 * Gives the map type that the reminder JSON is read as.
 */
public final class ReminderMapTypeToken extends GenericTypeToken<Map<String, ? extends Object>>
{
}
