/*
 * Hosts a two-page pager for entering a pill and saving it to Firestore. onCreate restores the
 * request code, starting page and pill from the launch extras or, if there are none, from saved
 * state, then hands the pill to the lazily created PillEditViewModel. The pages call back through
 * PillEditListener: onNextStep moves to the second page, and onCompleteTime reads the pill back
 * from the view model, shows a progress dialog and launches a main-thread coroutine that writes
 * the pill and its reminders in one WriteBatch. The callbacks given to that write set RESULT_OK
 * and finish the activity.
 */
package com.zenrenia.mcare.view.pill;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.zenrenia.mcare.McareApp;
import com.zenrenia.mcare.R;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import base.BaseActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import common.AppState;
import data.CompletionListener;
import data.ReplaceRemindersListener;

import dialogs.ProgressDialogFragment;

import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import model.Pill;
import model.ReminderMessage;

import pilledit.PillEditListener;
import pilledit.PillEditViewModel;

import runnables.IndexedRunnable;

import kotlin.ResultKt;

public final class PillEditActivity extends BaseActivity implements PillEditListener {
   /**
    * Created in onCreate; serves PillInfoFragment at page 0 and PillTimeFragment at page 1.
    */
   public PillPagerAdapter viewPagerAdapter;

   public ViewPager2 viewPager;

   /**
    * Page to open first, read under key.step with a default of 0.
    */
   public int step;

   /**
    * Nothing is built until the first getValue, which happens in onCreate or onCompleteTime; the
    * store, factory and creation extras all come from this activity.
    */
   public final ViewModelLazy viewModel;

   /**
    * Lets only one save start: getAndSet hands the lock to the first caller, and it is cleared
    * only when there is no pill to save, so once a save is launched later calls do nothing.
    */
   public final AtomicBoolean saveInProgress = new AtomicBoolean(false);

   /**
    * Chooses the save path: 10010, the default here and in onCreate, merges reminders and commits
    * at once; any other value first queries the pill's existing reminders.
    */
   public int requestCode;

   /**
    * Starts as new Pill(0) and is replaced by a pill found in extras or saved state;
    * onSaveInstanceState stores this field.
    */
   public Pill pill;

   /**
    * Back on the second page returns to the first instead of leaving; on the first page it
    * finishes the activity.
    */
   public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
      @Override
      public final void handleOnBackPressed() {
         if (PillEditActivity.this.viewPager.getCurrentItem() != 0) {
            PillEditActivity.this.viewPager.setCurrentItem(0);
         } else {
            PillEditActivity.this.finish();
         }
      }
   };

   public PillEditActivity() {
      super();
      // Builds a SavedStateViewModelFactory from the application context, with this activity as
      // saved-state owner and no default arguments.
      final class FactoryProducer extends Lambda implements Function0 {
         FactoryProducer() {
            super(0);
         }

         @Override
         public final Object invoke() {
            McareApp app = McareApp.Companion.getContext();
            return new SavedStateViewModelFactory(app, PillEditActivity.this, null);
         }
      }
      FactoryProducer factoryProducer = new FactoryProducer();
      // ViewModelLazy calls the store provider, this factory producer and the extras provider only
      // on the first getValue.
      this.viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(PillEditViewModel.class),
              new ViewModelStoreProvider(this), factoryProducer, new CreationExtrasProvider(this));
      this.requestCode = 10010;
      this.pill = new Pill(0);
   }

   @Override
   public final void onCompleteTime() {
      // getAndSet returns false only while no save holds the lock, so a second tap during a save
      // is ignored.
      if (!this.saveInProgress.getAndSet(true)) {
         Pill pillToSave = ((PillEditViewModel) this.viewModel.getValue()).pillData.getValue();
         // With no pill in the view model there is nothing to write. The lock is released so a
         // later attempt can run, and the result is RESULT_CANCELED.
         if (pillToSave == null) {
            this.saveInProgress.set(false);
            this.setResult(RESULT_CANCELED);
            return;
         }
         // The tag check keeps a second progress dialog from being added while one is attached;
         // the dialog and this activity are passed to IndexedRunnable, which runs on the UI
         // thread.
         if (this.getSupportFragmentManager().findFragmentByTag("ProgressDialog") == null) {
            DialogFragment dialog = new ProgressDialogFragment();
            // Not cancelable, so back or an outside tap cannot dismiss it while the write is
            // pending.
            dialog.setCancelable(false);
            dialog.setStyle(0, R.style.ProgressDialog);
            this.runOnUiThread(new IndexedRunnable(1, dialog, this));
         }

         @DebugMetadata(
                 c = "com.zenrenia.mcare.view.pill.PillEditActivity$onCompleteTime$1",
                 f = "PillEditActivity.kt",
                 l = {},
                 m = "invokeSuspend"
         )
         final class CompleteTimeSaveCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
            CompleteTimeSaveCoroutine(Continuation<? super CompleteTimeSaveCoroutine> completion) {
               super(2, (Continuation) completion);
            }

            @Override
            public final Continuation<Unit> create(Object value, Continuation<?> completion) {
               return (Continuation<Unit>) (Continuation) new CompleteTimeSaveCoroutine((Continuation) completion);
            }

            @Override
            public final Object invoke(Object scope, Object completion) {
               CompleteTimeSaveCoroutine coroutine = (CompleteTimeSaveCoroutine) (Object) create((CoroutineScope) scope, (Continuation) completion);
               Unit unit = Unit.INSTANCE;
               coroutine.invokeSuspend(unit);
               return unit;
            }

            @Override
            public final Object invokeSuspend(Object result) {
               // Rethrows if the coroutine was resumed with a failure result.
               ResultKt.throwOnFailure(result);
               PillEditActivity activity = PillEditActivity.this;
               // Both branches log pill_update, update the pill's state, and set the pill document
               // in the user's pills collection inside one WriteBatch.
               if (activity.requestCode == 10010) {
                  // Reminders are written with merge options
                  Pill pill = pillToSave;
                  ReturnOkAndFinishAlt onFinished = new ReturnOkAndFinishAlt(activity);
                  McareApp.analytics.logEvent("pill_update", null);
                  // Called before toMap, so whatever it changes is included in the written map.
                  pill.state.update();
                  DocumentReference userRef = AppState.getFirestore().collection(AppState.usersCollection).document(AppState.userId);
                  DocumentReference pillRef = userRef.collection(AppState.pillsCollection).document(pill.id);
                  FirebaseFirestore firestore = AppState.getFirestore();
                  WriteBatch batch = firestore.batch();
                  // set without options overwrites the whole pill document.
                  batch.set(pillRef, pill.toMap());
                  for (ReminderMessage reminder : pill.getReminders()) {
                     // Merge keeps fields of an existing reminder document that toMap leaves out;
                     // reminders not on the pill are not touched by this batch.
                     batch.set(userRef.collection(AppState.remindersCollection).document(reminder.id), reminder.toMap(), SetOptions.merge());
                  }
                  // Nothing is written until commit; the listener receives onFinished and 0 and
                  // reacts to the outcome.
                  batch.commit().addOnCompleteListener(new CompletionListener(onFinished, 0));
               } else {
                  // Reminders are written in full; the batch is handed to the listener of the reminders query
                  Pill pill = pillToSave;
                  ReturnOkAndFinish onFinished = new ReturnOkAndFinish(activity);
                  McareApp.analytics.logEvent("pill_update", null);
                  pill.state.update();
                  DocumentReference userRef = AppState.getFirestore().collection(AppState.usersCollection).document(AppState.userId);
                  DocumentReference pillRef = userRef.collection(AppState.pillsCollection).document(pill.id);
                  CollectionReference remindersRef = userRef.collection(AppState.remindersCollection);
                  FirebaseFirestore firestore = AppState.getFirestore();
                  WriteBatch batch = firestore.batch();
                  batch.set(pillRef, pill.toMap());
                  ArrayList<ReminderMessage> reminders = pill.getReminders();
                  for (ReminderMessage reminder : reminders) {
                     // Without merge, each reminder document is replaced by its map.
                     batch.set(userRef.collection(AppState.remindersCollection).document(reminder.id), reminder.toMap());
                  }
                  // The batch is not committed here; reminders whose pillId matches are fetched
                  // first, and the batch, the new list and onFinished go to
                  // ReplaceRemindersListener with the query result.
                  remindersRef.whereEqualTo("pillId", pill.id).get().addOnCompleteListener(new ReplaceRemindersListener(batch, reminders, onFinished, 0));
               }
               return Unit.INSTANCE;
            }
         }
         // Launched with this activity as the CoroutineScope on the main dispatcher, so the
         // Firestore calls are issued from the main thread.
         BuildersKt.launch(this, Dispatchers.getMain(), CoroutineStart.DEFAULT, new CompleteTimeSaveCoroutine(null));
      }
   }

   @Override
   public final void onNextStep() {
      // Page 1 is PillTimeFragment; with swiping off, pages change only through setCurrentItem
      // here, in onCreate and in the back callback.
      this.viewPager.setCurrentItem(1);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_pill_edit);
      Bundle bundle = this.getIntent().getExtras();
      // When the intent carries extras, savedInstanceState is not read, so key.step and key.pill
      // come from the intent even after recreation.
      if (bundle == null) {
         bundle = savedInstanceState;
      }

      if (bundle != null) {
         // Missing keys fall back to request code 10010 and page 0.
         this.requestCode = bundle.getInt("key.code", 10010);
         this.step = bundle.getInt("key.step", 0);
         Serializable serializable;
         // API 33 added the typed getSerializable; older releases use the untyped call and drop
         // anything that is not a Pill.
         if (Build.VERSION.SDK_INT >= 33) {
            serializable = bundle.getSerializable("key.pill", Pill.class);
         } else {
            serializable = bundle.getSerializable("key.pill");
            serializable = (Serializable) (!(serializable instanceof Pill) ? null : serializable);
         }

         if (!(serializable instanceof Pill)) {
            serializable = null;
         }

         Pill restored = (Pill) serializable;
         // A missing or wrong-typed pill becomes new Pill(0), so the pill field is never null
         // after this block.
         if (restored == null) {
            restored = new Pill(0);
         }

         this.pill = restored;
      }

      // Registered with this activity as lifecycle owner, so the callback is active only while the
      // activity is started.
      this.getOnBackPressedDispatcher().addCallback(this, this.backCallback);
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      Lifecycle lifecycle = this.getLifecycle();
      this.viewPagerAdapter = new PillPagerAdapter(fragmentManager, lifecycle);
      View view = this.findViewById(R.id.pill_viewpager);
      ViewPager2 pager = this.viewPager = (ViewPager2) view;
      // With two pages and a limit of 2, both fragments stay alive when switching pages.
      pager.setOffscreenPageLimit(2);
      this.viewPager.setAdapter(this.viewPagerAdapter);
      this.viewPager.setCurrentItem(this.step);
      this.viewPager.setUserInputEnabled(false);
      ((PillEditViewModel) this.viewModel.getValue()).setPill(this.pill);
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      // Stores the current page rather than step, so a recreation that reads saved state reopens
      // the page the user was on.
      outState.putInt("key.code", this.requestCode);
      outState.putInt("key.step", this.viewPager.getCurrentItem());
      // Saves the activity's pill field, not the view model's pillData.
      outState.putSerializable("key.pill", this.pill);
      super.onSaveInstanceState(outState);
   }
}
