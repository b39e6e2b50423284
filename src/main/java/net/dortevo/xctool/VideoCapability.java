package net.dortevo.xctool;

import java.util.ArrayList;

public final class VideoCapability extends CodecCapability {
    public XCVideoResolution minResolution;
    public XCVideoResolution maxResolution;
    public ArrayList<LabelHolder> levels;
    public XCSize alignment;
    public ArrayList<StringIntPair> profiles;

    /**
     * True when any entry of profiles has value n; names are ignored. Requires profiles to be
     * non-null and to hold only StringIntPair.
     */
    public final boolean hasProfile(final int n) {
        final ArrayList profiles = this.profiles;
        final int size = profiles.size();
        for (int i = 0; i < size; ++i) {
            if (n == ((StringIntPair) profiles.get(i)).value) {
                return true;
            }
        }
        return false;
    }
}
