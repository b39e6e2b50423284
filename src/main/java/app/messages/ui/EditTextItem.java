package app.messages.ui;

import android.text.InputType;

public final class EditTextItem extends BaseItem
{
    public final int inputType;

    public EditTextItem(String title, String subtitle)
    {
        // Type is fixed at 0, the input type at plain text, and the image name is empty.
        super(0, title, subtitle, "");
        this.inputType = InputType.TYPE_CLASS_TEXT;
    }
}
