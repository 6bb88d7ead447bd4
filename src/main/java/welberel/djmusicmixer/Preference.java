/*
 * Wraps one private SharedPreferences file named MyNameRingPref: the constructor opens it and
 * keeps one Editor, setBoolean writes synchronously through commit, and both getString forms read,
 * returning null or the given default when the key is absent.
 */
package welberel.djmusicmixer;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "MyNameRingPref";
    public Preference(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }
    public String getString(String key) {
        return pref.getString(key, null);
    }
    public String getString(String key, String defaultVal) {
        return pref.getString(key, defaultVal);
    }

}
