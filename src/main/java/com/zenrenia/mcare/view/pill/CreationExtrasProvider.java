/*
 * When invoked with no arguments, returns the held activity's default view-model creation extras,
 * which PillEditActivity hands to ViewModelLazy for building its view model.
 */
package com.zenrenia.mcare.view.pill;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class CreationExtrasProvider extends Lambda implements Function0 {
    public final ComponentActivity activity;

    public CreationExtrasProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        return this.activity.getDefaultViewModelCreationExtras();
    }
}
