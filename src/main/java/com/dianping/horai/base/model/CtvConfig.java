/*
 * Holds one camera area's id and name plus the ip, port and login of the device set for it. It can
 * be passed between components either as a Parcelable or through Java serialization. The Parcel
 * constructor and writeToParcel must keep the same field order, because Parcel data is read back
 * by position.
 */
package com.dianping.horai.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One camera area of the TV template and the device (ip, port, login) configured for it.
 */
public class CtvConfig implements Parcelable, Serializable {
    private int id;
    private String name;
    private String ip;
    private int port;
    private String loginName;
    private String loginPassWord;

    /**
     * Only id and name are set here; ip, loginName and loginPassWord stay null and port stays 0
     * until the setters fill them.
     */
    public CtvConfig(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads six values in the order writeToParcel writes them. readString returns null for a
     * string written as null, so unset fields survive the round trip.
     */
    protected CtvConfig(Parcel in) {
        id = in.readInt();
        name = in.readString();
        ip = in.readString();
        port = in.readInt();
        loginName = in.readString();
        loginPassWord = in.readString();
    }

    public static final Creator<CtvConfig> CREATOR = new Creator<CtvConfig>() {
        @Override
        public CtvConfig createFromParcel(Parcel in) {
            return new CtvConfig(in);
        }

        @Override
        public CtvConfig[] newArray(int size) {
            return new CtvConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeString(loginName);
        dest.writeString(loginPassWord);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPassWord() {
        return loginPassWord;
    }

    public void setLoginPassWord(String loginPassWord) {
        this.loginPassWord = loginPassWord;
    }
}
