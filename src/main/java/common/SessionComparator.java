package common;

import java.util.Comparator;

import app.check.AppUtils;
import net.dortevo.xctool.DeviceInfo;

/**
 * Orders the front screen's session cells by the name drawn on them, ignoring case. Kind 1 is the
 * only kind built.
 */
public final class SessionComparator implements Comparator<DeviceInfo> {
    public final int kind;

    public SessionComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(DeviceInfo first, DeviceInfo second) {
        return AppUtils.buildDisplayName(first).compareToIgnoreCase(AppUtils.buildDisplayName(second));
    }
}
