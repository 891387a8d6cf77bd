/*
 * A plain mutable holder: its fields are package-private, each has a getter and setter, and
 * nothing is checked. Any field left unset stays null, and which image slots to fill is up to the
 * caller.
 */
package com.fenrozo.smartwatch.app.model.sever.body;

/**
 * Feedback sent to the server: the text, up to three uploaded image URLs and the device/app version line.
 */
public class FeedbackBody {

    String content;
    /**
     * The slots are independent, so image2 can be set while image1 stays null.
     */
    String image1;
    String image2;
    String image3;
    String version;

    public String getContent() {
        return content;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public String getVersion() {
        return version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
