/*
 * Observes an activity's lifecycle and keeps a keyboard layout listener attached to its content
 * view only while the activity is resumed. onResume records the window height and adds the
 * listener to the content view's ViewTreeObserver. onPause removes the listener, zeroes the height
 * and drops the view. The listener is built with this detector, whose public fields hold the state
 * it can reach. onDestroy unregisters the detector from the activity's lifecycle.
 */
package com.zenrenia.mcare.support;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import keyboard.KeyboardLayoutListener;

import base.BaseActivity;

public final class KeyboardDetector implements DefaultLifecycleObserver
{
	public final BaseActivity activity;
	public MutableLiveData<Boolean> keyboardVisibility;
	public final KeyboardLayoutListener layoutListener;
	public ViewGroup rootView;
	/**
	 * Window height in pixels, set in onResume and zero after onPause.
	 */
	public int screenHeight;

	public KeyboardDetector(final BaseActivity activity)
	{
		this.activity = activity;
		keyboardVisibility = new MutableLiveData<>();
		layoutListener =
			new KeyboardLayoutListener(KeyboardDetector.this);
	}

	@Override
	public final void onDestroy(final LifecycleOwner owner)
	{
		// DESTROYED is the lowest lifecycle state, so this check holds for every state and removal
		// runs on each onDestroy.
		if (activity
			.getLifecycle()
			.getCurrentState()
			.isAtLeast(Lifecycle.State.DESTROYED))
		{
			activity
				.getLifecycle()
				.removeObserver(KeyboardDetector.this);
		}
	}

	@Override
	public final void onPause(final LifecycleOwner owner)
	{
		// Clears the height and detaches the listener. rootView is reset so the next onResume call looks
		// up the view again.
		screenHeight = 0;
		if (rootView !=
			null)
		{
			final ViewTreeObserver viewTreeObserver =
				rootView
					.getViewTreeObserver();

			if (viewTreeObserver !=
				null)
			{
				viewTreeObserver
					.removeOnGlobalLayoutListener(
						layoutListener);
			}
		}

		rootView = null;
	}

	@Override
	public final void onResume(final LifecycleOwner owner)
	{
		// Only filled on the pre-API 30 branch.
		final DisplayMetrics metrics = new DisplayMetrics();
		// API 30 (R) adds getCurrentWindowMetrics; older versions read display metrics instead.
		if (Build
				.VERSION
				.SDK_INT
			>=
			Build
				.VERSION_CODES
				.R)
		{
			screenHeight =
				activity
					.getWindowManager()
					.getCurrentWindowMetrics()
					.getBounds()
					.height();
		}
		else
		{
			activity
				.getWindowManager()
				.getDefaultDisplay()
				.getMetrics(
					metrics);
			screenHeight = metrics.heightPixels;
		}
		// android.R.id.content is the frame holding the activity layout; when it is not found, no
		// listener is added.
		rootView =
			(ViewGroup) activity
				.findViewById(
					android.R.id.content);
		if (rootView !=
			null)
		{
			final ViewTreeObserver viewTreeObserver =
				rootView
					.getViewTreeObserver();

			if (viewTreeObserver !=
				null)
			{
				viewTreeObserver
					.addOnGlobalLayoutListener(
						layoutListener);
			}
		}
	}
}
