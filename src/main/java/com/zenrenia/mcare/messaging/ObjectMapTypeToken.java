package com.zenrenia.mcare.messaging;

import java.util.Map;

import typeref.TypeHolder;

/**
 * Its type field gives the map type that MessagingService registers the adapter for.
 */
public final class ObjectMapTypeToken extends TypeHolder<Map<String, ? extends Object>>
{
}
