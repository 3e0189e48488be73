/*
 * Static helpers around one private SharedPreferences file named by CSettings.PREFERENCE_NAME,
 * plus window and locale helpers used by the activities. Each getter reads one key and falls back
 * on the default held by the matching CSettings constant. English is the language default. Each
 * put method opens its own editor and commits synchronously. The window helpers switch immersive
 * system-UI flags or add keep-screen-on. changeLanguage replaces the locale of the activity's
 * resources.
 */
package stefan.chesstv.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;

import stefan.chesstv.constants.CSettings;
import stefan.chesstv.constants.Language;

public class Settings
{
    /**
     * Every accessor goes through here, so all settings share one file opened in private mode.
     */
    private static SharedPreferences getSharedPreferences(Activity activity)
    {
        return activity.getSharedPreferences(CSettings.PREFERENCE_NAME.getKey(), Context.MODE_PRIVATE);
    }

    /**
     * Combines layout flags that keep content sized as if the bars were gone with flags that hide
     * both bars. The sticky immersive flag lets a swipe reveal the bars briefly before they hide
     * again.
     */
    private static void autoHideSystemUI(Activity activity)
    {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    private static void showSystemUI(Activity activity)
    {
        // Keeps only the stable-layout flag, which clears the hide flags and brings both bars
        // back.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private static void alwaysScreenOn(Activity activity, boolean alwaysScreenOn)
    {
        // Only adds the flag; a false value never clears a flag added earlier.
        if(alwaysScreenOn)
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isAlwaysScreenOn(Activity activity)
    {
        return getSharedPreferences(activity).getBoolean(CSettings.ALWAYS_SCREEN_ON.getKey(), CSettings.ALWAYS_SCREEN_ON.getBoolean());
    }

    public static boolean isUndoButtonDisabled(Activity activity)
    {
        return getSharedPreferences(activity).getBoolean(CSettings.DISABLE_UNDO_BUTTON.getKey(), CSettings.DISABLE_UNDO_BUTTON.getBoolean());
    }

    public static boolean isStatusBarHidden(Activity activity)
    {
        return getSharedPreferences(activity).getBoolean(CSettings.HIDE_NOTIFICATION_BAR.getKey(), CSettings.HIDE_NOTIFICATION_BAR.getBoolean());
    }

    public static boolean isShowCoordinates(Activity activity)
    {
        return getSharedPreferences(activity).getBoolean(CSettings.SHOW_COORDINATES.getKey(), CSettings.SHOW_COORDINATES.getBoolean());
    }

    public static boolean isRotateTable(Activity activity)
    {
        return getSharedPreferences(activity).getBoolean(CSettings.ROTATE_CHESSBOARD.getKey(), CSettings.ROTATE_CHESSBOARD.getBoolean());
    }

    public static int getBlackboardType(Activity activity)
    {
        return getSharedPreferences(activity).getInt(CSettings.BLACKBOARD_TYPE.getKey(), CSettings.BLACKBOARD_TYPE.getInt());
    }

    public static int getPieceType(Activity activity)
    {
        return getSharedPreferences(activity).getInt(CSettings.PIECE_TYPE.getKey(), CSettings.PIECE_TYPE.getInt());
    }

    public static void setScreenAlwaysOn(Activity activity)
    {
        alwaysScreenOn(activity, isAlwaysScreenOn(activity));
    }

    /**
     * Uses the stored preference, unlike the overload below that takes the value directly from the
     * caller.
     */
    public static void hideStatusBar(Activity activity)
    {
        if(isStatusBarHidden(activity))
        {
            autoHideSystemUI(activity);
        }
        else
        {
            showSystemUI(activity);
        }
    }

    public static void hideStatusBar(Activity activity, boolean checked)
    {
        if(checked)
        {
            autoHideSystemUI(activity);
        }
        else
        {
            showSystemUI(activity);
        }
    }

    public static void putBoolean(String key, boolean value, Activity activity)
    {
        SharedPreferences.Editor prefs = getSharedPreferences(activity).edit();
        prefs.putBoolean(key, value);
        // commit writes synchronously and returns a success flag, which is ignored here.
        prefs.commit();
    }

    public static void putInt(String key, int value, Activity activity)
    {
        SharedPreferences.Editor prefs = getSharedPreferences(activity).edit();
        prefs.putInt(key, value);
        prefs.commit();
    }

    public static void putString(String key, String value, Activity activity)
    {
        SharedPreferences.Editor prefs = getSharedPreferences(activity).edit();
        prefs.putString(key, value);
        prefs.commit();
    }

    public static String getLanguage(Activity activity)
    {
        // Falls back on the English code when no language was ever saved.
        return getSharedPreferences(activity).getString(CSettings.LANGUAGE.getKey(), Language.ENGLISH.getLang());
    }

    public static void changeLanguage(Language lang, Activity activity)
    {
        Locale myLocale = null;
        // Serbian builds its locale from both language and country code; every other value,
        // including any future language, falls back on English.
        if(lang.equals(Language.SERBIAN))
        {
            myLocale = new Locale(Language.SERBIAN.getLang(), Language.SERBIAN.getCode());
        }
        else
        {
            myLocale = new Locale(Language.ENGLISH.getLang());
        }

        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // Changes the configuration of the existing Resources object. Views already inflated keep
        // their text until their activity is recreated.
        res.updateConfiguration(conf, dm);
    }
}
