package com.morpho.morphosmart.sdk;

/** Stand-in for the Morpho MorphoSmart SDK's capture option (see MorphoDevice). */
public enum TemplateFVPType {
	MORPHO_PK_FVP_MATCH
}
