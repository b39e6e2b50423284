/*
 * Named node that keeps entries in insertion order and allows duplicate keys. A child node is
 * stored under "NODE." plus its name, e.g. "audio" becomes "NODE.audio".
 */
package net.dortevo.xctool;

import java.util.ArrayList;

public final class TreeNode {

    public final String   name;
    public final ArrayList<KeyValuePair> entries;

	public TreeNode(final String title) {
		this.name = title;

		this.entries = new ArrayList<KeyValuePair>();
	}

	public void addEntry(final TextKey key, final ValueWrapper val) {
        final KeyValuePair kv = new KeyValuePair(key, val);
        this.entries.add( kv );
	}

	public void addNode(final TreeNode node) {
        final KeyValuePair kv = new KeyValuePair( new TextKey("NODE.".concat(node.name)), node );
        this.entries.add( kv );
	}
}
