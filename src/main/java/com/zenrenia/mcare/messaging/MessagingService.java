package com.zenrenia.mcare.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrenia.mcare.McareApp;
import com.zenrenia.mcare.core.SnoozeService;
import com.zenrenia.mcare.support.CustomizedObjectTypeAdapter;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.i_2;
import com.google.gson.internal.bind.DefaultDateTypeAdapter;
import com.google.gson.internal.sql.SqlTypesSupport;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import common.AppState;
import common.NotificationHelper;

import jsonstream.JsonStreamReader;
import jsonstream.MalformedJsonStreamException;

import model.ReminderMessage;

import push.PushMessage;

import reflect.GenericTypeToken;

import runtime.RuntimeChecks;

/**
 * Handles push data payloads and starts SnoozeService for snooze reminders.
 */
public final class MessagingService extends FirebaseMessagingService
{
	// Remote Message Keys

	private static final String messageAction = "action";
	private static final String messageReminder = "reminder";

	public Gson gson;

	public MessagingService()
	{
		final CustomizedObjectTypeAdapter adapter = new CustomizedObjectTypeAdapter();
		final Type mapType = new ObjectMapTypeToken().type;
		final Type listType = new ObjectListTypeToken().type;
		final GsonBuilder builder = new GsonBuilder();

		// The same adapter is registered for both the map and list types, so nested JSON objects
		// and arrays are read by CustomizedObjectTypeAdapter.
		builder.registerTypeAdapter(mapType, adapter);
		builder.registerTypeAdapter(listType, adapter);

		// Builds the Gson instance from the builder's settings
		final ArrayList<TypeAdapterFactory> factories =
			new ArrayList<>(builder.e.size() + builder.f.size() + 3);
		factories.addAll(builder.e);
		Collections.reverse(factories);
		final ArrayList<TypeAdapterFactory> hierarchyFactories = new ArrayList<>(builder.f);
		Collections.reverse(hierarchyFactories);
		factories.addAll(hierarchyFactories);

		final int dateStyle = builder.g;
		final int timeStyle = builder.h;
		final boolean supportsSqlTypes = SqlTypesSupport.a;

		// Date adapter factories are added only when neither style is 2. SQL timestamp and date
		// factories follow only when SqlTypesSupport.a is set.
		if (dateStyle != 2 && timeStyle != 2)
		{
			final TypeAdapterFactory dateFactory =
				DefaultDateTypeAdapter.DateType.b.createAdapterFactory(dateStyle, timeStyle);
			TypeAdapterFactory timestampFactory = null;
			TypeAdapterFactory sqlDateFactory;

			if (supportsSqlTypes)
			{
				timestampFactory = SqlTypesSupport.c.createAdapterFactory(dateStyle, timeStyle);
				sqlDateFactory = SqlTypesSupport.b.createAdapterFactory(dateStyle, timeStyle);
			}
			else
			{
				sqlDateFactory = null;
			}
			factories.add(dateFactory);
			if (supportsSqlTypes)
			{
				factories.add(timestampFactory);
				factories.add(sqlDateFactory);
			}
		}

		gson = new Gson(
			builder.a,
			builder.c,
			new HashMap<>(builder.d),
			builder.i,
			builder.b,
			new ArrayList<>(builder.e),
			new ArrayList<>(builder.f),
			factories,
			builder.j,
			builder.k,
			new ArrayList<>(builder.l));
	}

	@Override
	public final void d(final PushMessage remoteMessage)
	{
		// Pushes without a data payload are ignored.
		if (remoteMessage.getData().isEmpty() == false)
		{
			boolean isEmpty = true;
			String action =
				remoteMessage.getData().getOrDefault(
					messageAction,
					null);

			// A message without an "action" entry is treated as a snooze.
			if (action == null)
			{
				action = (String) NotificationHelper.snoozeAction.getValue();
			}

			String reminderJson =
				remoteMessage.getData().getOrDefault(
					messageReminder,
					null);

			// A missing "reminder" entry becomes empty, which skips parsing, so nothing is
			// started.
			if (reminderJson == null)
			{
				reminderJson = "";
			}
			if (reminderJson.length() > 0)
			{
				// Reads the reminder leniently and requires the whole document to be consumed
				final Gson gson = this.gson;
				final Type reminderType = new ReminderMapTypeToken().type;
				final GenericTypeToken<Object> typeToken = new GenericTypeToken<>(reminderType);
				final StringReader reader = new StringReader(reminderJson);
				final JsonStreamReader jsonReader = new JsonStreamReader(reader);
				final boolean lenient = gson.g;
				Object result = null;

				// Lenient reading is forced for this parse, and the finally block sets it back to
				// gson.g whatever the outcome.
				jsonReader.lenient = true;
				try
				{
					jsonReader.peek();
					isEmpty = false;
					result = gson.b(typeToken).b(jsonReader);
				}
				catch (final EOFException e)
				{
					// EOF before the first token means an empty document and leaves result null.
					// EOF after that point is rethrown as i_2.
					if (!isEmpty)
					{
						throw new i_2(e);
					}
				}
				catch (final IllegalStateException e)
				{
					throw new i_2(e);
				}
				catch (final IOException e)
				{
					throw new i_2(e);
				}
				catch (final AssertionError e)
				{
					// The new error keeps the original as its cause.
					final AssertionError error =
						new AssertionError("AssertionError (GSON 2.10): " + e.getMessage());

					error.initCause(e);
					throw error;
				}
				finally
				{
					jsonReader.lenient = lenient;
				}
				if (result != null)
				{
					try
					{
						// Once a value has been read, any next token other than 10 means trailing
						// content, and the parse fails.
						if (jsonReader.peek() != 10)
						{
							throw new i_2("JSON document was not fully consumed.");
						}
					}
					catch (final MalformedJsonStreamException e)
					{
						throw new i_2(e);
					}
					catch (final IOException e)
					{
						throw new i_2(e);
					}
				}

				final Map<String, Object> reminderMap = (Map<String, Object>) result;
				final ReminderMessage message = new ReminderMessage(reminderMap);
				final McareApp app = McareApp.instance;

				// Only the snooze action starts the service. Other actions parse the reminder and
				// then drop it.
				if (
					RuntimeChecks.areEqual(action,
					(String) NotificationHelper.snoozeAction.getValue())
				)
				{
					final Context context = McareApp.Companion.getContext();
					final Intent intent = new Intent(context, SnoozeService.class);
					final String extrasKey = NotificationHelper.getBundleKey();
					final Bundle bundle = new Bundle();

					// The message goes into a nested bundle under getBundleKey, which is where
					// SnoozeService looks for it.
					bundle.putSerializable(NotificationHelper.getMessageKey(), message);
					intent.putExtra(extrasKey, bundle);
					context.startForegroundService(intent);
				}
			}
		}
	}

	@Override
	public final void e(final String token)
	{
		final AppState appState = AppState.INSTANCE;
		AppState.updateToken(token);
	}
}
