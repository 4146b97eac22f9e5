/*
 * Groups a named setting, the ID of its selected option and its list of options. SettingsAdapter
 * reads that list for both its row count and its labels.
 */
package cn.syvilix.sport.dv.bean;

import java.util.List;

public class Settings
{
    String settingName;
    String selectedID;
    List<SettingOption> settingItems;

    public String getSettingName()
    {
        return settingName;
    }

    public void setSettingName(String settingName)
    {
        this.settingName = settingName;
    }

    public String getSelectedID()
    {
        return selectedID;
    }

    public void setSelectedID(String selectedID)
    {
        this.selectedID = selectedID;
    }

    public List<SettingOption> getSettingItems()
    {
        return settingItems;
    }

    /**
     * The list is stored as given, so later changes to it show up in any adapter reading it.
     */
    public void setSettingItems(List<SettingOption> settingItems)
    {
        this.settingItems = settingItems;
    }
}
