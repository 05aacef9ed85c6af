/*
 * Settings bag of string keys and values handed to Transmitter.init; the key-name constants below
 * are the keys meant for set.
 */
package com.meituan.android.common.locate.transmitter;

import java.util.HashMap;
import java.util.Map;

public class TransmitterConfig {
    public static String AUTH_KEY = "auth_key";
    public static String CHECK_INTERVAL = "check_interval";
    public static String TOKEN = "token";
    public static String USER_ID = "user_id";
    public static String UUID = "uuid";
    
    /**
     * getConfig returns this same map, so writes through either path share state; setting an
     * existing key overwrites its value.
     */
    private Map<String,String> config = new HashMap<String,String>();
    
    public Map<String,String> getConfig(){
        return config;
    }
    
    public void set(String key,String value){
        config.put(key, value);
    }
}
