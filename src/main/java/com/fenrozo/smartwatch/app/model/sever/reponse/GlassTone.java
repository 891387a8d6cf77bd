/*
 * Holds descriptive strings for one tone entry: three name variants, a value, a code and two URLs,
 * each with a plain getter and setter, plus a toString that lists them all.
 */
package com.fenrozo.smartwatch.app.model.sever.reponse;

import androidx.annotation.NonNull;

public class GlassTone {

    /**
     * The three name fields are kept separately; nothing in this class picks one of them, so
     * callers choose which to show.
     */
    private String name;
    private String nameLocale;
    private String nameEn;
    private String value;



    private String code;
    /**
     * Both URLs are stored as plain strings and are neither checked nor fetched by this class.
     */
    private String voiceUrl;

    private String imageUrl;

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameLocale() {
        return nameLocale;
    }

    public String getValue() {
        return value;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameLocale(String nameLocale) {
        this.nameLocale = nameLocale;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    /**
     * Prints all seven fields in declaration order, each in single quotes, with a null field shown
     * as 'null'; this order differs from the alphabetical order of the getters above.
     */
    @NonNull
    @Override
    public String toString() {
        return "GlassTone{" +
                "name='" + name + '\'' +
                ", nameLocale='" + nameLocale + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", value='" + value + '\'' +
                ", code='" + code + '\'' +
                ", voiceUrl='" + voiceUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
