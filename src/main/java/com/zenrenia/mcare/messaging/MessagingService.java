/*
 * Handles Firebase data messages and, for the snooze action, starts SnoozeService in the
 * foreground with the decoded reminder. onMessageReceived reads the "action" and "reminder"
 * entries from the data map. It parses the reminder JSON through the shared Gson instance into a
 * map, wraps the map in a ReminderMessage and, for snooze, passes it in a nested Bundle laid out
 * the way SnoozeService unpacks it. onNewToken forwards each refreshed registration token to
 * AppState.
 */
package com.zenrenia.mcare.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrenia.mcare.McareApp;
import com.zenrenia.mcare.core.SnoozeService;
import com.zenrenia.mcare.support.CustomizedObjectTypeAdapter;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.Map;

import common.AppState;
import common.NotificationHelper;

import model.ReminderMessage;

import kotlin.jvm.internal.Intrinsics;

public final class MessagingService extends FirebaseMessagingService
{
	// Remote Message Keys

	private static final String messageAction = "action";
	/**
	 * Keys looked up in the remote message's data payload.
	 */
	private static final String messageReminder = "reminder";

	public Gson gson;

	public MessagingService()
	{
		// Map<String, ? extends Object> and List<? extends Object> both get the custom adapter, so
		// JSON numbers without a '.' that fit a long come back as Long and others as Double.
		final CustomizedObjectTypeAdapter adapter = new CustomizedObjectTypeAdapter();
		final Type mapType = new ObjectMapTypeToken().getType();
		final Type listType = new ObjectListTypeToken().getType();
		final GsonBuilder builder = new GsonBuilder();

		builder.registerTypeAdapter(mapType, adapter);
		builder.registerTypeAdapter(listType, adapter);

		gson = builder.create();
	}

	@Override
	public final void onMessageReceived(final RemoteMessage remoteMessage)
	{
		// Messages with an empty data map are ignored entirely.
		if (remoteMessage.getData().isEmpty() == false)
		{
			boolean isEmpty = true;
			String action =
				remoteMessage.getData().getOrDefault(
					messageAction,
					null);

			// A missing action counts as snooze, so a payload holding only "reminder" still starts
			// the service.
			if (action == null)
			{
				action = NotificationHelper.snoozeAction.getValue();
			}

			String reminderJson =
				remoteMessage.getData().getOrDefault(
					messageReminder,
					null);

			// A missing reminder becomes empty text, which skips parsing and does nothing further.
			if (reminderJson == null)
			{
				reminderJson = "";
			}
			if (reminderJson.length() > 0)
			{
				// Reads the reminder leniently and requires the whole document to be consumed
				final Gson gson = this.gson;
				// This is the same Map<String, ? extends Object> type registered in the
				// constructor, so getAdapter returns the custom adapter.
				final Type reminderType = new ReminderMapTypeToken().getType();
				final TypeToken<Object> typeToken = (TypeToken<Object>) TypeToken.get(reminderType);
				final StringReader reader = new StringReader(reminderJson);
				final JsonReader jsonReader = new JsonReader(reader);
				final boolean lenient = jsonReader.isLenient();
				Object result = null;

				// Lenient reading is forced for this parse, and the finally block sets it back to
				// the reader's own setting whatever the outcome.
				jsonReader.setLenient(true);
				try
				{
					// isEmpty stays true until this peek succeeds, which is how the EOF handler
					// tells an empty document from a truncated one.
					jsonReader.peek();
					isEmpty = false;
					result = gson.getAdapter(typeToken).read(jsonReader);
				}
				catch (final EOFException e)
				{
					// EOF before the first token means an empty document and leaves result null.
					// EOF after that point is rethrown as JsonSyntaxException.
					if (!isEmpty)
					{
						throw new JsonSyntaxException(e);
					}
				}
				catch (final IllegalStateException e)
				{
					throw new JsonSyntaxException(e);
				}
				catch (final IOException e)
				{
					throw new JsonSyntaxException(e);
				}
				catch (final AssertionError e)
				{
					// The error is rethrown with a prefixed message, and the original is kept as
					// its cause.
					final AssertionError error =
						new AssertionError("AssertionError (GSON 2.10): " + e.getMessage());

					error.initCause(e);
					throw error;
				}
				finally
				{
					jsonReader.setLenient(lenient);
				}
				if (result != null)
				{
					try
					{
						// Once a value has been read, any next token other than END_DOCUMENT means trailing
						// content, and the parse fails.
						if (jsonReader.peek() != JsonToken.END_DOCUMENT)
						{
							throw new JsonSyntaxException("JSON document was not fully consumed.");
						}
					}
					catch (final MalformedJsonException e)
					{
						throw new JsonSyntaxException(e);
					}
					catch (final IOException e)
					{
						throw new JsonSyntaxException(e);
					}
				}

				// result stays null when the reminder text held only whitespace, so the map handed
				// to ReminderMessage can be null.
				final Map<String, Object> reminderMap = (Map<String, Object>) result;
				final ReminderMessage message = new ReminderMessage(reminderMap);

				// Any other action parses the reminder and then stops here.
				if (
					Intrinsics.areEqual(action,
					NotificationHelper.snoozeAction.getValue())
				)
				{
					final Context context = McareApp.Companion.getContext();
					final Intent intent = new Intent(context, SnoozeService.class);
					final String extrasKey = NotificationHelper.getBundleKey();
					final Bundle bundle = new Bundle();

					bundle.putSerializable(NotificationHelper.getMessageKey(), message);
					intent.putExtra(extrasKey, bundle);
					// After startForegroundService, SnoozeService must call startForeground
					// promptly, which it does once it reads the message.
					context.startForegroundService(intent);
				}
			}
		}
	}

	@Override
	public final void onNewToken(final String token)
	{
		// Hands each new registration token to AppState.
		AppState.updateToken(token);
	}
}
