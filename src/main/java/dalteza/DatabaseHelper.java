package dalteza;

import android.content.Context;

import dataon.decimal.Utility.Logger;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <b>DESCIPTION: Copies the DB file from assets to app internal storage</b>
 */
public class DatabaseHelper{
    public static final String DATABASE_NAME = "Cop_EA.sqlite";
    public static String USER_LOCATION_TABLE = "tb_user_loc_txn";
    public static String LOV_MST = "tb_lov_mst";
    public static String RELOAD_CFG = "tb_reload_cfg";
    public static String BUSINESS_TABLE = "tb_bussiness_data_obj";
    public static String DASHBOARD_TABLE = "tb_dashboard_data_obj";
    public static String UNSYNCED_COUNT_QUERY = "select sum (UNSYN_COUNT) as UNSYN_COUNT1 from (select COUNT(OBJECT_PRI_KEY_1) AS UNSYN_COUNT  from tb_bussiness_data_obj WHERE REC_SYNC_STATUS <> 'Y' union all select COUNT(OBJECT_PRI_KEY_1) AS UNSYN_COUNT  from tb_image_data_obj WHERE REC_SYNC_STATUS <> 'Y');";
    public File databaseFile;
    /**
     * Eager singleton. getInstance only refreshes the static appContext, so it must be called
     * before initDatabase, copyAssetToFile or exportDatabase.
     */
    public static final DatabaseHelper instance = new DatabaseHelper();
    public static Context appContext;

    public static DatabaseHelper getInstance(Context context) {
        // Keeps the application context rather than the caller's, so the static field does not
        // hold an Activity.
        appContext = context.getApplicationContext();
        return instance;
    }

    public void initDatabase() {

        databaseFile = appContext.getDatabasePath(DATABASE_NAME);

        // The copy runs only when the file is missing. An existing database is left untouched, and
        // the created flag is not set.
        if (!databaseFile.exists()) {
            SQLiteDatabase.deleteDatabase(databaseFile);
        } else {
            return;
        }

        // The flag is saved before the copy, so it stays true even if the copy fails; a failed copy
        // logs the error and deletes the partial file.
        SessionPrefs.instance.saveBoolean(appContext, SessionPrefs.instance.isDbCreated(), true);

        try {
            AppUtils2.deleteFile(appContext, databaseFile);
        } catch (IOException e) {
            Logger.logException(e);
        }
        copyAssetToFile(databaseFile);
    }

    /**
     * <b>DESCRIPTION: </b>
     * <ul>
     *   <li> Copies the bundled database from assets to the given file</li>
     * </ul>
     *
     * @param toFile: Output location
     */
    public final void copyAssetToFile(File toFile) {
        // Try-with-resources closes both streams even when a read or write throws. The explicit
        // close calls below repeat that, and repeated calls have no further effect.
        try (OutputStream output = new FileOutputStream(toFile);
             InputStream input = appContext.getAssets().open(DATABASE_NAME)) {
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, so the loop stops on any result that is not
            // positive.
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            input.close();
            output.flush();
            output.close();
        } catch (FileNotFoundException e) {
            Logger.logException(e);
            toFile.delete();
        } catch (IOException e) {
            Logger.logException(e);
            toFile.delete();
        }
    }

    /**
     * Copies the app database to the app's own folder on external storage under the same name and
     * returns that absolute path. An existing file there is overwritten.
     */
    public String exportDatabase() throws IOException {

        File fin = appContext.getDatabasePath("Cop_EA.sqlite");
        try (FileInputStream fis = new FileInputStream(fin)) {

            String path = appContext.getExternalFilesDir(null).getAbsolutePath() + "/Cop_EA.sqlite";

            File file = new File(path);

            if (!file.exists()) {
                file.createNewFile();
            }

            try (OutputStream fout = new FileOutputStream(file)) {
                //TransferBytes
                byte[] buffer = new byte[1024];
                int tempLength = 0;
                while ((tempLength = fis.read(buffer)) > 0) {
                    fout.write(buffer, 0, tempLength);
                }

                fout.flush();
            }
            return path;
        }
    }
}
