/*
 * Maps a PidData XML document. A Resp element must be present, while DeviceInfo, Skey, Hmac and
 * Data are optional and stay null when missing.
 */
package com.draravex.oneact.rdservice_model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="PidData")
public class PidData {

    @Element(name="Resp")
    public Resp resp;
    @Element(name="DeviceInfo",required = false)
    public DeviceInfo deviceInfo;
    @Element(name="Skey",required = false)
    public Skey skey;
    @Element(name="Hmac",required = false)
    public Hmac hmac;
    @Element(name="Data",required = false)
    public Data data;
}
