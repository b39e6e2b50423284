package net.dortevo.xctool;

import android.util.Pair;

import java.util.ArrayList;

/**
 * The start-up configuration XCDeam.init collects and initDeam hands to the native library:
 * storage paths, the framework pipe/process slots and the (index, value) feature lists.
 */
public final class DeamConfig {
    public String rootPath;
    public String cachePath;

    public int audioProviderPipe;
    public int audioConsumerPipe;
    public int videoProviderPipe;
    public int videoConsumerPipe;
    public int audioProviderProcess;
    public int audioConsumerProcess;
    public int videoProviderProcess;
    public int videoConsumerProcess;
    public int audioProviderProcessSecondary;
    public int audioConsumerProcessSecondary;
    public int videoProviderProcessSecondary;
    public int videoConsumerProcessSecondary;

    public ArrayList<Pair<Integer, Integer>> audioFeatures;
    public ArrayList<Pair<Integer, Integer>> videoFeatures;
}
