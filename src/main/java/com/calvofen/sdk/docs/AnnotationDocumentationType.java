/*
 * Lists the two documentation kinds, model and event.
 */
package com.calvofen.sdk.docs;

public enum AnnotationDocumentationType {
    MODEL,
    EVENT
}
