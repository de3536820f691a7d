package com.draravex.oneact.rdservice_model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="Resp")
public class Resp {

    /**
     * "0" for a capture; any other code is a failure that errInfo describes.
     */
    @Attribute(name="errCode")
    public String errCode;
    @Attribute(name="errInfo", required=false)
    public String errInfo;
    @Attribute(name="fCount", required=false)
    public String fCount;
    @Attribute(name="fType", required=false)
    public String fType;
    @Attribute(name="iCount", required=false)
    public String iCount;
    @Attribute(name="pCount", required=false)
    public String pCount;
    @Attribute(name="nmPoints", required=false)
    public String nmPoints;
    @Attribute(name="qScore", required=false)
    public String qScore;
}
