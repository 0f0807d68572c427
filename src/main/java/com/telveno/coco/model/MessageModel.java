/*
 * Holds one message: a feed id, a creation value, its text, the author as a UserModel and a read
 * flag, with only getters and setters.
 */
package com.telveno.coco.model;

public class MessageModel {
    private String FeedId;
    /**
     * Created and HasRead are boxed, so both stay null until set instead of defaulting to 0 or
     * false.
     */
    private Long Created;
    private String Text;
    private UserModel AuthorUser;
    private Boolean HasRead;

    public String getFeedId() {
        return FeedId;
    }

    public void setFeedId(String feedId) {
        FeedId = feedId;
    }

    public Long getCreated() {
        return Created;
    }

    public void setCreated(Long created) {
        Created = created;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public UserModel getAuthorUser() {
        return AuthorUser;
    }

    public void setAuthorUser(UserModel authorUser) {
        AuthorUser = authorUser;
    }

    public Boolean getHasRead() {
        return HasRead;
    }

    public void setHasRead(Boolean hasRead) {
        HasRead = hasRead;
    }
}
