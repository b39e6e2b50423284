/*
 * Serializable value holding a cast channel count, profile and method; the no-argument constructor
 * gives 0 channels and -1 for profile and method, and the copy constructor copies all three.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public class XCCastMethod implements Serializable {
	public int channels;
	public int profile;
	public int method;

	public XCCastMethod() {
		channels = 0;
		profile = -1;
		method = -1;
	}

	public XCCastMethod(int channels, int profile, int method) {
		this.channels = channels;
		this.profile = profile;
		this.method = method;
	}

	public XCCastMethod(final XCCastMethod object) {
		this.channels = object.channels;
		this.profile = object.profile;
		this.method = object.method;
	}
}
