/*
 * Section entry in item lists that carries header and footer strings beside the BaseItem fields.
 * ImageUtils.findConsecutiveSections looks for adjacent ones. All constructors except the one
 * taking an ignored int set header and footer to empty strings.
 */
package app.messages.ui;

import net.dortevo.xitool.XISpannableString;

public final class SectionItem extends BaseItem
{
    public String header;
    public String footer;

    public SectionItem(String title, int type, String subtitle)
    {
        super(title, type, subtitle);
        this.header = "";
        this.footer = "";
    }

    public SectionItem(int type, XISpannableString title, XISpannableString subtitle)
    {
        super(type, title, subtitle);
        this.header = "";
        this.footer = "";
    }

    /**
     * Title, subtitle and image keep BaseItem's empty defaults, and only type is set.
     */
    public SectionItem(int type)
    {
        super();
        this.type = type;
        this.header = "";
        this.footer = "";
    }

    public SectionItem(int type, String title, String subtitle, String image)
    {
        super(type, title, subtitle, image);
        this.header = "";
        this.footer = "";
    }

    // header and footer are left unset here
    public SectionItem(int type, XISpannableString title, XISpannableString subtitle, int ignored)
    {
        // header and footer stay null here, so code reading them must handle null.
        super(type, title, subtitle);
    }
}
