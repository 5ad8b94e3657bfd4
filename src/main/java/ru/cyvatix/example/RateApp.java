/*
 * Shows a two-step rating prompt once, after enough launches and elapsed time, then sends the user
 * to the app's store page. try_show is meant to run once per launch: it counts launches and the
 * first launch time in the default shared preferences, and once both limits are met it records
 * that the prompt was shown and opens the first dialog. Confirming that dialog opens a second one,
 * and confirming the second opens the store listing through rateApp. Cancelling either dialog only
 * dismisses it, and the shown flag keeps the prompt from coming back.
 */
package ru.cyvatix.example;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

public class RateApp {


    /**
     * Both fields are static, so every RateApp instance shares them; each is reassigned before use
     * in try_show.
     */
    private static SharedPreferences sPref;
    private static SharedPreferences.Editor editor;

    /**
     * Показ диалога рейтинга
     *
     * @return true, если диалог был показан
     */
    public boolean try_show(final Activity act) {
        String RATE_ITER = "rate_iter";
        String RATE_TIME = "rate_time";
        String RATE_SHOWED = "rate_showed";

        sPref = PreferenceManager.getDefaultSharedPreferences(act);

        // если диалог не показывался
        if (!sPref.getBoolean(RATE_SHOWED, false)) {
            // Seconds since the epoch, truncated to int, so it can be compared directly with the
            // stored rate_time.
            int current_time = (int) (System.currentTimeMillis() / 1000L);
            int iter = sPref.getInt(RATE_ITER, 0);
            // With no stored time, this defaults to now, which makes the elapsed time zero and
            // keeps the dialog hidden.
            int last_time = sPref.getInt(RATE_TIME, current_time);

            // пока запусков меньше 9, только считаем их
            if (iter < 9) {
                editor = sPref.edit();
                // если первый запуск из 9
                if (iter == 0) editor.putInt(RATE_TIME, current_time);
                iter++; // добавляем 1
                editor.putInt(RATE_ITER, iter); // сохраняем
                editor.apply();
            } else {
                // несколько дней (2 дня)
                if ((current_time - last_time) > 172800) {
                    editor = sPref.edit();
                    // The flag is saved before the dialog opens, so the dialog is never offered
                    // again, whatever button the user picks.
                    editor.putBoolean(RATE_SHOWED, true); // диалог показывался
                    editor.apply();

                    showDialog(act);

                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Диалог
     */

    private void showDialog(final Activity act) {

        AlertDialog.Builder adb = new AlertDialog.Builder(act)
                .setTitle(R.string.rate_app_title_01)
                .setPositiveButton(R.string.rate_app_ok_01, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rateAppDialog(act);
                    }
                })
                .setNegativeButton(R.string.rate_app_cancel_01, null)
                .setMessage(R.string.rate_app_text_01);
        final AlertDialog alert = adb.create();
        alert.show();
    }

    private void rateAppDialog(final Activity act) {
        AlertDialog.Builder adb = new AlertDialog.Builder(act)
                .setTitle(R.string.rate_app_title_02)
                .setPositiveButton(R.string.rate_app_ok_02, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rateApp(act);
                    }
                })
                .setNegativeButton(R.string.rate_app_cancel_02, null)
                .setMessage(R.string.rate_app_text_02);
        final AlertDialog alert = adb.create();
        alert.show();
    }

    /**
     * Переход в GOOGLE PLAY
     */
    private static void rateApp(final Activity act) {
        // The market scheme opens the store app directly. If nothing can handle it, the catch
        // falls back to the web listing for the same package.
        final Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            act.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            act.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + act.getPackageName())));
        }
    }
}
