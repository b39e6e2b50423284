/*
 * Abstract serializable base type implementing XCObject, with no members of its own.
 */
package net.dortevo.xctool;

import java.io.Serializable;

public abstract class BaseObject implements Serializable, XCObject {
}
