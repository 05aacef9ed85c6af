package com.meituan.epassport.manage.customer.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.Map;

/**
 * The qualification kinds a customer may prove itself with, id to title.
 */
@Keep
public class QualificationTypesInfo implements Serializable {
    private Map<String, String> qualificationTypes;

    public Map<String, String> getQualificationTypes() {
        return qualificationTypes;
    }

    public void setQualificationTypes(Map<String, String> qualificationTypes) {
        this.qualificationTypes = qualificationTypes;
    }
}
