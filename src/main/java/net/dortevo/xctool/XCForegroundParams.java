/*
 * Serializable bundle of settings with package-private fields and no methods, so only classes in
 * net.dortevo.xctool read or write it directly. Most numbers start at 0, with interfaceNumber at
 * -1 and delayPreview at 3000. Identifiers start as new XCXID objects, directions start at
 * direction 0, and the interface list starts empty.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public class XCForegroundParams implements Serializable {
    XCNetwork[] interfaces = {};
    XCXID sessionid = new XCXID();
    XCXID nodeid = new XCXID();
    XCXID systemid = new XCXID();
    int runtime = 0;
    int networkMode = 0;
    int features = 0;
    int streamerAudioMedium = 0;
    int streamerVideoMedium = 0;
    int viewerAudioMedium = 0;
    int viewerVideoMedium = 0;
    int mainPort = 0;
    int discoveryPort = 0;
    int interfaceNumber = -1;
    XCXID audioStreamerUUID = new XCXID();
    XCXID videoStreamerUUID = new XCXID();
    boolean enableAudioViewer = false;
    boolean enableVideoViewer = false;
    int streamerAudioEncoder = 0;
    int streamerVideoEncoder = 0;
    int viewerAudioDecoder = 0;
    int viewerVideoDecoder = 0;
    XCDirection streamerDirection = new XCDirection();
    XCDirection viewerDirection = new XCDirection();
    XCDirection binderDirection = new XCDirection();
    XCCastMethod p2p = new XCCastMethod();
    XCCastMethod p2m = new XCCastMethod();
    int codecProfile = 0;
    int bitratePolicy = 0;
    int bitrateMethod = 0;
    int delayPreview = 3000;
}
