/*
 * List label with an empty subtitle, always selectable. The one-argument form uses type 4.
 */
package app.messages.ui;

public final class LabelItem extends BaseItem
{
    public final boolean selectable;

    public LabelItem(String title, int type)
    {
        super(title, type, "");
        selectable = true;
    }

    public LabelItem(String title)
    {
        super(title, 4, "");
        selectable = true;
    }
}
