/*
 * Holds one medal record with two timestamps, a name, two untyped URL fields and several int
 * codes; accessors store and return values unchanged, and there is no toString or equality method.
 */
package com.fenrozo.smartwatch.app.model.sever.reponse;

public class Medal {
    /**
     * Both timestamps stay as raw strings and are never parsed here.
     */
    private String created_at;
    /**
     * Typed as Object, so whatever value was stored comes back untyped and callers must check its
     * type before casting; obtain_url works the same way.
     */
    private Object icon_url;
    private int id;
    private String name;
    private Object obtain_url;
    /**
     * Status, threshold and type are plain ints whose meanings are not defined here; left unset
     * they read as 0.
     */
    private int status;
    private int threshold;
    private int type;
    private String updated_at;

    public String getCreated_at() {
        return created_at;
    }

    public Object getIcon_url() {
        return icon_url;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Object getObtain_url() {
        return obtain_url;
    }

    public int getStatus() {
        return status;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getType() {
        return type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setIcon_url(Object icon_url) {
        this.icon_url = icon_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObtain_url(Object obtain_url) {
        this.obtain_url = obtain_url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
