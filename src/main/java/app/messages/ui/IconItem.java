package app.messages.ui;

public final class IconItem extends BaseItem
{
    public IconItem(String title, int type, String icon)
    {
        // icon is the image resource name. The shown subtitle stays empty.
        super(type, title, "", icon);
    }
}
