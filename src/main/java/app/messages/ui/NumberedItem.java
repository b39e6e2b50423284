package app.messages.ui;

public final class NumberedItem extends BaseItem
{
    public final int level;

    public NumberedItem(String title, String subtitle)
    {
        // Type is fixed at 0, level at 1, and the image name is empty.
        super(0, title, subtitle, "");
        this.level = 1;
    }
}
