package com.telveno.coco.util;

/**
 * Password rules of the sign-up and change-password screens.
 */
public class PwdCheckUtil {

    /**
     * True when the password is made of letters and digits only and has at least one of each, for
     * example "abc123"; "abcdef", "123456" and "abc_123" are refused.
     */
    public static boolean isLetterDigit(String password) {
        // Only ASCII letters count, so "äbc123" is refused; the lookaheads need a digit and a
        // letter anywhere.
        return password != null && password.matches("^(?=.*[0-9])(?=.*[A-Za-z])[A-Za-z0-9]+$");
    }
}
