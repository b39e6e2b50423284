/*
 * List item built from a string title, type and subtitle, with an empty image.
 */
package app.messages.ui;

public final class PlainItem extends BaseItem
{
    public PlainItem(String title, int type, String subtitle)
    {
        super(title, type, subtitle);
    }
}
