/*
 * Wraps one nested AdvMedDirectives that holds health care proxy ids as a string array and their
 * details as a list of nested EmergencyContactModel objects, each carrying only a UserId.
 */
package com.telveno.coco.model;

import java.util.List;

public class AddEmergencyBean {

    /**
     * Inside this class the name AdvMedDirectives resolves to the nested class below, not to the
     * top-level class of the same name in this package.
     */
    private AdvMedDirectives AdvMedDirectives;

    public AdvMedDirectives getAdvMedDirectives() {
        return AdvMedDirectives;
    }

    public void setAdvMedDirectives(AdvMedDirectives advMedDirectives) {
        AdvMedDirectives = advMedDirectives;
    }

    public static class EmergencyContactModel {

        private String UserId;

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String UserId) {
            this.UserId = UserId;
        }
    }

    /**
     * Unlike the top-level AdvMedDirectives, this nested version has no HasDNR field and does not
     * implement Parcelable.
     */
    public static class AdvMedDirectives{
        private String[] HealthCareProxies;
        private List<EmergencyContactModel> HealthCareProxyDetails;
        public String[] getHealthCareProxies() {
            return HealthCareProxies;
        }

        public void setHealthCareProxies(String[] healthCareProxies) {
            HealthCareProxies = healthCareProxies;
        }

        public List<EmergencyContactModel> getHealthCareProxyDetails() {
            return HealthCareProxyDetails;
        }

        public void setHealthCareProxyDetails(List<EmergencyContactModel> healthCareProxyDetails) {
            HealthCareProxyDetails = healthCareProxyDetails;
        }
    }
}
