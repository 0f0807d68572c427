/*
 * Carries one photo string in a public field that the constructor fills.
 */
package com.telveno.coco.model;

public class PhotoChangeModel {

    public String photo;

    public PhotoChangeModel(String photo) {
        this.photo = photo;
    }

}
