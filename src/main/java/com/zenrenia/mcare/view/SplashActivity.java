package com.zenrenia.mcare.view;

import android.os.Bundle;

import com.zenrenia.mcare.view.landing.LandingActivity;
import com.zenrenia.mcare.view.main.MainActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import base.BaseActivity;

import com.google.firebase.auth.FirebaseUser;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import common.AppState;

/**
 * Routes to the first real screen once the user id is settled; it also serves as the Firebase
 * auth-state listener.
 */
public final class SplashActivity extends BaseActivity implements FirebaseAuth.AuthStateListener {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Opens the main screen when profiles and a user name exist, otherwise the landing screen.
        final class RouteCallback extends Lambda implements Function1 {
            public RouteCallback() {
                super(1);
            }

            @Override
            public final Object invoke(Object o) {
                if (!AppState.pills.isEmpty()) {
                    if (!(AppState.userName.length() == 0)) {
                        BaseActivity.start(SplashActivity.this, MainActivity.class);
                        return Unit.INSTANCE;
                    }
                }
                BaseActivity.start(SplashActivity.this, LandingActivity.class);
                return Unit.INSTANCE;
            }
        }
        // Registered under the class name; onDestroy removes by that same key, so both places must
        // use the same name.
        AppState.register(SplashActivity.class.getName(), new RouteCallback());
        // A stored user id skips sign-in. Otherwise this activity listens for auth changes, and
        // onAuthStateChanged runs when auth state is reported.
        if (AppState.userId.length() > 0) {
            AppState.setUserId(null);
        } else {
            FirebaseAuth.getInstance().addAuthStateListener(this);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        String name = SplashActivity.class.getName();
        AppState.listeners.remove(name);
        FirebaseAuth.getInstance().removeAuthStateListener(this);
    }

    @Override
    public final void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        Task task;
        Intrinsics.checkNotNullParameter(firebaseAuth, "auth");
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
            String uid = firebaseUser.getUid();
            if (uid != null) {
                AppState.setUserId(uid);
                FirebaseAuth.getInstance().removeAuthStateListener(this);
                return;
            }
        }
        task = FirebaseAuth.getInstance().signInAnonymously();
        // The task is not awaited here; its outcome arrives through a later onAuthStateChanged call.
        Intrinsics.checkNotNullExpressionValue(task, "getInstance().signInAnonymously()");
    }
}
