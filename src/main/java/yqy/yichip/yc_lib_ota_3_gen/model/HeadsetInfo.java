/*
 * Holds one headset's details: name, box name, address, the hsp mode and hsp side, and a version
 * number with its date. Each value is set and read through plain setters and getters. String
 * fields start as "-" and long fields as -1, so a value that was never set stays recognisable.
 * toString turns the two hsp fields into readable labels when they match the constants and prints
 * the raw number otherwise.
 */
package yqy.yichip.yc_lib_ota_3_gen.model;

/**
 * 耳机信息
 */
public class HeadsetInfo
{
    /**
     * 耳机名称
     */
    private String name = "-";
    private String nameBox = "-";

    /**
     * MAC地址
     */
    private String address = "-";

    /**
     * Meant to hold FIXED_HSP or AUTO_HSP. It stays -1 until setIsFixedHsp is called.
     */
    private long isFixedHsp = -1;

    /**
     * Meant to hold HSP_LEFT or HSP_RIGHT. It stays -1 until setHsp is called.
     */
    private long hsp = -1;

    /**
     * FIXED_HSP and AUTO_HSP are compared only with isFixedHsp. HSP_LEFT and HSP_RIGHT are
     * compared only with hsp. Both pairs use 0 and 1, so the same number means different things in
     * the two fields.
     */
    public static final long FIXED_HSP = 0x00000000;
    public static final long AUTO_HSP = 0x00000001;

    public static final long HSP_LEFT = 0;
    public static final long HSP_RIGHT = 1;

    /**svn版本*/
    private long svnVersion = -1;

    /**svn版本 日期*/
    private String svnVersionDate = "-";

    public String getAddress()
    {
        return address;
    }

    public long getHsp()
    {
        return hsp;
    }

    public long getIsFixedHsp()
    {
        return isFixedHsp;
    }

    public String getName()
    {
        return name;
    }

    public String getNameBox()
    {
        return nameBox;
    }

    public long getSvnVersion()
    {
        return svnVersion;
    }

    public String getSvnVersionDate()
    {
        return svnVersionDate;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setHsp(long hsp)
    {
        this.hsp = hsp;
    }

    public void setIsFixedHsp(long isFixedHsp)
    {
        this.isFixedHsp = isFixedHsp;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNameBox(String nameBox)
    {
        this.nameBox = nameBox;
    }

    public void setSvnVersion(long svnVersion)
    {
        this.svnVersion = svnVersion;
    }

    public void setSvnVersionDate(String svnVersionDate)
    {
        this.svnVersionDate = svnVersionDate;
    }

    /**
     * The nested ternaries pick a label per field. For example, isFixedHsp 1 prints the
     * auto-assign label, hsp 0 prints the left-ear label, and an unset -1 prints as "-1".
     */
    @Override
    public String toString()
    {
        return "HeadsetInfo{" + "耳机名称 name ='" + name + '\'' + ",盒子名称 nameBox ='" + nameBox + '\'' + ", address ='" + address + '\'' + ", isFixedHsp =" + (isFixedHsp ==
                                                                                                                                         FIXED_HSP ? "固定左右耳" :
                                                                                                                                     isFixedHsp ==
                                                                                                                                     AUTO_HSP ? "自动分配左右耳" :
                                                                                                                                     isFixedHsp) + ", hsp =" +
                (hsp == HSP_LEFT ? "左耳" : hsp == HSP_RIGHT ? "右耳" : hsp) + ", svnVersion =" + svnVersion + ", svnVersionDate ='" + svnVersionDate + '\'' + '}';
    }
}
