package net.dortevo.xctool;

import java.util.ArrayList;

public final class VideoCapability extends StreamSettings {
    public XCVideoResolution defaultResolution;
    public XCVideoResolution maxResolution;
    public ArrayList<LabelHolder> options;
    public XCSize size;
    public ArrayList<StringIntPair> supported;

    /**
     * True when any entry of supported has value n; names are ignored. Requires supported to be
     * non-null and to hold only StringIntPair.
     */
    public final boolean hasIndex(final int n) {
        final ArrayList supported = this.supported;
        final int size = supported.size();
        for (int i = 0; i < size; ++i) {
            if (n == ((StringIntPair) supported.get(i)).value) {
                return true;
            }
        }
        return false;
    }
}
