/*
 * Wraps each subclass screen in a shared shell: onCreate uses withDrawer to pick a drawer layout
 * or a plain one, inflates the subclass's getLayoutId into the content container and applies the
 * background. In drawer mode, initViews also sets up the toolbar, the drawer toggle and a
 * nav-header profile image. That image's path lives in SessionPrefs; it is decoded on a worker
 * thread and replaced through onActivityResult by a photo from CameraActivity. A connectivity
 * receiver is created in onCreate, registered in onResume and unregistered in onPause, and
 * handleNavigation later either hands the drawer to a controller or locks it.
 */
package dalteza;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import dataon.decimal.CopApplication;
import dataon.decimal.Model.Pojo.Device_Info_Details;
import dataon.decimal.R;
import dataon.decimal.Utility.Logger;

import decimal.com.cameradataon.view.CameraActivity;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseDrawerActivity extends BaseFormActivity implements ConnectivityReceiver.ConnectivityListener {
    public static final String TAG = "BaseActivity";
    /**
     * The drawer and toolbar fields are assigned only in initViews, so in no-drawer mode they stay
     * null and setToolbarTitle and lockDrawer need drawer mode.
     */
    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    public TextView toolbarTitle;
    public LinearLayout mainLayout;
    public NavigationView navigationView;
    public ConnectivityReceiver connectivityReceiver;
    public CircleImageView profileImage;
    public ImageView hamburgerIcon;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Static, so all these activities share one value. It is both the request code handed to
     * CameraActivity and the code onActivityResult matches, and this class never assigns it, so
     * here it keeps the default 0.
     */
    public static int cameraRequestCode;
    /**
     * Read once in onCreate, so a subclass must change it before this onCreate runs.
     */
    public boolean withDrawer = true;

    /**
     * Only fileName varies between calls; every other camera setting is fixed.
     */
    public final CameraConfiguration buildCameraConfig(String fileName) {
        return new CameraConfiguration(
                0,
                1,
                "FRONT",
                "480*640",
                fileName,
                false,
                "",
                false,
                true,
                true,
                false,
                null);
    }

    public abstract int getLayoutId();

    /*-------------------------Inflating The Given Layout Into The Content Container------------------------*/
    public void inflateIntoContainer(int layoutId) {
        // A null root drops the inflated layout's own root params, which is why addView supplies
        // MATCH_PARENT for both sides. Both base layouts need llSecondLayout, or contentContainer
        // is null.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, null);
        LinearLayout contentContainer = findViewById(R.id.llSecondLayout);
        contentContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /*---------------------------------------Setting The Toolbar Title-------------------------------------*/
    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    /*----------------------------------------Loading Profile Pic---------------------------------------*/
    public final void loadProfileImage(String filePath) {
        // Decoding runs off the UI thread, and the bitmap is posted back with runOnUiThread
        // because views may only be touched there. Any failure is only logged, and the old image
        // stays.
        new Thread(() -> {
            try {
                final Bitmap bitmap = BitmapUtils.loadBitmap(filePath, profileImage.getWidth(), profileImage.getHeight());
                runOnUiThread(() -> {
                    if (profileImage != null) {
                        profileImage.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                Logger.logDebug(TAG, e.getMessage());
            }
        }).start();
    }

    /*--------------------------Getting The Result Of The Change/Click Of The Profile Image-----------------------*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, a different request code or a missing intent leaves the stored
        // image untouched.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK && data != null) {
            ArrayList<PicDetail> imagePathList = (ArrayList<PicDetail>) data.getSerializableExtra(CameraActivity.getDataName());
            if (imagePathList.size() > 0) {
                try {
                    // The previous path is read before it is overwritten, so that file can be
                    // removed once the new one is saved.
                    String oldFile = SessionPrefs.getString2(BaseDrawerActivity.this, "profile_image_file_path", "");

                    SessionPrefs.instance.saveString(BaseDrawerActivity.this, "profile_image_file_path", imagePathList.get(0).getPath());
                    Logger.logWarning("baseActivity", imagePathList.get(0).toString());

                    loadProfileImage(imagePathList.get(0).getPath());
                    // If the capture comes back at the same path as before, deleting it would
                    // remove the new photo.
                    if (!oldFile.equals(imagePathList.get(0).getPath())) {
                        new File(oldFile).delete();
                    }

                } catch (Exception e) {
                    Logger.logDebug(TAG, e.getMessage());
                }
            }
        }
    }

    /*-----------------------Setting Up The Drawer And Structuring The MainContent-----------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (withDrawer) {
            setContentView(dataon.decimal.jsfconnectorapp.connector_prod.R.layout.activity_base);
            // initViews already inflates the content and applies the background, so only the
            // no-drawer branch does those steps here.
            initViews();

            hamburgerIcon.setOnClickListener(view -> {
                // The keyboard is hidden first so it doesn't stay over the opened drawer.
                AppUtils2.hideKeyboard(BaseDrawerActivity.this);
                drawerLayout.openDrawer(GravityCompat.START);
            });
        } else {
            setContentView(dataon.decimal.jsfconnectorapp.connector_prod.R.layout.activity_base_no_drawer);
            mainLayout = findViewById(R.id.ll_main);

            inflateIntoContainer(getLayoutId());
            applyBackground();
        }

        // Only created here; registration waits for onResume.
        connectivityReceiver = new ConnectivityReceiver();
    }

    /*----------------------------------------On Pause--------------------------------------------*/
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume. Unregistering a receiver that isn't registered
        // throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
    }

    /*------------------------------------------On Resume--------------------------------------------*/
    @Override
    public void onResume() {
        super.onResume();
        CopApplication.getInstance().setConfig(this);
        // CONNECTIVITY_ACTION broadcasts are received only while the activity is resumed.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /*-------------------------------------------Apply Background--------------------------------------------*/
    public final void applyBackground() {
        // The content layout may not contain this view, in which case no background is set; the
        // BuildConfig flag chooses the image over the plain color.
        LinearLayout parentLinearLayout = findViewById(R.id.mFormsParentLayoutll);
        if (parentLinearLayout != null) {
            if (BuildConfig.showBackgroundImage) {
                parentLinearLayout.setBackground(ContextCompat.getDrawable(this, dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.background));
            } else {
                parentLinearLayout.setBackground(ContextCompat.getDrawable(this, dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.background_color));
            }
        }
    }

    /*--------------------------------------Initialising Views--------------------------------------*/
    public final void initViews() {
        mainLayout = findViewById(R.id.ll_main);
        toolbarTitle = findViewById(R.id.toolbar_title);
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navView = findViewById(R.id.nav_view);
        View navHeader = null;

        if (navView != null) {
            navHeader = navView.getHeaderView(0).findViewById(R.id.rl_nav_header);
        }

        if (navHeader != null) {
            if (BuildConfig.showNavBarImage) {
                navHeader.setBackground(ContextCompat.getDrawable(this, com.dalnelix.R.Drawable2.nav_bar));
            } else {
                navHeader.setBackground(ContextCompat.getDrawable(this, dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.nav_bar_color));
            }
        }
        hamburgerIcon = findViewById(R.id.ivHamburger);
        inflateIntoContainer(getLayoutId());
        applyBackground();

        toolbar = findViewById(dataon.decimal.jsfconnectorapp.connector_prod.R.id.toolbar_base);
        setSupportActionBar(toolbar);

        // The two zeros fill ActionBarDrawerToggle's open and close content-description resource
        // slots. Adding it as a listener lets the toggle icon follow the drawer's movement.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(drawerToggle);
        navigationView = findViewById(R.id.nav_view);

        // Relies on setSupportActionBar above; without it, getSupportActionBar can return null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utils.setSecureFlag(this);

        profileImage = navigationView.getHeaderView(0).findViewById(R.id.iv_image_profile);
        String imageFilePath = SessionPrefs.getString2(this, "profile_image_file_path", "");
        // A blank saved path means no photo has been taken yet, so the view keeps its layout
        // default.
        if (!AppUtils2.isBlankValue(imageFilePath)) {
            loadProfileImage(imageFilePath);
        }

        profileImage.setOnClickListener(v -> {
            // The photo file name comes from UserDisplayNameResolver, given the value stored under
            // the user-name key and the device IMEI.
            String fileName = new UserDisplayNameResolver(this).resolve(SessionPrefs.getString2(this, SessionPrefs.instance.getUserName(), ""), Device_Info_Details.getImei(this));
            CameraActivity.startActivity(BaseDrawerActivity.this, cameraRequestCode, buildCameraConfig(fileName), null, null, 0);
        });

    }

    /*-------------------------------------Locking Drawer--------------------------------------------*/
    public void lockDrawer() {
        // Locks the drawer closed and removes all three ways to open it: the toolbar navigation
        // icon, the toggle indicator and the custom hamburger.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        toolbar.setNavigationIcon(null);
        drawerToggle.setDrawerIndicatorEnabled(false);
        hamburgerIcon.setVisibility(View.GONE);
    }

    /*-------------------------------------Setting Navigation Drawer--------------------------------------------*/
    public void handleNavigation(FormViewPresenter formViewPresenter, Context mContext, String navActivity, String actModuleName, Boolean saveFormData, Boolean autoSearchFlag) {
        // A switch on a String throws NullPointerException when navActivity is null. DASHBOARD and
        // FORMS_ACTIVITY are handled the same way, and any other value locks the drawer.
        switch (navActivity) {
            case "DASHBOARD":
                if (AppUtils2.isBlankValue(actModuleName)) {
                    lockDrawer();
                } else {
                    // The controller is constructed and not kept; a blank module name locks the
                    // drawer instead.
                    new NavigationDrawerController(mContext, drawerLayout, navigationView, formViewPresenter, actModuleName, saveFormData, autoSearchFlag);
                }
                break;

            case "FORMS_ACTIVITY":
                if (AppUtils2.isBlankValue(actModuleName)) {
                    lockDrawer();
                } else {
                    new NavigationDrawerController(mContext, drawerLayout, navigationView, formViewPresenter, actModuleName, saveFormData, autoSearchFlag);
                }
                break;

            default:
                lockDrawer();
                break;
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        NetworkStatusHelper.updateStatus(this, isConnected);
    }
}
