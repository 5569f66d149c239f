/*
 * Static helpers shared across the app's screens. They cover input checks and text filters,
 * keyboard, toast, dialer and screen navigation, resource and asset lookup, and a date-expression
 * parser that feeds date-picker bundles. The aadhaar flow starts at checkAadhaarAndLaunch, which
 * reads the property list held by CopManager, fetching it first when empty, and shows a chooser
 * dialog when there are several entries. handleAadhaarProperty then either downloads the external
 * package or passes through isAadhaarAppUpToDate to launchAadhaarApp, which starts it for a result
 * with extras from buildAadhaarBundle. loadMessageMaster loads message texts from the local
 * database into CopManager, and syncQueries holds SQL that brings local config tables in line with
 * their version tables.
 */
package dalteza;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import dataon.decimal.Api.APIV2;
import dataon.decimal.Model.Manager.CopManager;
import dataon.decimal.Model.Pojo.AadhaarProperty;
import dataon.decimal.Model.Pojo.MessageBean;
import dataon.decimal.Utility.Logger;
import dataon.decimal.dataBase.DbMiddleware;
import dataon.decimal.jsfconnectorapp.connector_prod.R;
import dataon.decimal.view.activity.DashboardActivity;
import dataon.decimal.view.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class AppUtils2 {
    /**
     * Three SQL statements kept in order, delete first. The first removes component rows that no
     * longer appear in tb_component_version_cfg, matching on type and ID joined into one string.
     * The second and third insert or replace a row with version 0 and status 'N' for every list
     * master or component that is newer in the version table (versions compared as DOUBLE) or
     * missing locally. The left join's WHERE drops rows with no local match because their version
     * is NULL, so the UNION branch adds those missing ones with an empty object.
     */
    public static ArrayList<String> syncQueries = new ArrayList<>(Arrays.asList(
            "delete from tb_component_cfg where component_type||component_ID not in" +
                    " (select component_type||component_ID from tb_component_version_cfg);"
            ,
            "insert or replace into " +
                    " tb_lov_mst (MASTER_TYPE,VERSION,REC_SYNC_STATUS,DATA_OBJECT)" +
                    " select rv.MASTER_TYPE,0,'N',DATA_OBJECT from tb_lov_version_mst rv " +
                    " left join  " +
                    " tb_lov_mst  rc on rv.MASTER_TYPE=rc.MASTER_TYPE" +
                    " where  CAST(rv.VERSION AS DOUBLE) >CAST(rc.VERSION AS DOUBLE) " +
                    " union " +
                    "select rv.MASTER_TYPE,0,'N','' as DATA_OBJECT from tb_lov_version_mst rv " +
                    " where not exists (select 1 from   tb_lov_mst   rc where rv.MASTER_TYPE=rc.MASTER_TYPE  )"

            ,
            "insert or replace into tb_component_cfg  (COMPONENT_TYPE,COMPONENT_ID,CURRENT_VERSION, REC_SYNC_STATUS, CURRENT_OBJECT)" +
                    " select rv.COMPONENT_TYPE, rv.COMPONENT_ID,  0, 'N', CURRENT_OBJECT from" +
                    " tb_component_version_cfg rv" +
                    " left join  tb_component_cfg rc" +
                    " on rv.COMPONENT_TYPE=rc.COMPONENT_TYPE and rv.COMPONENT_ID = rc.COMPONENT_ID" +
                    " where  CAST(rv.CURRENT_VERSION AS DOUBLE) > CAST(rc.CURRENT_VERSION AS DOUBLE)" +
                    " union " +
                    "select rv.COMPONENT_TYPE, rv.COMPONENT_ID, 0,'N','' as CURRENT_OBJECT from" +
                    " tb_component_version_cfg rv" +
                    " where not exists (select 1 from  tb_component_cfg  rc " +
                    "where rv.COMPONENT_TYPE=rc.COMPONENT_TYPE and rv.COMPONENT_ID = rc.COMPONENT_ID)"
    ));

    /**
     * The context must be an Activity; any other context throws ClassCastException, which the
     * catch logs. The keyboard is only hidden when a view has focus and is attached to a window,
     * because hideSoftInputFromWindow needs that window token.
     */
    public static void hideKeyboard(Context context) {
        try {
            Activity activity = (Activity) context;
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null && activity.getCurrentFocus()
                    .getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Treats null, whitespace-only text and the word "null" in any letter case as blank. For
     * example, "  ", "NULL" and "Null" are all blank, while "0" is not.
     */
    public static boolean isBlankValue(CharSequence value) {
        return (value == null || value.toString().trim().length() == 0 || value == "null" || value.toString().isEmpty() ||
                value.toString().equals(" ") || value.toString().equalsIgnoreCase("null"));
    }

    /**
     * Same blank test as isBlankValue, but also counts the text "[]" or "{}" (surrounding spaces
     * ignored) as empty, so an empty JSON array or object read from storage reads as no value.
     */
    public static boolean isNullOrEmptyValue(CharSequence value) {
        return (value == null || value.toString().trim().length() == 0 || value == "null" || value.toString().equalsIgnoreCase("null") ||
                value.toString().trim().equals("[]") || value.toString().trim().equals("{}"));
    }

    /**
     * Accepts an optional leading 0 or +91, then a digit from 6 to 9, then nine more digits.
     * "+919876543210" and "09876543210" match; "5876543210" does not. A null value throws
     * NullPointerException from matcher.
     */
    public static boolean isValidMobileNumber(String value) {
        Pattern patternMob = Pattern
                .compile("^([0]|\\+91)?[6789]\\d{9}$");
        if (patternMob.matcher(value).matches())
            return true;
        else
            return false;
    }

    public static boolean isValidEmail(String value) {
        Pattern patternEmail = Pattern.compile(
                "^([\\w\\.\\-]+)@([\\w\\-]+)((\\.(\\w){2,3})+)$");

        if (patternEmail.matcher(value).matches())
            return true;
        else
            return false;
    }

    public static String getDayOfMonthPart() {
        // Days 1 to 10 give BEGINNING, 11 to 19 give MID, and any other value, 20 onward, gives
        // END.
        int day = DateUtils.getDayOfMonth();
        if ((1 <= day && day <= 10)) return "BEGINNING";
        if ((11 <= day && day <= 19)) return "MID";
        return "END";
    }

    public static String getDayType() {
        int day = DateUtils.getDayOfWeek();
        // Compared against Calendar constants, where SUNDAY is 1 and SATURDAY is 7, so only MONDAY
        // (2) through FRIDAY (6) count as WEEKDAY.
        if (Calendar.MONDAY <= day && day <= Calendar.FRIDAY) return "WEEKDAY";
        return "WEEKEND";
    }

    public static String getTimeOfDay() {
        // Hours 6 to 11 give MORNING, 12 to 15 AFTERNOON and 16 to 19 EVENING; 20 to 23 and 0 to 5
        // fall through to NIGHT.
        int hour = DateUtils.getCurrentHour();
        if (6 <= hour && hour < 12) return "MORNING";
        if (12 <= hour && hour < 16) return "AFTERNOON";
        if (16 <= hour && hour < 20) return "EVENING";
        return "NIGHT";
    }

    public static String getAssetFileUrl(String fileName) {
        // Builds the WebView-style URL that the platform maps to files in the APK's assets folder.
        return "file:///android_asset/" + fileName;
    }

    public static void startFadeAnimation(TextView textView) {
        // Alpha goes from invisible to fully visible over one second, then plays back in reverse
        // forever, so the text keeps pulsing until its animation is cleared.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        textView.startAnimation(anim);
    }


    /**
     * Appends each char's hex code with no padding or separator, so "AB" gives "4142" and "A\n"
     * gives "41a". A null value throws inside the try, leaving buf null, so the method returns
     * null.
     */
    public static String toHexString(String value) {

        StringBuilder buf = null;
        try {
            char[] chars = value.toCharArray();
            buf = new StringBuilder();
            for (char c : chars) {
                buf.append(Integer.toHexString((int) c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf != null ? buf.toString() : null;
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void openDashboard(final Activity context, boolean isRestartApp, boolean isFromRelogin) {
        // CLEAR_TOP reuses an existing dashboard in the back stack. finishAffinity then closes
        // this activity and the ones below it that share its affinity, so Back does not return to
        // the calling screen.
        Intent intent = new Intent(context, DashboardActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isFromRelogin", isFromRelogin);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        context.finishAffinity();
    }

    public static boolean isPackageInstalled(String packageName, Context context) {

        // getPackageInfo throws NameNotFoundException when the package is absent; the method turns
        // that into false and anything that returns normally into true.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    // Reschedules background work, using the job scheduler where the platform has it
    public static void scheduleJobs(Context context) {
        // Stop runs before start so each call restarts auto-sync in the mode picked for this
        // platform level.
        SyncRunner scheduler = new SyncRunner(context);
        SchedulerType mode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mode = SchedulerType.JOBSCHEDULER;
        else
            mode = SchedulerType.ALARMMANAGER;
        scheduler.stopAutoSync(mode);
        scheduler.startAutoSync(mode);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check turns
        // into false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void dialPhoneNumber(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The number is expected without a country code, because +91 is always put in front.
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        intent.setData(Uri.parse("tel:" + "+91" + phoneNumber));
        context.startActivity(intent);
    }

    public static void sendSms(Context context, String phoneNumber) {
        // The smsto: URI with ACTION_SENDTO limits the choice to messaging apps, and the empty
        // sms_body opens the compose screen with no text.
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", "");
        context.startActivity(intent);
    }

    public static void downloadAadhaarApk(final String url, final Activity activity, final View rootView) {
        // The progress dialog is shown on the calling thread, before the worker thread starts, and
        // is hidden from the worker once the file is written.
        AppUtils.showProgress("Please wait while downloading Orbis aadhaar APK", activity);
        final String fileName = "aadhaarApk.apk";

        new Thread(() -> {
            try {
                HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();

                FileOutputStream output;
                int mode;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    mode = Context.MODE_WORLD_READABLE;
                else
                    mode = Context.MODE_PRIVATE;

                File file = new File(activity.getFilesDir(), fileName);

                // Any earlier download is removed first so the new bytes are not mixed with an old
                // file of the same name.
                if (file.exists())
                    file.delete();

                output = activity.openFileOutput(fileName, mode);

                InputStream input = connection.getInputStream();
                byte[] buffer = new byte[1024];

                int length;

                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((length = input.read(buffer)) > 0)
                    output.write(buffer, 0, length);

                output.close();
                input.close();
                AppUtils.hideProgress();
                // Installation starts straight from the worker thread once both streams are
                // closed, so it only runs after a complete download.
                installAadhaarApk(activity);
            } catch (Exception e) {
                e.printStackTrace();
                // The snackbar touches views, so it is posted to the UI thread rather than shown
                // from the worker.
                activity.runOnUiThread(() -> NotifyUtils.showSnackbar(activity, rootView, "Downloading failed"));
            }
        }).start();
    }

    public static void installAadhaarApk(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String providerName = "dataon.decimal.jsfconnectorapp.connector_prod.myfileprovider";
            File apkFile = new File(activity.getFilesDir(), "aadhaarApk.apk");
            Uri contentUri = FileProvider.getUriForFile(activity, providerName, apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.grantUriPermission("com.google.android.packageinstaller", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before N a plain file URI works, relying on the world-readable mode set in
            // downloadAadhaarApk.
            Uri apkUri = Uri.fromFile(new File(activity.getFilesDir(), "aadhaarApk.apk"));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }
        // NEW_TASK is needed because the installer is started as a separate task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void loadMessageMaster(Context context) {
        String messageBean = null;

        try {
            // A null result makes toString throw; the catch logs it and messageBean stays null,
            // which falls through to the list-table lookup below.
            messageBean = DbMiddleware.getComponentConfigByType("MSGMASTER", context).toString();
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {

            // When the component config has no usable value (null, blank, "[]" or "{}"), the same
            // master is read from the DATA_OBJECT column of tb_lov_mst, keyed by MASTER_TYPE.
            if (AppUtils2.isNullOrEmptyValue(messageBean)) {
                String getFrequentLovData = LovRegistry.getInstance(context)
                        .findValue("tb_lov_mst", "DATA_OBJECT", "MASTER_TYPE", "MSGMASTER");
                messageBean = getFrequentLovData;
            }
            if (messageBean != null) {

                java.lang.reflect.Type type_msg = new TypeToken<Map<String, MessageBean>>() {
                }.getType();
                // The JSON is expected to be an object whose keys map to MessageBean objects; a
                // parse failure is caught and logged, leaving the stored map unchanged.
                Map<String, MessageBean> messagebean = new GsonBuilder().create().fromJson(messageBean, type_msg);
                if (!AppUtils2.isBlankValue(messageBean))
                    CopManager.INSTANCE.setMessageBean(messagebean);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void resetNetworkActions() {
        // Replaces the stored list with a new empty one instead of clearing the old list.
        CopManager.setNetworkActions(new ArrayList<>());
    }

    public static void setUppercaseFilter(EditText edittext) {
        // setFilters replaces any filters already on the field, including a length limit.
        edittext.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                       int dend) {
                try {
                    // Only the first char of the incoming text is kept: a letter or digit comes
                    // back upper-cased and anything else is dropped, so pasting "ab" enters just
                    // "A". On a deletion the source is empty, charAt throws, and returning null
                    // accepts the edit, which is how backspace keeps working.
                    Character c = Character.valueOf(source.charAt(0));
                    if (Character.isLetter(c) || Character.isDigit(c))
                        return Character.toString(c).toUpperCase();
                    return "";
                } catch (Exception e) {
                    Logger.logDebug("\"Exception: \"", e.getMessage());
                    return null;
                }
            }
        }});
    }

    /**
     * Returning null from an InputFilter accepts the change as typed; returning a value replaces
     * it.
     */
    public static InputFilter alphanumericFilter = (source, start, end, dest, dstart, dend) -> {
        StringBuilder sourceBuilder = new StringBuilder(end - start);
        boolean keepOriginal = true;
        for (int i = start; i < end; i++) {
            int type = Character.getType(source.charAt(i));
            // A surrogate char (half of an emoji or other char beyond the basic range) or an
            // "other symbol" rejects the whole insertion by returning an empty string.
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                return "";
            }
            char c = source.charAt(i);
            // Other disallowed chars are dropped one by one, so typing or pasting "a-b" becomes
            // "ab".
            if (isAlphanumericOrSpace(c)) {
                sourceBuilder.append(c);
            } else {
                keepOriginal = false;
            }
        }
        if (keepOriginal) {
            return null;
        } else {
            // When the source carries spans, such as composing text from the keyboard, they are
            // copied onto the filtered text so the input method's state is kept.
            if (source instanceof Spanned) {
                SpannableString sp = new SpannableString(sourceBuilder);
                TextUtils.copySpansFrom((Spanned) source, start, sourceBuilder.length(), null, sp, 0);
                return sp;
            } else {
                return sourceBuilder;
            }
        }
    };

    public static boolean isAlphanumericOrSpace(char c) {
        // isSpaceChar counts Unicode space separators, so a non-breaking space passes as well as
        // an ordinary space.
        return Character.isLetterOrDigit(c) || Character.isSpaceChar(c);
    }

    public static boolean isAadhaarAppUpToDate(final Activity activity, final View rootView, AadhaarProperty aadhaarProperty) {
        // "NULL" marks that getPackageInfo failed, meaning the package is not installed.
        String versionName = "NULL";
        try {
            versionName = activity.getPackageManager().getPackageInfo("dataon.decimal.aadhaar", 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        // Not installed: the download starts and the method returns false, so the caller does not
        // launch.
        if (versionName.equals("NULL"))
            downloadAadhaarApk(aadhaarProperty.getAadhaarUrl(), activity, rootView);
        else {
            if (aadhaarProperty.getAadhaarVersion() != null) {
                // Versions are compared as strings, character by character, so "1.2" sorts before
                // "1.3". An older installed version triggers a fresh download and a false result.
                if (versionName.compareTo(aadhaarProperty.getAadhaarVersion()) < 0) {
                    NotifyUtils.showSnackbar(activity, rootView, "Downloading the Latest Middleware Apk");
                    downloadAadhaarApk(aadhaarProperty.getAadhaarUrl(), activity, rootView);
                } else
                    return true;
            } else {
                // With no required version configured, any installed version counts as current.
                return true;
            }
        }
        return false;
    }

    public static String generateRandomDigits(int length) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Each digit is drawn separately in the range 0 to 9; leading zeros are kept, and a
            // length of 0 or less returns an empty string.
            sb.append(new SecureRandom().nextInt(10));
        }
        return sb.toString();
    }

    public static int randomInRange(int start, int end, SecureRandom secureRandom) {
        if (start > end) {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }
        // The range is held as a long and scaled by a double in [0, 1). For start 1 and end 6,
        // range is 6, fraction is 0 to 5, and the result is 1 to 6, both ends included.
        long range = end - start + 1L;
        long fraction = (long) (range * secureRandom.nextDouble());
        return (int) (fraction + start);
    }

    public static int getDrawableResourceId(String name, Context context) {
        // A blank name falls back to the ic_image_not_found drawable. getIdentifier returns 0 when
        // the name matches no drawable, so callers still need to check for 0.
        if (!isBlankValue(name)) {
            return getResourceId(context, name, "drawable", context.getPackageName());
        } else {
            return getResourceId(context,
                    "ic_image_not_found",
                    "drawable", context.getPackageName());
        }
    }

    public static int getMonthNumber(Context context, String monthName) {
        // Returns 1 to 12 for the first matching entry, ignoring case, and 0 when nothing matches.
        // The months array must hold at least 12 entries, and a null monthName throws
        // NullPointerException.
        String[] months = context.getResources().getStringArray(R.array.months);
        int monthNumber = 0;

        loop:
        for (int i = 0; i < 12; i++) {
            if (monthName.equalsIgnoreCase(months[i])) {
                monthNumber = i + 1;
                break loop;
            }
        }
        return monthNumber;
    }

    public static Bundle buildDatePickerBundle(String min, String max, String defaultTime) {
        Bundle bundle = new Bundle();
        // min and max must not be null, since parseCalendarExpression calls startsWith on them. An
        // empty string parses to the current moment.
        Calendar dateMin = parseCalendarExpression(min, true);
        Calendar dateMax = parseCalendarExpression(max, true);

        // With no lower bound the picker starts at 00:00 today; with no upper bound, lines below
        // stretch it to 23:59 today.
        if (AppUtils2.isNullOrEmptyValue(min)) {
            dateMin.set(Calendar.HOUR_OF_DAY, 0);
            dateMin.set(Calendar.MINUTE, 0);
        }

        if (AppUtils2.isNullOrEmptyValue(max)) {
            dateMax.set(Calendar.HOUR_OF_DAY, 23);
            dateMax.set(Calendar.MINUTE, 59);
        }

        Calendar defaultTimeCal = null;

        if (defaultTime != null)
            defaultTimeCal = parseCalendarExpression(defaultTime, true);

        // Calendar.MONTH is zero-based, so January is stored as 0 in minMonth and maxMonth.
        // minDate and minTime carry the same millisecond value.
        bundle.putInt("minMonth", dateMin.get(Calendar.MONTH));
        bundle.putInt("minYear", dateMin.get(Calendar.YEAR));
        bundle.putInt("minDay", dateMin.get(Calendar.DAY_OF_MONTH));
        bundle.putLong("minDate", dateMin.getTimeInMillis());
        bundle.putLong("minTime", dateMin.getTimeInMillis());
        bundle.putInt("minHour", dateMin.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("minMinutes", dateMin.get(Calendar.MINUTE));

        bundle.putInt("maxMonth", dateMax.get(Calendar.MONTH));
        bundle.putInt("maxYear", dateMax.get(Calendar.YEAR));
        bundle.putInt("maxDay", dateMax.get(Calendar.DAY_OF_MONTH));
        bundle.putLong("maxDate", dateMax.getTimeInMillis());
        bundle.putInt("maxHour", dateMax.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("maxMinutes", dateMax.get(Calendar.MINUTE));

        // The default date is only sent when it lies strictly between min and max, and it is
        // written as day/month/year with a one-based month. For example, a default of 5 March
        // gives "5/3/2024" when the year is 2024.
        if (defaultTime != null && dateMin.getTime().getTime() < defaultTimeCal.getTime().getTime() && dateMax.getTime().getTime() > defaultTimeCal.getTime().getTime())
            bundle.putString("defaultTime", defaultTimeCal.get(Calendar.DAY_OF_MONTH) + "/"
                    + (defaultTimeCal.get(Calendar.MONTH) + 1) + "/" + defaultTimeCal.get(Calendar.YEAR));


        return bundle;
    }

    /**
     * Reads a relative date expression against the current time. An optional anchor token comes
     * first: CYF is the first day of the year, CMF/CML the first or last day of this month, CWL
     * six days ahead and CD0 midnight today. After it come signed terms such as +1M or -2D. Y, M,
     * W, D, Q, H and lowercase m stand for years, months, weeks, days, quarters (three months),
     * hours and minutes.
     */
    public static Calendar parseCalendarExpression(String param, boolean is12HourFormat) {
        String expression = param;
        Calendar calendar = Calendar.getInstance();

        // The first seven anchors must start the string, while the later ones are matched
        // anywhere. replace removes every copy of the token, not only the prefix.
        if (param.startsWith("CYF")) {
            expression = param.replace("CYF", "");
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
        } else if (param.startsWith("CYL")) {
            expression = param.replace("CYL", "");
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.MONTH, calendar.getActualMaximum(Calendar.MONTH));
        } else if (param.startsWith("CMF")) {
            expression = param.replace("CMF", "");
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        } else if (param.startsWith("CML")) {
            expression = param.replace("CML", "");
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (param.startsWith("CWF")) {
            expression = param.replace("CWF", "");
            calendar.add(Calendar.DAY_OF_WEEK, 0);
        } else if (param.startsWith("CWL")) {
            expression = param.replace("CWL", "");
            calendar.add(Calendar.DAY_OF_WEEK, 6);
        } else if (param.startsWith("CD0")) {
            expression = param.replace("CD0", "");
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        } else if (param.contains("CQF")) {
            expression = param.replace("CQF", "");
            calendar.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
        } else if (param.contains("CQL")) {
            expression = param.replace("CQL", "");
            calendar.set(Calendar.MONTH, 2);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (param.contains("CH0")) {
            expression = param.replace("CH0", "");
            if (is12HourFormat) {
                calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR_OF_DAY));
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            }
        } else if (param.contains("CM0")) {
            expression = param.replace("CM0", "");
            if (is12HourFormat) {
                calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR_OF_DAY));
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            }
        }

        // Terms and signs are pulled apart and then paired by position. For "+1M-2D", splitting on
        // + and - gives "", "1M" and "2D", and the blank is dropped. Replacing word chars with
        // spaces leaves "+  -", which yields "+" and "-". So 1M pairs with + and 2D with -.
        String[] secondValue = expression.split("(-)|(\\+)");
        String[] firstValue = expression.replaceAll("[^\\W]", " ").trim()
                .split(" ");
        ArrayList<String> finalValue = new ArrayList<>();
        ArrayList<String> finalValue2 = new ArrayList<>();
        for (String value : secondValue) {
            if (!isBlankValue(value))
                finalValue.add(value);
        }
        for (String value : firstValue) {
            if (!isBlankValue(value))
                finalValue2.add(value);
        }
        // Every term needs its own leading sign. An unsigned first term such as "1M" leaves fewer
        // signs than terms, and get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < finalValue.size(); i++) {
            String tempValue = finalValue.get(i);
            String tempSymbol = finalValue2.get(i);
            // The unit letter is found with contains in the order Y, M, W, D, Q, H, m. Uppercase M
            // means months and lowercase m means minutes, and a term with no known letter is
            // skipped.
            if (tempValue.contains("Y")) {
                String value = tempValue.replace("Y", "");
                if (tempSymbol.equalsIgnoreCase("-")) {
                    calendar.add(Calendar.YEAR, -Integer.parseInt(value));
                } else if (tempSymbol.equalsIgnoreCase("+")) {
                    calendar.add(Calendar.YEAR, Integer.parseInt(value));
                }
            } else if (tempValue.contains("M")) {
                String value = tempValue.replace("M", "");
                if (tempSymbol.equalsIgnoreCase("-")) {
                    calendar.add(Calendar.MONTH, -Integer.parseInt(value));
                } else if (tempSymbol.equalsIgnoreCase("+")) {
                    calendar.add(Calendar.MONTH, Integer.parseInt(value));
                }
            } else if (tempValue.contains("W")) {
                String value = tempValue.replace("W", "");
                if (tempSymbol.equalsIgnoreCase("-")) {
                    calendar.add(Calendar.WEEK_OF_MONTH, -Integer.parseInt(value));
                } else if (tempSymbol.equalsIgnoreCase("+")) {
                    calendar.add(Calendar.WEEK_OF_MONTH, Integer.parseInt(value));
                }

            } else if (tempValue.contains("D")) {
                String value = tempValue.replace("D", "");
                if (tempSymbol.equalsIgnoreCase("-")) {
                    calendar.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(value));
                } else if (tempSymbol.equalsIgnoreCase("+")) {
                    calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(value));
                }
            } else if (tempValue.contains("Q")) {
                String value = tempValue.replace("Q", "");
                if (tempSymbol.equalsIgnoreCase("-")) {
                    calendar.add(Calendar.MONTH, -(Integer.parseInt(value) * 3));
                } else if (tempSymbol.equalsIgnoreCase("+")) {
                    calendar.add(Calendar.MONTH, Integer.parseInt(value) * 3);
                }
            } else if (tempValue.contains("H")) {
                String value = tempValue.replace("H", "");
                // In 12-hour mode the shift is applied through Calendar.HOUR; either way add rolls
                // over into the date, so +5H at 22:00 lands at 03:00 the next day.
                if (is12HourFormat) {
                    if (tempSymbol.equalsIgnoreCase("-")) {
                        calendar.add(Calendar.HOUR, -Integer.parseInt(value));
                    } else if (tempSymbol.equalsIgnoreCase("+")) {
                        calendar.add(Calendar.HOUR, Integer.parseInt(value));
                    }
                } else {
                    if (tempSymbol.equalsIgnoreCase("-")) {
                        calendar.add(Calendar.HOUR_OF_DAY, -Integer.parseInt(value));
                    } else if (tempSymbol.equalsIgnoreCase("+")) {
                        calendar.add(Calendar.HOUR_OF_DAY, Integer.parseInt(value));
                    }
                }
            } else if (tempValue.contains("m")) {
                String value = tempValue.replace("m", "");
                if (tempSymbol.equalsIgnoreCase("-")) {
                    calendar.add(Calendar.MINUTE, -Integer.parseInt(value));
                } else if (tempSymbol.equalsIgnoreCase("+")) {
                    calendar.add(Calendar.MINUTE, Integer.parseInt(value));
                }
            }
        }

        Logger.logDebug("calendar: ", calendar + "");
        return calendar;
    }

    public static Bitmap loadAssetBitmap(String fileName, Context context) {
        AssetManager assets = context.getAssets();
        InputStream is = null;
        // If the asset cannot be opened, the error is printed and is stays null;
        // BitmapFactory.decodeStream then returns null, so callers must handle a null bitmap.
        try {
            is = assets.open(fileName);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);

        return bitmap;
    }

    public static int getResourceId(Context context, String name, String defType, String defPackage) throws Resources.NotFoundException {
        // getIdentifier itself returns 0 for an unknown name; only an exception from the lookup is
        // turned into Resources.NotFoundException, with the cause's message appended.
        try {
            Resources res = context.getResources();
            return res.getIdentifier(name, defType, defPackage);
        } catch (Exception e) {
            throw new Resources.NotFoundException("Error getting Resource ID." + e.getMessage());
        }
    }

    public static void deleteFile(Context context, File file) throws IOException, SecurityException {

        // From Android O, Files.delete throws an IOException such as NoSuchFileException when the
        // file is missing. On older levels a missing file is skipped silently and a failed delete
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Files.delete(file.toPath());
        } else {
            if (file.exists())
                file.delete();
        }
    }

    public static void openSplashScreen(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK lets this start from a non-activity context, and CLEAR_TASK empties the task so
        // the splash screen becomes its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static Bundle buildAadhaarBundle(String wadhVersion, String wadhType, AadhaarProperty aadhaarProperty) {
        // A null property returns an empty bundle. A blank wadhVersion falls back to the
        // property's own value, and both FORMAT and PIDVER are filled from getFormat.
        Bundle bundle = new Bundle();
        if (aadhaarProperty != null) {
            String _wadhVersion = isNullOrEmptyValue(wadhVersion) ? aadhaarProperty.getWadhVersion() : wadhVersion;
            bundle.putString("AADHAR_ENVIRONMENT", aadhaarProperty.getAadhaarEnvoriment());
            bundle.putString("AADHAR_URL", aadhaarProperty.getAadhaarUrl());
            bundle.putString("DEVICE_TYPE", aadhaarProperty.getDeviceType());
            bundle.putString("STR_VERSION", aadhaarProperty.getStrVersion());
            bundle.putString("WADH_TYPE", wadhType);
            bundle.putString("WADH_VERSION", _wadhVersion);
            bundle.putString("RD_PACKAGE", aadhaarProperty.getRdPackage());
            bundle.putString("F_TYPE", aadhaarProperty.getFType());
            bundle.putString("F_COUNT", aadhaarProperty.getFCount());
            bundle.putString("FORMAT", aadhaarProperty.getFormat());
            bundle.putString("PIDVER", aadhaarProperty.getFormat());
            bundle.putString("POSH", aadhaarProperty.getPosh());
            bundle.putString("TIMEOUT", aadhaarProperty.getTimeout());
        }
        return bundle;
    }

    /**
     * This method return the obtained timestamp id (10 digit)
     *
     * @return long value
     */
    public static long generateTimestampId() {
        long recordID = 0;
        // Keeps the last ten decimal digits of the current millis, adds one, then reduces modulo
        // 10^10 again, so the result is from 0 to 9999999999. A remainder of 123 gives 124, so the
        // id can have fewer than ten digits.
        recordID = (System.currentTimeMillis() % 10000000000L + 1L) % 10000000000L;
        return recordID;
    }

    public static void startActivityWithTransition(Context context, Class activity, Activity finishable, boolean isBackPressed) {
        // After the new screen is started, back navigation uses the left-slide animations and
        // forward navigation the right-slide ones, and then the finishable activity is closed.
        context.startActivity(new Intent(context, activity));
        if (isBackPressed)
            finishable.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        else
            finishable.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        finishable.finish();
    }

    /**
     * This method build the sync query for sync status
     *
     * @param timeStampId timestamp id
     * @param type        object type
     * @return query as string
     */
    public static String buildSyncStatusQuery(String timeStampId, String type) {
        // String.valueOf turns a null argument into the text "null", so the query still builds and
        // then matches rows whose value is that text.
        StringBuilder query = new StringBuilder();
        // escape single quotes so the values stay inside the SQL literals
        String safeType = String.valueOf(type).replace("'", "''");
        String safeId = String.valueOf(timeStampId).replace("'", "''");

        // The UNION merges statuses from the business-data and image-data tables for the same
        // object type and key, and drops duplicates, so each distinct REC_SYNC_STATUS appears
        // once.
        query.append("select REC_SYNC_STATUS from " +
                " (select REC_SYNC_STATUS FROM tb_bussiness_data_obj where " +
                "object_type='" + safeType + "'and object_pri_key_1='" + safeId + "'");

        query.append(" union select REC_SYNC_STATUS from tb_image_data_obj where " +
                "object_type='" + safeType + "' and object_pri_key_1='" + safeId + "') as temp");
        return query.toString();
    }

    public static void showAadhaarInfoDialog(Activity context, List<AadhaarProperty> properties, AadhaarInfoFragment.AadhaarPropertyListener listener) {
        // The context must be a HostActivity, because its support fragment manager hosts the
        // dialog; any other activity throws ClassCastException.
        HostActivity activity = (HostActivity) context;
        AadhaarInfoFragment dialog = AadhaarInfoFragment.Companion.newInstance(listener, properties);
        dialog.show(activity.getSupportFragmentManager(), "aadhaar_info");
    }

    public static void checkAadhaarAndLaunch(final Activity activity, final int requestCode,
                                             final View rootView, final String titleText, final String devIndetifyer) {
        // The dialog calls this listener with the chosen entry, which then follows the same path
        // as the single-entry case.
        AadhaarInfoFragment.AadhaarPropertyListener listener = selectedProperty -> handleAadhaarProperty(activity, requestCode, rootView,
                titleText, devIndetifyer, selectedProperty);

        // An empty list is fetched from the server first; on success the method calls itself again
        // to pick a branch with the new list. On failure the progress dialog is hidden and the
        // server message is shown.
        if (CopManager.getAadhaarPropertyList() == null || CopManager.getAadhaarPropertyList().isEmpty() || CopManager.getAadhaarPropertyList().size() == 0) {

            APIV2.fetchAadhaarProperty(activity, () -> {
                checkAadhaarAndLaunch(activity, requestCode, rootView, titleText, devIndetifyer);
                return null;
            }, message -> {
                AppUtils.hideProgress();
                NotifyUtils.showSnackbar(activity, rootView, message);
                return null;
            });

        } else if (CopManager.getAadhaarPropertyList() != null && CopManager.getAadhaarPropertyList().size() > 1) {
            showAadhaarInfoDialog(activity, CopManager.getAadhaarPropertyList(), listener);
        } else {
            // Exactly one entry skips the chooser and is used directly.
            AadhaarProperty aadhaarProperty = CopManager.getAadhaarPropertyList().get(0);
            handleAadhaarProperty(activity, requestCode, rootView, titleText, devIndetifyer, aadhaarProperty);
        }

    }

    public static void handleAadhaarProperty(final Activity activity, final int requestCode,
                                             final View rootView, final String titleText, final String devIndetifyer, AadhaarProperty aadhaarProperty) {

        // The external app is identified by its package name, which launchAadhaarApp also uses for
        // an explicit launch.
        boolean isApkAvailable = isPackageInstalled("dataon.decimal.aadhaar", activity);
        // A property with a blank device type counts as unusable and ends in the error snackbar.
        // Only an installed app with a usable property is launched; a missing app with a usable
        // property is downloaded instead.
        if (isApkAvailable
                && aadhaarProperty != null
                && !isNullOrEmptyValue(aadhaarProperty.getDeviceType())) {
            launchAadhaarApp(activity, requestCode, rootView, titleText, devIndetifyer, aadhaarProperty);
        } else if (aadhaarProperty != null
                && !isNullOrEmptyValue(aadhaarProperty.getDeviceType())) {
            if (!isApkAvailable) {
                downloadAadhaarApk(aadhaarProperty.getAadhaarUrl(), activity, rootView);
            }
        } else {
            NotifyUtils.showSnackbar(activity, rootView,
                    "Error While getting aadhaar properties");
        }
    }


    public static void launchAadhaarApp(Activity activity, int requestCode, View rootView,
                                        String titleText, String devIndetifyer, AadhaarProperty aadhaarProperty) {
        // When isAadhaarAppUpToDate returns false it has already started a download, so nothing is
        // launched here.
        if (isAadhaarAppUpToDate(activity, rootView, aadhaarProperty)) {
            AppUtils.hideProgress();
            Intent i = new Intent(Intent.ACTION_MAIN);
            // titleText is passed as the WADH version and devIndetifyer as the WADH type,
            // following buildAadhaarBundle's parameter order.
            Bundle bundle = buildAadhaarBundle(titleText, devIndetifyer, aadhaarProperty);
            i.putExtras(bundle);
            i.setClassName("dataon.decimal.aadhaar", "dataon.decimal.aadhaar.MainActivity");
            // The external activity is named explicitly, and its result comes back to the caller's
            // onActivityResult under requestCode.
            activity.startActivityForResult(i, requestCode);
        }
    }
}
