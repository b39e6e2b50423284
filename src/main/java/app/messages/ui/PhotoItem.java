/*
 * Photo list item with an icon size that defaults to 64x64 and an empty subtitle. The title-only
 * form leaves type -1, the two-argument form sets type 1 and ignores its int, and the image form
 * disables the item.
 */
package app.messages.ui;

import net.dortevo.xctool.XCSize;
import net.dortevo.xitool.XISpannableString;

public final class PhotoItem extends BaseItem
{
    public boolean enabled = true;
    public XCSize iconSize = new XCSize(64, 64);

    public PhotoItem(XISpannableString title)
    {
        super(-1, title, new XISpannableString(), "");
    }

    public PhotoItem(XISpannableString title, int ignored)
    {
        super(1, title, new XISpannableString(), "");
    }

    public PhotoItem(String image, XISpannableString title)
    {
        super(-1, title, new XISpannableString(), image);
        enabled = false;
    }
}
