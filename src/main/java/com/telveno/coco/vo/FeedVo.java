/*
 * Carries a feed post: its Text and MediaType plus the groups and individual recipients it goes
 * to. The recipients are nullable String arrays behind plain getters and setters. The arrays are
 * stored and returned by reference, not copied.
 */
package com.telveno.coco.vo;

public class FeedVo {
    private String[] ToGroups;
    private String[] To;
    private String Text;
    private String MediaType;

    public FeedVo() {
    }

    public String[] getToGroups() {
        return ToGroups;
    }

    public void setToGroups(String[] value) {
        ToGroups = value;
    }

    public String[] getTo() {
        return To;
    }

    public void setTo(String[] value) {
        To = value;
    }

    public String getText() {
        return Text;
    }

    public void setText(String value) {
        Text = value;
    }

    public String getMediaType() {
        return MediaType;
    }

    public void setMediaType(String value) {
        MediaType = value;
    }
}
