/*
 * Holds a phone number and an integer status code; @Keep stops shrinking from renaming the fields.
 */
package com.dianping.horai.base.cloud.model;

import androidx.annotation.Keep;

@Keep
public class QueryPhoneResult {
    
    public String phoneNo;
    
    public int status;
    
}
