package com.telveno.coco.util;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

/**
 * Small Android helpers of the screens: keyboard, volume, language and e-mail check.
 */
public class AndroidUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Hides the soft keyboard shown for view's window.
     */
    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Turns the music stream up to its maximum, so the call and emergency tones played on it are
     * heard.
     */
    public static void adjustMusicStreamVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
    }

    public static boolean isZh(Context context) {
        return Utils.isZh(context);
    }

    /**
     * True for an e-mail address such as "name@example.com".
     */
    public static boolean checkEmail(String email) {
        // null gives false instead of an exception.
        return email != null && EMAIL.matcher(email).matches();
    }
}
