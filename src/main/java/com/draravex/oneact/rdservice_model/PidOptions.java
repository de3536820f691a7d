package com.draravex.oneact.rdservice_model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="PidOptions")
public class PidOptions {

    @Attribute(name="ver")
    public String ver;
    @Element(name="Opts")
    public Opts Opts;
    @Element(name="CustOpts", required=false)
    public CustOpts CustOpts;
    @Element(name="Demo", required=false)
    public Demo Demo;
}
