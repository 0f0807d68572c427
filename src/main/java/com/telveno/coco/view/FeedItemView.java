/*
 * Renders one feed card from a FeedModel: the earliest message is the post, every later message
 * becomes a reply row, and the card's colours, avatar and reply controls depend on whether the
 * feed category is "User". createView must run before bindView or addMessage, because it looks up
 * every view those methods touch. bindView stores the model that onClick and addMessage later
 * read. A click either toggles the hidden replies, hands this view to the application's reply
 * listener, or opens a viewer for the feed's picture, video or audio. addMessage appends a reply
 * and redraws the reply list fully expanded.
 */
package com.telveno.coco.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.coco.activity.common.AudioPlayerActivity;
import com.telveno.coco.activity.common.ImageViewerActivity;
import com.telveno.coco.activity.common.VideoPlayerActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.FeedModel;
import com.telveno.coco.model.MessageModel;
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;

public class FeedItemView extends BaseView<FeedModel> implements View.OnClickListener {
    /**
     * Log tag.
     */
    private static final String TAG = "FeedItemView";

    /**
     * The activity passed in, used to inflate reply rows and read strings.
     */
    private Context mContext;

    private CircleImageView feedUserFace;
    private TextView feedUserName;
    private TextView feedPostDate;
    private TextView feedTo;

    private ImageView feedBtnReplay;
    private LinearLayout lyReplay;
    private LinearLayout llBg;

    private TextView feedContentText;
    private LinearLayout feedReplayList;
    private LinearLayout feedReplayMore;
    private LinearLayout feedReplayMoreField;
    private TextView feedReplayMoreLabel;
    private ImageView feedReplayMoreImg;
    /**
     * Always this; it is passed to the application's reply listener and posted on the event bus,
     * so receivers get the whole card.
     */
    private FeedItemView itemView;

    private ImageView feedMediaPicture;
    private ImageView feedMediaThumbnail;
    private ImageView feedMediaPlay;
    private ImageView feedMediaAudio;
    private LinearLayout feedMediaBox;
    /**
     * The model last bound, or a fresh FeedModel if null was bound; onClick builds media URLs from
     * its feed id and addMessage appends to its messages.
     */
    private FeedModel model;

    /**
     * Constructor.
     */
    public FeedItemView(Activity activity, ViewGroup parent) {
        super(activity, R.layout.feed_item_view, parent);
        mContext = activity;
        itemView = this;
    }

    /**
     * Bind ui action here.
     */
    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        feedUserFace = findView(R.id.feed_user_face);
        feedUserName = findView(R.id.feed_user_name);
        feedPostDate = findView(R.id.feed_post_date);
        feedTo = findView(R.id.feed_to);
        // The views looked up with this as the second argument are exactly the ones whose ids
        // onClick handles.
        feedBtnReplay = findView(R.id.feed_btn_replay, this);
        lyReplay = findView(R.id.ly_reply, this);
        feedContentText = findView(R.id.feed_content_text);
        feedReplayList = findView(R.id.feed_replay_list);
        feedReplayMore = findView(R.id.feed_replay_list_more);
        feedReplayMoreField = findView(R.id.feed_replay_list_more_field, this);
        feedReplayMoreLabel = findView(R.id.feed_replay_list_more_label);
        feedReplayMoreImg = findView(R.id.feed_replay_list_more_img);
        feedMediaBox = findView(R.id.feed_media_box);
        feedMediaAudio = findView(R.id.feed_media_audio, this);
        feedMediaPicture = findView(R.id.feed_media_picture, this);
        feedMediaThumbnail = findView(R.id.feed_media_thumbnail, this);
        feedMediaPlay = findView(R.id.feed_media_play, this);
        llBg = findView(R.id.ll_bg);

        return super.createView();
    }

    /**
     * Update ui here with data.
     */
    @Override
    public void bindView(FeedModel data) {
        super.bindView(data != null ? data : new FeedModel());
        model = data != null ? data : new FeedModel();
        try {
            List<MessageModel> messages = data.getMessages();
            // Sorts ascending by creation time so index 0 is the earliest message, shown as the
            // post; Long.compare avoids the overflow that subtracting two longs could cause. The
            // lines below read messages.get(0), so an empty list ends in the catch below.
            Collections.sort(messages, new Comparator<MessageModel>() {
                @Override
                public int compare(MessageModel o1, MessageModel o2) {
                    return Long.compare(o1.getCreated(), o2.getCreated());
                }
            });
            String feedCategory = model.getFeedCategory();
            feedUserName.setText(messages.get(0).getAuthorUser().getFirstName());
            feedPostDate.setText(TimeUtil.getSmartDate(messages.get(0).getCreated()));
            feedContentText.setText(messages.get(0).getText());

            // Builds the recipient line from the bracketed array forms: groups {A} and users {B}
            // give "[A],[B]", and only groups give "[A]". With neither, the feedTo text is left as
            // it was.
            String feedToText = null;
            if (data.getToGroups() != null && data.getToGroups().length > 0) {
                feedToText = Arrays.toString(data.getToGroups());
            }
            if (data.getTo() != null && data.getTo().length > 0) {
                if (feedToText != null) {
                    feedToText += ",";
                } else {
                    feedToText = "";
                }
                feedToText += Arrays.toString(data.getTo());
            }

            if (feedToText != null) {
                feedTo.setText(feedToText);
            }

            // Clears and hides the reply area first, so rebinding never stacks rows from an
            // earlier model.
            feedReplayList.removeAllViews();
            feedReplayList.setVisibility(View.GONE);
            feedReplayMore.setVisibility(View.GONE);
            if (messages.size() > 1) {
                feedReplayList.setVisibility(View.VISIBLE);
                for (int i = 1; i < messages.size(); i++) {
                    View feedReplayView = LayoutInflater.from(mContext).inflate(R.layout.feed_message_view, feedReplayList, false);
                    TextView feedReplayText = feedReplayView.findViewById(R.id.feed_replay_text);
                    // htmlEncode escapes markup in the author name and text, so only the colour
                    // tag is interpreted; String.valueOf turns a null name or text into the word
                    // null.
                    feedReplayText.setText(Html.fromHtml("<font color='#52A0FF'>" + TextUtils.htmlEncode(String.valueOf(messages.get(i).getAuthorUser().getFirstName())) + ": </font>" + TextUtils.htmlEncode(String.valueOf(messages.get(i).getText()))));
                    View feedReplaySplitLine = feedReplayView.findViewById(R.id.feed_replay_split_line);
                    // The first reply sits right under the post and has no divider above it.
                    if (i == 1) {
                        feedReplaySplitLine.setVisibility(View.GONE);
                    }
                    // Only replies 1 to 3 start visible; later ones stay hidden until the more
                    // toggle is pressed.
                    if (i > 3) {
                        feedReplayView.setVisibility(View.GONE);
                    }
                    feedReplayList.addView(feedReplayView);
                }

                // More than four messages means at least four replies, so some are hidden.
                // Example: 6 messages give 5 reply rows, with rows 0 to 2 shown and rows 3 and 4
                // hidden, and the toggle appears.
                if (messages.size() > 4) {
                    feedReplayMore.setVisibility(View.VISIBLE);
                }
            }
            // Any category other than "User" gets the system look: an optional gradient background
            // from the first two background colours, the first foreground colour on all four text
            // views, no reply controls and a fixed avatar.
            if (!feedCategory.equals("User")) {
                if (model.getBgColor() != null) {
                    // Needs at least two entries in the background colour array.
                    ToolUtil.setGradientBg(model.getBgColor()[0], model.getBgColor()[1], llBg);
                } else {
                    llBg.setBackgroundColor(Color.argb(0, 0, 0, 0));
                }
                if (model.getFgColor() != null) {
                    // Color.parseColor throws on a string it cannot parse, which ends in the catch
                    // below.
                    feedUserName.setTextColor(Color.parseColor(model.getFgColor()[0]));
                    feedContentText.setTextColor(Color.parseColor(model.getFgColor()[0]));
                    feedPostDate.setTextColor(Color.parseColor(model.getFgColor()[0]));
                    feedTo.setTextColor(Color.parseColor(model.getFgColor()[0]));
                } else {
                    feedUserName.setTextColor(getColor(R.color.blue));
                    feedContentText.setTextColor(getColor(R.color.black));
                    feedPostDate.setTextColor(getColor(R.color.gray));
                    feedTo.setTextColor(getColor(R.color.gray));
                }
                feedBtnReplay.setVisibility(View.GONE);
                lyReplay.setVisibility(View.GONE);
                feedUserFace.setImageResource(R.drawable.head_system);
            } else {
                llBg.setBackgroundColor(Color.argb(0, 0, 0, 0));
                feedUserName.setTextColor(getColor(R.color.blue));
                feedContentText.setTextColor(getColor(R.color.black));
                feedPostDate.setTextColor(getColor(R.color.gray));
                feedTo.setTextColor(getColor(R.color.gray));
                feedBtnReplay.setVisibility(View.VISIBLE);
                lyReplay.setVisibility(View.VISIBLE);
                // The avatar URL is built from the post author's id, and the current time in
                // milliseconds is passed as the last argument, so each bind passes a new value.
                String url = String.format(HttpRequest.URL_USER_FACE_PHOTO, messages.get(0).getAuthorUser().getId());
                GlideUtil.loadAvatar(context, url, feedUserFace, String.valueOf(new Date().getTime()));
            }

            String mediaType = data.getMediaType();
            // The media type picks which media views show: images show the picture, videos show a
            // thumbnail with a play icon, and audio shows only the audio icon. A null or unlisted
            // type hides the whole box. Each media view that loads an image uses a URL built from
            // the feed id.
            if (mediaType != null) {
                feedMediaBox.setVisibility(View.VISIBLE);
                if (mediaType.equals("image/png") || mediaType.equals("image/jpg") || mediaType.equals("image/jpeg") || mediaType.equals("image/gif")) {
                    feedMediaPicture.setVisibility(View.VISIBLE);
                    feedMediaThumbnail.setVisibility(View.GONE);
                    feedMediaPlay.setVisibility(View.GONE);
                    feedMediaAudio.setVisibility(View.GONE);
                    String url = String.format(HttpRequest.URL_MEDIA_PICTURE, data.getIFeedId());
                    GlideUtil.load(context, url, feedMediaPicture);
                } else if (mediaType.equals("video/webm") || mediaType.equals("video/mp4") || mediaType.equals("video/mpeg") || mediaType.equals("video/quicktime") || mediaType.equals("video/x-ms-wmv") || mediaType.equals("video/x-msvideo") || mediaType.equals("video/x-flv") || mediaType.equals("video/x-mpeg")) {
                    feedMediaPicture.setVisibility(View.GONE);
                    feedMediaThumbnail.setVisibility(View.VISIBLE);
                    feedMediaPlay.setVisibility(View.VISIBLE);
                    feedMediaAudio.setVisibility(View.GONE);
                    String url = String.format(HttpRequest.URL_MEDIA_THUMBNAIL, data.getIFeedId());
                    GlideUtil.load(context, url, feedMediaThumbnail);
                } else if (mediaType.equals("audio/wav") || mediaType.equals("audio/mp3") || mediaType.equals("audio/amr") || mediaType.equals("audio/mpeg") || mediaType.equals("audio/x-ms-wma") || mediaType.equals("audio/vnd.rn-realaudio") || mediaType.equals("audio/x-wav") || mediaType.equals("audio/mpeg3") || mediaType.equals("x-mpeg-3")) {
                    feedMediaPicture.setVisibility(View.GONE);
                    feedMediaThumbnail.setVisibility(View.GONE);
                    feedMediaPlay.setVisibility(View.GONE);
                    feedMediaAudio.setVisibility(View.VISIBLE);
                } else {
                    feedMediaBox.setVisibility(View.GONE);
                }
            } else {
                feedMediaBox.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Process the logic, dispatch other ui events.
     */
    @Override
    public void onClick(View v) {
        // A click that avoidRepeatClick flags as a repeat is dropped.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.feed_replay_list_more_field) {
            int childCount = feedReplayList.getChildCount();
            boolean flag = false;
            // Flips every reply row from index 3 on, the rows bindView hid. flag ends as the state
            // of the last row, so if that row is now visible the toggle offers collapse, otherwise
            // more. Example: 5 rows with rows 3 and 4 hidden become all visible, and the label
            // becomes collapse.
            for (int i = 3; i < childCount; i++) {
                View mMoreView = feedReplayList.getChildAt(i);
                if (mMoreView.getVisibility() == View.VISIBLE) {
                    mMoreView.setVisibility(View.GONE);
                    flag = false;
                } else {
                    mMoreView.setVisibility(View.VISIBLE);
                    flag = true;
                }
            }
            if (flag) {
                feedReplayMoreImg.setImageResource(R.drawable.collapse_arrow);
                feedReplayMoreLabel.setText(mContext.getResources().getString(R.string.collapse));
            } else {
                feedReplayMoreImg.setImageResource(R.drawable.more_arrow);
                feedReplayMoreLabel.setText(mContext.getResources().getString(R.string.more));
            }
        } else if (id == R.id.ly_reply || id == R.id.feed_btn_replay) {
            // Nothing happens if no reply listener has been registered with the application
            // controller.
            if (ApplicationController.getInstance().getReplyClickListener() != null) {
                ApplicationController.getInstance().getReplyClickListener().Reply(itemView);
            }
        } else if (id == R.id.feed_media_picture) {
            // Media clicks open a full-screen viewer or player for a URL built from the bound
            // feed's id.
            Intent intent = ImageViewerActivity.createIntent(context, String.format(HttpRequest.URL_MEDIA_PICTURE, model.getIFeedId()));
            context.startActivity(intent);
        } else if (id == R.id.feed_media_thumbnail || id == R.id.feed_media_play) {
            Intent intent1 = VideoPlayerActivity.createIntent(context, String.format(HttpRequest.URL_MEDIA_VIDEO, model.getIFeedId()));
            context.startActivity(intent1);
        } else if (id == R.id.feed_media_audio) {
            Intent intent2 = AudioPlayerActivity.createIntent(context, String.format(HttpRequest.URL_MEDIA_AUDIO, model.getIFeedId()));
            context.startActivity(intent2);
        }
    }

    public FeedModel getModel() {
        return model;
    }

    /**
     * Appends to the bound model's message list without re-sorting and rebuilds every reply row.
     * Unlike bindView, it hides no row, so the toggle, shown once there are more than three
     * messages, starts in the collapse state.
     */
    public void addMessage(MessageModel mMessage) {
        List<MessageModel> messages = model.getMessages();
        messages.add(mMessage);
        model.setMessages(messages);
        feedReplayList.removeAllViews();
        feedReplayList.setVisibility(View.GONE);
        feedReplayMore.setVisibility(View.GONE);
        if (messages.size() > 1) {
            feedReplayList.setVisibility(View.VISIBLE);
            for (int i = 1; i < messages.size(); i++) {
                View feedReplayView = LayoutInflater.from(mContext).inflate(R.layout.feed_message_view, feedReplayList, false);
                TextView feedReplayText = feedReplayView.findViewById(R.id.feed_replay_text);
                feedReplayText.setText(Html.fromHtml("<font color='#52A0FF'>" + TextUtils.htmlEncode(String.valueOf(messages.get(i).getAuthorUser().getFirstName())) + ": </font>" + TextUtils.htmlEncode(String.valueOf(messages.get(i).getText()))));
                View feedReplaySplitLine = feedReplayView.findViewById(R.id.feed_replay_split_line);
                if (i == 1) {
                    feedReplaySplitLine.setVisibility(View.GONE);
                }
                feedReplayList.addView(feedReplayView);
            }

            if (messages.size() > 3) {
                feedReplayMore.setVisibility(View.VISIBLE);
                feedReplayMoreImg.setImageResource(R.drawable.collapse_arrow);
                feedReplayMoreLabel.setText(mContext.getResources().getString(R.string.collapse));
            }
        }
    }

    /**
     * Posts this card on the default EventBus under the tag EVENT_FEED_AUDIO_PLAY, so subscribers
     * registered for that tag receive it.
     */
    private void playAudio() {
        EventBus.getDefault().post(itemView, "EVENT_FEED_AUDIO_PLAY");
    }

    public void startAnimation() {
        // Works only if the audio icon's drawable is an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) feedMediaAudio.getDrawable();
        animationDrawable.start();
    }

    /**
     * Stops the animation that startAnimation starts, with the same drawable requirement.
     */
    public void stopAnimation() {
        AnimationDrawable animationDrawable = (AnimationDrawable) feedMediaAudio.getDrawable();
        animationDrawable.stop();
    }
}
