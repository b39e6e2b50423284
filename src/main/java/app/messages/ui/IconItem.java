package app.messages.ui;

public final class IconItem extends BaseItem
{
    public IconItem(String title, int type, String subtitle)
    {
        // The subtitle argument becomes the image resource name. The shown subtitle stays empty.
        super(type, title, "", subtitle);
    }
}
