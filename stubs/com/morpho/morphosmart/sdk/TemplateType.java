package com.morpho.morphosmart.sdk;

/** Stand-in for the Morpho MorphoSmart SDK's capture option (see MorphoDevice). */
public enum TemplateType {
	MORPHO_PK_ISO_FMR
}
