/*
 * Feed entry that carries a category, ids, media type, creation and update times, its list of
 * MessageModel items, recipient and group arrays, a message count and colour arrays, all behind
 * getters and setters. The id inherited from BaseModel defaults to the current time in
 * milliseconds, and isCorrect accepts the entry only while that id is positive. Arrays and the
 * Messages list are stored and returned as the same references, so changes made through a getter's
 * result show up in the model.
 */
package com.telveno.coco.model;

import com.telveno.library.base.BaseModel;

import java.util.List;

public class FeedModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Uses System.currentTimeMillis() as the id, so two entries built within the same millisecond
     * share an id.
     */
    public FeedModel() {
        this.id = System.currentTimeMillis();
    }

    public FeedModel(long id) {
        // this() stamps the clock time first, then the given id replaces it.
        this();
        this.id = id;
    }

    public Integer getFeedCategoryId() {
        return FeedCategoryId;
    }

    public void setFeedCategoryId(Integer feedCategoryId) {
        FeedCategoryId = feedCategoryId;
    }

    private Integer FeedCategoryId;
    private String FeedCategory;
    private String IFeedId;
    private String GiveeId;
    private String MediaType;
    private Long Created;
    private Long LastUpdated;
    private List<MessageModel> Messages;
    private String[] To;
    private String[] ToGroups;
    /**
     * Stored separately from Messages and never derived from it, so the two can disagree when only
     * one of them is set.
     */
    private Integer MessageCount;
    private String[] BgColor;
    private String[] FgColor;

    public String getFeedCategory() {
        return FeedCategory;
    }

    public void setFeedCategory(String feedCategory) {
        FeedCategory = feedCategory;
    }

    public String getIFeedId() {
        return IFeedId;
    }

    public void setIFeedId(String IFeedId) {
        this.IFeedId = IFeedId;
    }

    public String getGiveeId() {
        return GiveeId;
    }

    public void setGiveeId(String giveeId) {
        GiveeId = giveeId;
    }

    public String[] getToGroups() {
        return ToGroups;
    }

    public void setToGroups(String[] toGroups) {
        ToGroups = toGroups;
    }

    public String[] getTo() {
        return To;
    }

    public void setTo(String[] to) {
        To = to;
    }

    public String getMediaType() {
        return MediaType;
    }

    public void setMediaType(String mediaType) {
        MediaType = mediaType;
    }

    public Long getCreated() {
        return Created;
    }

    public void setCreated(Long created) {
        Created = created;
    }

    public Long getLastUpdated() {
        return LastUpdated;
    }

    public void setLastUpdated(Long lastUpdated) {
        LastUpdated = lastUpdated;
    }

    public List<MessageModel> getMessages() {
        return Messages;
    }

    public void setMessages(List<MessageModel> messages) {
        Messages = messages;
    }

    public Integer getMessageCount() {
        return MessageCount;
    }

    public void setMessageCount(Integer messageCount) {
        MessageCount = messageCount;
    }

    public String[] getBgColor() {
        return BgColor;
    }

    public void setBgColor(String[] bgColor) {
        BgColor = bgColor;
    }

    public String[] getFgColor() {
        return FgColor;
    }

    public void setFgColor(String[] fgColor) {
        FgColor = fgColor;
    }

    @Override
    protected boolean isCorrect() {

        return this.id > 0;
    }

}
