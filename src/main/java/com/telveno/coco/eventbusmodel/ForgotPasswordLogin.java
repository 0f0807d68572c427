/*
 * Event carrying one login flag that is set at construction and can be reassigned.
 */
package com.telveno.coco.eventbusmodel;

public class ForgotPasswordLogin {

    public boolean isLogin;

    public ForgotPasswordLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
