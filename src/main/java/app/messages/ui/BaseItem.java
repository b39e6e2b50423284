package app.messages.ui;

import java.io.Serializable;

import net.dortevo.xitool.XISpannableString;

/**
 * Base model for list items. Every field starts non-null, so views can read title, subtitle and
 * image without checks. type and textColor start at -1 until a constructor or caller sets them.
 */
public abstract class BaseItem implements Serializable {
    public int type = -1;

    public XISpannableString title = new XISpannableString();
    public XISpannableString subtitle = new XISpannableString();
    public ImageSource image = new ImageSource();
    public int textColor = -1;

    public BaseItem() {
    }

    public BaseItem(String title, int type, String subtitle) {
        this.type = type;
        this.title = new XISpannableString(title);
        this.subtitle = new XISpannableString(subtitle);
    }

    public BaseItem(int type, XISpannableString title, XISpannableString subtitle) {
        this.type = type;
        this.title = new XISpannableString(title);
        this.subtitle = new XISpannableString(subtitle);
    }

    public BaseItem(int type, String title, String subtitle, String image) {
        this.type = type;
        this.title = new XISpannableString(title);
        this.subtitle = new XISpannableString(subtitle);
        // Only the constructors taking an image name replace the empty default ImageSource.
        this.image = new ImageSource(image);
    }

    public BaseItem(int type, XISpannableString title, XISpannableString subtitle, String image) {
        this.type = type;
        this.title = new XISpannableString(title);
        this.subtitle = new XISpannableString(subtitle);
        this.image = new ImageSource(image);
    }
}
