/*
 * Plain holder for values describing a signed-in user (ids, session, user type, device name and
 * account flags), with no logic beyond getters and setters. Booleans start false and strings start
 * null until set.
 */
package com.telveno.coco.model;

public class LoginModel
 {
     private String DeviceName;
     private boolean ChangePassword;
     private boolean HadTrial;
     private String SessionId;
     private boolean IsPremium;
     private String UserId;
     private String UserType;
     private boolean NeedConfig;

     public String getUserId() {
         return UserId;
     }

     public void setUserId(String userId) {
         UserId = userId;
     }

     public String getSessionId() {
         return SessionId;
     }

     public void setSessionId(String sessionId) {
         SessionId = sessionId;
     }

     public boolean isChangePassword() {
         return ChangePassword;
     }

     public void setChangePassword(boolean changePassword) {
         ChangePassword = changePassword;
     }

     public String getUserType() {
         return UserType;
     }

     public void setUserType(String userType) {
         UserType = userType;
     }

     public String getDeviceName() {
         return DeviceName;
     }

     public void setDeviceName(String deviceName) {
         DeviceName = deviceName;
     }

     /**
      * This boolean uses a get prefix instead of is, and getHadTrial below follows the same form;
      * both return false until their setters are called.
      */
     public boolean getIsPremium() {
         return IsPremium;
     }

     public void setIsPremium(boolean isPremium) {
         IsPremium = isPremium;
     }

     public boolean getHadTrial() {
         return HadTrial;
     }

     public void setHadTrial(boolean hadTrial) {
         HadTrial = hadTrial;
     }

     public boolean isNeedConfig() {
         return NeedConfig;
     }

     public void setNeedConfig(boolean needConfig) {
         NeedConfig = needConfig;
     }
 }
