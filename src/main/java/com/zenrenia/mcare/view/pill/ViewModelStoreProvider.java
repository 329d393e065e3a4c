/*
 * Returns the held activity's ViewModelStore when invoked; PillEditActivity gives it to
 * ViewModelLazy, so the edit view model is kept in that activity's store.
 */
package com.zenrenia.mcare.view.pill;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda implements Function0 {
    public final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        return activity.getViewModelStore();
    }
}
