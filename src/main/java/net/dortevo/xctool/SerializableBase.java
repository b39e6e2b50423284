/*
 * Empty abstract base that only marks subclasses as Serializable.
 */
package net.dortevo.xctool;

import java.io.Serializable;

public abstract class SerializableBase implements Serializable
{
}
