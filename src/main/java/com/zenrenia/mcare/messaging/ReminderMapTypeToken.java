/*
 * Captures Map<String, ? extends Object> for Gson, matching the type MessagingService registers.
 */
package com.zenrenia.mcare.messaging;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

public final class ReminderMapTypeToken extends TypeToken<Map<String, ? extends Object>>
{
}
