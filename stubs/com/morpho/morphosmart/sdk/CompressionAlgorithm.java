package com.morpho.morphosmart.sdk;

/** Stand-in for the Morpho MorphoSmart SDK's capture option (see MorphoDevice). */
public enum CompressionAlgorithm {
	MORPHO_NO_COMPRESS
}
