/*
 * Basic list item taking title, type and subtitle either as strings or as XISpannableString
 * values; its image stays empty.
 */
package app.messages.ui;

import net.dortevo.xitool.XISpannableString;

public final class SimpleItem extends BaseItem
{
    public SimpleItem(int type, XISpannableString title, XISpannableString subtitle)
    {
        super(type, title, subtitle);
    }

    public SimpleItem(String title, int type, String subtitle)
    {
        super(title, type, subtitle);
    }
}
