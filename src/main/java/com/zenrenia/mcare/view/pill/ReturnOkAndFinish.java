/*
 * Completion callback for the save path that queries existing reminders first: invoking it sets
 * RESULT_OK on the held PillEditActivity, finishes it and returns Unit.
 */
package com.zenrenia.mcare.view.pill;

import android.app.Activity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ReturnOkAndFinish extends Lambda implements Function0 {

    public final PillEditActivity activity;

    public ReturnOkAndFinish(PillEditActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        return Unit.INSTANCE;
    }
}
