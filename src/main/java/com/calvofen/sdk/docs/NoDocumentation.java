package com.calvofen.sdk.docs;

//no @Target so it can be put on classes, constructors and methods alike
public @interface NoDocumentation {
}
