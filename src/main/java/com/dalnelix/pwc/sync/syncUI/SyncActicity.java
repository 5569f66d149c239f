/*
 * Hosts the sync screens. It reads colour and background settings from the launching intent and
 * uses them to style the status bar, toolbar and root layout. It then shows a SyncHomeFragment
 * that carries the same settings. Fragments report back through onEvent, which swaps in a counts
 * or error fragment on the back stack, and back navigation pops those before closing the activity.
 * A static active flag is true between onCreate and onDestroy, and an observable sync counter
 * updates the progress bar on every set.
 */
package com.dalnelix.pwc.sync.syncUI;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalnelix.R;
import com.dalnelix.pwc.model.SyncTableBO;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

import dalteza.FragmentInteractionListener;
import dalteza.Logger2;
import dalteza.SyncCountsFragment;
import dalteza.SyncErrorFragment;
import dalteza.SyncHomeFragment;

import dalteza.HeaderKeys;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ObservableProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

public final class SyncActicity extends AppCompatActivity implements FragmentInteractionListener {

    /**
     * Property metadata for the delegated syncCounter. Index 0 is passed to the delegate on every
     * get and set, so the static block must fill it before the counter is used.
     */
    public static final KProperty[] delegatedProperties;
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Set true in onCreate and false in onDestroy; read through getActive or Companion.isActive.
     */
    public static boolean active;
    @NotNull
    public ProgressBar progressBar;
    @NotNull
    public LinearLayout llParent;
    @NotNull
    public Toolbar toolbar;
    @NotNull
    public TextView toolbarTitle;
    /**
     * Colour from the intent's firstKey extra, 0 when absent. It colours the status bar and
     * toolbar background and is passed on to the home fragment.
     */
    public int bgColor;
    // Shows the progress bar while the sync counter is positive
    @NotNull
    public final ReadWriteProperty syncCounterDelegate = new ObservableProperty(0) {

        @Override
        public void afterChange(@NotNull KProperty property, Object oldValue, Object newValue) {
            Intrinsics.checkParameterIsNotNull(property, "property");
            // A positive count makes the bar visible (0); zero or negative makes it invisible (4),
            // which keeps its layout space. For example, setting 2 and then 0 shows it and then
            // hides it. getProgressBar throws if bindViews has not run, so the counter must not be
            // set before onCreate binds the views.
            final int intValue = ((Number) newValue).intValue();
            ((Number) oldValue).intValue();
            SyncActicity.this.getProgressBar().setVisibility(intValue > 0 ? 0 : 4);
        }
    };
    /**
     * Integer from the intent's secondKey extra, 0 when absent, forwarded unchanged to the home
     * fragment.
     */
    public int extraValue;
    @NotNull
    public String useBgImage = "Y";

    public SyncActicity() {

    }

    public static final boolean getActive() {
        return active;
    }

    public final int getSyncCounter2() {
        return ((Number) this.syncCounterDelegate.getValue(this, delegatedProperties[0])).intValue();
    }

    /**
     * Reads the counter through the delegate; this is the getter named in the property reference
     * below.
     */
    public final int getSyncCounter() {
        return getSyncCounter2();
    }

    static {
        final KProperty[] kPropertyArr = new KProperty[1];
        // Describes syncCounter as a property of this class with an int getter, so the delegate
        // receives a KProperty for it.
        PropertyReference1Impl syncCounterProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SyncActicity.class), "syncCounter", "getSyncCounter()I");
        Reflection.property1(syncCounterProperty);
        kPropertyArr[0] = syncCounterProperty;
        delegatedProperties = kPropertyArr;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.Layout2.activity_sync_acticity);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull((Object) intent, "intent");
        // Extras must be read before styling and before the default fragment, since both use
        // bgColor, extraValue and useBgImage.
        readIntentExtras(intent);
        // Views are bound before applyToolbarStyle, which throws if the toolbar, title or root
        // layout is still unset.
        bindViews();
        applyToolbarStyle();
        active = true;
        showDefaultFragment();
    }

    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull((Object) fragmentManager, "fragmentManager");
        if (fragmentManager.getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }

    @NotNull
    public final ProgressBar getProgressBar() {
        ProgressBar progressBar2 = this.progressBar;
        if (progressBar2 != null) {
            return progressBar2;
        }
        Intrinsics.throwUninitializedPropertyAccessException("progressBar");
        throw null;
    }

    public final void readIntentExtras(Intent intent) {
        String stringExtra = intent.getStringExtra(HeaderKeys.ArgumentKeys.bgImageKey);
        // Throws if the launching intent lacks the bgImageKey string extra, so any intent that
        // starts this activity must include it.
        Intrinsics.checkExpressionValueIsNotNull((Object) stringExtra, "intent.getStringExtra(Constants.USE_BG_IMAGE)");
        this.useBgImage = stringExtra;
        this.bgColor = intent.getIntExtra(HeaderKeys.ArgumentKeys.firstKey, 0);
        this.extraValue = intent.getIntExtra(HeaderKeys.ArgumentKeys.secondKey, 0);
        // The status bar colour is only set on API 21+, where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(Integer.MIN_VALUE);
            Intrinsics.checkExpressionValueIsNotNull((Object) window, "window");
            window.setStatusBarColor(this.bgColor);
        }
    }

    public final void bindViews() {
        View findViewById = findViewById(R.Id.progressBar);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById, "findViewById(R.id.progressBar)");
        this.progressBar = (ProgressBar) findViewById;
        View findViewById2 = findViewById(R.Id.toolbar);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById2, "findViewById(R.id.toolbar)");
        this.toolbar = (Toolbar) findViewById2;
        View findViewById3 = findViewById(R.Id.toolbar_title);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById3, "findViewById(R.id.toolbar_title)");
        this.toolbarTitle = (TextView) findViewById3;
        View findViewById4 = findViewById(R.Id.ll_parent);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById4, "findViewById(R.id.ll_parent)");
        this.llParent = (LinearLayout) findViewById4;
    }

    public final void applyToolbarStyle() {
        Toolbar toolbar2 = this.toolbar;
        if (toolbar2 != null) {
            toolbar2.setBackgroundColor(this.bgColor);
            TextView textView = this.toolbarTitle;
            if (textView != null) {
                // -1 as an ARGB int is opaque white.
                textView.setTextColor(-1);
                // The match ignores case, so "y" also applies the background; any other value
                // leaves the layout as inflated.
                if (StringsKt.equals(this.useBgImage, "Y", true)) {
                    LinearLayout linearLayout = this.llParent;
                    if (linearLayout != null) {
                        linearLayout.setBackgroundResource(R.Drawable2.backgroundsync);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("ll_parent");
                        throw null;
                    }
                } else {
                    return;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("toolbar_title");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            throw null;
        }
    }

    public final void showDefaultFragment() {
        Fragment syncHomeFragment = new SyncHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(HeaderKeys.ArgumentKeys.secondKey, this.extraValue);
        bundle.putInt(HeaderKeys.ArgumentKeys.firstKey, this.bgColor);
        bundle.putString(HeaderKeys.ArgumentKeys.bgImageKey, this.useBgImage);
        syncHomeFragment.setArguments(bundle);
        // The home fragment is not added to the back stack, so pressing back while it is shown
        // finishes the activity.
        getFragmentManager().beginTransaction().replace(R.Id.main_layout, syncHomeFragment).commit();
    }

    @Override
    public void onEvent(int eventType, @NotNull Object data, int backgroundClr, int bgColor2) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        Fragment fragment;
        // Event 0 carries a HashMap for the counts fragment and event 1 a SyncTableBO for the
        // error fragment; any other type is ignored. If data does not match the expected type, the
        // cast throws ClassCastException.
        if (eventType != 0) {
            if (eventType != 1) {
                return;
            }
            fragment = SyncErrorFragment.Companion.newInstance((SyncTableBO) data, backgroundClr, bgColor2);
        } else {
            fragment = SyncCountsFragment.Companion.newInstance((HashMap) data, backgroundClr, bgColor2);
        }
        replaceFragment(fragment);
    }

    public final void replaceFragment(Fragment fragment) {
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        // Adding to the back stack lets onBackPressed pop back to the previous fragment.
        beginTransaction.replace(R.Id.main_layout, fragment).addToBackStack((String) null);
        beginTransaction.commit();
    }

    public final void showSnackbar(@NotNull String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        try {
            ProgressBar progressBar2 = this.progressBar;
            if (progressBar2 != null) {
                // The progress bar is the anchor view for a short snackbar (-1). If making it
                // throws, for example before the views are bound, the message goes to the log
                // instead.
                Snackbar.make((View) progressBar2, (CharSequence) message, -1).show();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
        } catch (Exception unused) {
            Logger2.log$default("snackbar", message, (Throwable) null, 4, (Object) null);
        }
    }

    /**
     * Goes through the delegate, so afterChange updates the progress bar's visibility on every
     * set.
     */
    public final void setSyncCounter(int i) {
        this.syncCounterDelegate.setValue(this, delegatedProperties[0], Integer.valueOf(i));
    }

    /**
     * Gives other classes access to the static active flag through Companion.isActive.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final boolean isActive() {
            return SyncActicity.getActive();
        }
    }
}
