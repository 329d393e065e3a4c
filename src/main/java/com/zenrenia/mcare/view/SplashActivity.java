package com.zenrenia.mcare.view;

import android.os.Bundle;

import com.zenrenia.mcare.view.landing.LandingActivity;
import com.zenrenia.mcare.view.main.MainActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import base.BaseActivity;

import auth.AnonymousSignInCallback;
import auth.FirebaseUser;

import functions.Function1;

import authimpl.FirebaseUserImpl;
import authimpl.SignedInResult;

import core.Unit;

import runtime.Intrinsics;
import runtime.Lambda;

import app.AppState;

/**
 * Routes to the first real screen once the user id is settled; it also serves as the Firebase
 * auth-state listener through k.
 */
public final class SplashActivity extends BaseActivity implements FirebaseAuth.a_2 {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppState appState = AppState.INSTANCE;
        // Opens the main screen when profiles and a user name exist, otherwise the landing screen.
        final class RouteCallback extends Lambda implements Function1 {
            public RouteCallback() {
                super(1);
            }

            @Override
            public final Object invoke(Object o) {
                ((Boolean) o).booleanValue();
                AppState appState = AppState.INSTANCE;
                if (!AppState.profiles.isEmpty()) {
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
        // A stored user id skips sign-in. Otherwise this activity listens for auth changes, and k
        // runs when auth state is reported.
        if (AppState.userId.length() > 0) {
            AppState.setUserId(null);
        } else {
            FirebaseAuth instance = FirebaseAuth.getInstance();
            instance.d.add(this);
            instance.n.execute(new com.google.firebase.auth.a_2(instance, this));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AppState appState = AppState.INSTANCE;
        String name = SplashActivity.class.getName();
        AppState.listeners.remove(name);
    }

    @Override
    public final void k(FirebaseAuth firebaseAuth) {
        Task task;
        Intrinsics.checkNotNullParameter(firebaseAuth, "auth");
        FirebaseUser firebaseUser = firebaseAuth.f;
        if (firebaseUser != null) {
            String uid = firebaseUser.getUid();
            if (uid != null) {
                AppState appState = AppState.INSTANCE;
                AppState.setUserId(uid);
                FirebaseAuth.getInstance().d.remove(this);
                return;
            }
        }
        FirebaseAuth instance = FirebaseAuth.getInstance();
        FirebaseUser currentUser = instance.f;
        if (currentUser == null || !currentUser.isAnonymous()) {
            task = instance.e.zzx(instance.a, new AnonymousSignInCallback(instance), instance.i);
        } else {
            FirebaseUserImpl firebaseUserImpl = (FirebaseUserImpl) instance.f;
            firebaseUserImpl.isAnonymous = false;
            task = Tasks.forResult(new SignedInResult(firebaseUserImpl));
        }
        // The task is not awaited here; its outcome arrives through a later k call.
        Intrinsics.checkNotNullExpressionValue(task, "getInstance().signInAnonymously()");
    }
}
