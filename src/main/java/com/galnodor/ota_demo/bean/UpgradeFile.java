/*
 * Pairs an upgrade file with a checked flag that callers can toggle; the one-argument constructor
 * leaves check at false, the Java default for a boolean field.
 */
package com.galnodor.ota_demo.bean;

import java.io.File;

public class UpgradeFile {

    private File file;

    private boolean check;

    public UpgradeFile(File file, boolean check) {
        this.file = file;
        this.check = check;
    }
    public UpgradeFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
