/*
 * Holds one conversation entry: string id, device id, content, file URL and creation time plus two
 * int codes, each reached by a plain getter and setter, with a toString that prints every field.
 */
package com.fenrozo.smartwatch.app.model.sever.reponse;

import androidx.annotation.NonNull;

public class Conversation {
    private String id;

    private String deviceId;

    /**
     * Role and type are bare ints whose meanings are not fixed by this class; left unset they read
     * as 0.
     */
    private int role;

    private int type;

    private String content;

    private String fileUrl;

    /**
     * Creation time is kept as the raw string and is never parsed by this class.
     */
    private String createdAt;

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getId() {
        return id;
    }

    public int getRole() {
        return role;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setType(int type) {
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        return "Conversation{" +
                "id='" + id + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", role=" + role +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }
}
