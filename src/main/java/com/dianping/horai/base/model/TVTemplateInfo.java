/*
 * Holds one TV template configuration: id, name, preview image URL, template id, template text,
 * data string, type, create and update times, and a list of CtvConfig entries. All state is in
 * plain fields behind getters and setters, and the class has no logic of its own.
 */
package com.dianping.horai.base.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A TV template configuration: the template, its config data and the camera areas it shows.
 */
public class TVTemplateInfo implements Serializable {
    private long id;
    private String name;
    private String imageUrl;
    private long templateId;
    private String template;
    private String data;
    private int type;
    private long createTime;
    private long updateTime;
    /**
     * Declared as ArrayList, which is itself Serializable, rather than as List. Serializing this
     * object also writes each CtvConfig, so an element that is not Serializable makes writeObject
     * throw NotSerializableException. The list is null until it is set.
     */
    private ArrayList<CtvConfig> ctvConfigList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public ArrayList<CtvConfig> getCtvConfigList() {
        return ctvConfigList;
    }

    public void setCtvConfigList(ArrayList<CtvConfig> ctvConfigList) {
        this.ctvConfigList = ctvConfigList;
    }
}
