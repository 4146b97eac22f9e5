/*
 * Holds one option of a setting: an identifier string and the display string that SettingsAdapter
 * puts on its row.
 */
package cn.syvilix.sport.dv.bean;

public class SettingOption
{
    String StrID;
    String StrValue;

    public String getStrID()
    {
        return StrID;
    }

    public void setStrID(String strID)
    {
        StrID = strID;
    }

    public String getStrValue()
    {
        return StrValue;
    }

    public void setStrValue(String strValue)
    {
        StrValue = strValue;
    }
}
