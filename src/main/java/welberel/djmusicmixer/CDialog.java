package welberel.djmusicmixer;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * One shared, indeterminate loading dialog for the audio work.
 */
public class CDialog {
    private static MaterialDialog loading;

    public static void showLoading(Context context) {
        hideLoading();
        loading = new MaterialDialog.Builder(context)
                .content("Please wait")
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    /**
     * Safe to call when nothing is shown.
     */
    public static void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        loading = null;
    }
}
