package me.jessyan.autosize;

/**
 * Replacement for the settings of the AndroidAutoSize library (not served by any registry here): the design size in
 * dp that screens are laid out for and whether the width or the height is the base. The defaults are the callers'
 * portrait design width (411 dp) and landscape one (731 dp).
 */
public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private int designWidthInDp = 411;
    private int designHeightInDp = 731;
    private boolean baseOnWidth = true;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public int getDesignWidthInDp() {
        return designWidthInDp;
    }

    public int getDesignHeightInDp() {
        return designHeightInDp;
    }

    public boolean isBaseOnWidth() {
        return baseOnWidth;
    }

    public void setBaseOnWidth(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
    }
}
