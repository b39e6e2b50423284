/*
 * Serializable model type with the marker annotation and no fields or methods of its own.
 */
package net.dortevo.xctool;

import annotation.ModelMarker;

import java.io.Serializable;

@ModelMarker
public class XCAudioInfo implements Serializable {
}
