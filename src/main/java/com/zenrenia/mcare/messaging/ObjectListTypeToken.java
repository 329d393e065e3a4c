package com.zenrenia.mcare.messaging;

import java.util.List;

import typeref.TypeHolder;

/**
 * Its type field gives the list type that MessagingService registers the adapter for.
 */
public final class ObjectListTypeToken extends TypeHolder<List<? extends Object>>
{
}
