/*
 * Completion callback for the merge save path, used when requestCode is 10010: invoking it sets
 * RESULT_OK on the held PillEditActivity and finishes it.
 */
package com.zenrenia.mcare.view.pill;

import android.app.Activity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ReturnOkAndFinishAlt extends Lambda implements Function0 {

    public final PillEditActivity activity;

    public ReturnOkAndFinishAlt(PillEditActivity activity) {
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
