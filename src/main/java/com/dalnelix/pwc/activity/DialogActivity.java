/*
 * Shows a small dialog-style screen with one message and up to two buttons, and hands every button
 * tap to a presenter. Callers start it through the static launcher, which puts a Bundle and an
 * integer presenter type into the Intent. onCreate then binds the views, wires the listeners and
 * builds the presenter for that type, passing the Bundle to it. The activity gives itself to the
 * presenter as both Context and DialogView, and showMessage, showButtons and close act on the
 * screen through that view. A static DialogCallback is shared by all instances and is set and read
 * through the launcher.
 */
package com.dalnelix.pwc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dalnelix.R;

import dalteza.DialogCallback;
import dalteza.DialogPresenterKillMultipleSession;
import dalteza.DialogView;
import dalteza.IdleTimePresenter;
import dalteza.KillSessionPresenter;
import dalteza.LogoutDevicePresenter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DialogActivity extends AppCompatActivity implements DialogView {

    /**
     * View fields stay null until bindViews runs in onCreate. Every read checks them and throws
     * Kotlin's uninitialized-property exception if they are still null.
     */
    public Button btnRight;
    public Button btnLeft;
    public TextView textMessage;
    public View btnDivider;

    /**
     * Assigned only in initPresenter, and only for presenter types 1, 2 and 3; otherwise it stays
     * null.
     */
    public KillSessionPresenter dialogPresenter;

    /**
     * Static accessor used by the click listeners; it throws instead of returning null when no
     * presenter was chosen.
     */
    public static final KillSessionPresenter getPresenter(DialogActivity activity) {
        KillSessionPresenter presenter = activity.dialogPresenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialogPresenter");
        }

        return presenter;
    }

    public static final class Launcher {
        public Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void setCallback(@Nullable DialogCallback callback) {
            DialogActivity.setCallback(callback);
        }

        /**
         * Stores the Bundle under "bundle" and the type under "presenter", the two keys
         * initPresenter reads back.
         */
        public final void start(@NotNull Context context, @NotNull Bundle bundle, int presenterType) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(bundle, "bundle");
            Intent intent = new Intent(context, DialogActivity.class);
            intent.putExtra("bundle", bundle);
            intent.putExtra("presenter", presenterType);
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which Android requires when the context
            // is not an Activity, such as an application context.
            intent.setFlags(268435456);
            context.startActivity(intent);
        }

        @Nullable
        public final DialogCallback getCallback() {
            return DialogActivity.getCallback();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.Layout2.dialog_view);
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        // bindViews must run first because setClickListeners reads the bound buttons.
        // setFinishOnTouchOutside(false) keeps a tap outside the dialog from closing it.
        this.bindViews();
        this.setFinishOnTouchOutside(false);
        this.setClickListeners();
        this.initPresenter();
    }

    @Override
    public void close() {
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The callback is static, so it outlives any one activity, and a new value replaces the old
     * one for every instance.
     */
    public static final void setCallback(@Nullable DialogCallback callback) {
        DialogActivity.callback = callback;
    }

    public static final DialogCallback getCallback() {
        return callback;
    }

    /**
     * Left empty so the back key does nothing; the dialog ends only through close(), which
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void showMessage(@NotNull String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        TextView messageView = this.textMessage;
        if (messageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTextMessage");
        }

        messageView.setText(msg);
    }

    @Override
    public void showButtons(@NotNull String txtLeft, @NotNull String txtRight) {
        // Sets both labels, then hides any button whose text is empty together with the shared
        // divider. For example, ("", "OK") leaves only the right button, and two empty texts hide
        // both.
        Intrinsics.checkParameterIsNotNull(txtLeft, "txtLeft");
        Intrinsics.checkParameterIsNotNull(txtRight, "txtRight");
        Button button = this.btnLeft;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnLeft");
        }

        button.setText(txtLeft);
        button = this.btnRight;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnRight");
        }

        button.setText(txtRight);
        boolean isLeftEmpty = false;
        if (txtLeft.length() == 0) {
            isLeftEmpty = true;
        }

        if (isLeftEmpty) {
            button = this.btnLeft;
            if (button == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btnLeft");
            }

            // 8 is View.GONE, so the hidden button also gives up its space in the layout.
            button.setVisibility(8);
            View divider = this.btnDivider;
            if (divider == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btnDivider");
            }

            divider.setVisibility(8);
        }

        boolean isRightEmpty = false;
        if (txtRight.length() == 0) {
            isRightEmpty = true;
        }

        if (isRightEmpty) {
            button = this.btnRight;
            if (button == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btnRight");
            }

            button.setVisibility(8);
            View divider = this.btnDivider;
            if (divider == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btnDivider");
            }

            divider.setVisibility(8);
        }

    }

    /**
     * Looks up each view by id, and the not-null check throws if the layout has no view with that
     * id. The message text goes into the view with id title.
     */
    public final void bindViews() {
        View view = this.findViewById(R.Id.btn_right);
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(R.id.btn_right)");
        this.btnRight = (Button)view;
        view = this.findViewById(R.Id.btn_left);
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(R.id.btn_left)");
        this.btnLeft = (Button)view;
        view = this.findViewById(R.Id.title);
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(R.id.title)");
        this.textMessage = (TextView)view;
        view = this.findViewById(R.Id.view_divider);
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(R.id.view_divider)");
        this.btnDivider = view;
    }

    public final void setClickListeners() {
        Button button = this.btnRight;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnRight");
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The presenter is fetched at click time, so the listener uses whatever
                // initPresenter stored after the listener was registered.
                DialogActivity.getPresenter(DialogActivity.this).onRightButtonClick();
            }
        });
        button = this.btnLeft;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnLeft");
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                DialogActivity.getPresenter(DialogActivity.this).onLeftButtonClick();
            }
        });
    }

    public final void initPresenter() {
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        Bundle extras = intent.getExtras();
        // Null when the Intent carries no extras or no Bundle under "bundle".
        Bundle bundle = extras != null ? extras.getBundle("bundle") : null;
        intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        extras = intent.getExtras();
        // getInt returns 0 for a missing key, so type is null only when there are no extras at
        // all. A type of 0 matches none of the branches.
        Integer type = extras != null ? Integer.valueOf(extras.getInt("presenter")) : null;
        // the presenter type picks which dialog is shown; other values leave it unset
        if (type != null && type == 1) {
            // The activity is passed twice, as the Context and as the DialogView.
            this.dialogPresenter = new IdleTimePresenter(this, this);
        } else if (type != null && type == 2) {
            this.dialogPresenter = new DialogPresenterKillMultipleSession(this, this);
        } else if (type != null && type == 3) {
            this.dialogPresenter = new LogoutDevicePresenter(this, this);
        }

        // setData goes through the same not-null check, so a caller that passes a Bundle must also
        // pass type 1, 2 or 3.
        if (bundle != null) {
            KillSessionPresenter presenter = this.dialogPresenter;
            if (presenter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dialogPresenter");
            }

            presenter.setData(bundle);
        }

    }

    /**
     * This is the same key that start and initPresenter use for the presenter type.
     */
    @NotNull
    public static final String KEY_PRESENTER = "presenter";

    @Nullable
    public static DialogCallback callback;

    /**
     * Single shared Launcher through which callers start the dialog and set its callback.
     */
    public static final DialogActivity.Launcher launcher = new DialogActivity.Launcher(null);
}
