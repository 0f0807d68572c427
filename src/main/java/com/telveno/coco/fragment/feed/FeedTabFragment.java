package com.telveno.coco.fragment.feed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.adapter.FeedAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.eventbusmodel.FeedSendSuccessModel;
import com.telveno.coco.interfaces.ReplyClickListener;
import com.telveno.coco.model.FeedModel;
import com.telveno.coco.model.MessageModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.view.FeedItemView;
import com.telveno.coco.vo.FeedVo;
import com.telveno.library.base.BaseHttpRecyclerFragment;
import com.telveno.library.interfaces.AdapterCallBack;
import com.telveno.library.interfaces.CacheCallBack;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.JSON;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feed tab: the feeds of the user (careeId null) or of a caree (GiveeId), newest first, from
 * URL_FEED_LIST, shown by FeedAdapter's FeedItemView cards, which open the picture, video and
 * audio viewers themselves. Pulling down reloads the list, as does a feed sent from
 * FeedAddActivity ("FEED_SEND_SUCCESSFUL"). The reply button of a card opens a reply box whose
 * text is posted to the feed (URL_FEED_ADD with the feed's id) and added to the card.
 */
public class FeedTabFragment extends BaseHttpRecyclerFragment<FeedModel, FeedItemView, FeedAdapter>
        implements CacheCallBack<FeedModel>, ReplyClickListener {
    public static final String ARGUMENT_COUNT = "ARGUMENT_COUNT";

    /**
     * Default cache size, used when the arguments carry no ARGUMENT_COUNT.
     */
    private int count = 40;

    /**
     * @param count   how many feeds the list keeps in its cache
     * @param careeId the caree whose feeds are shown; null for the user's own
     */
    public static FeedTabFragment createInstance(int count, String careeId) {
        FeedTabFragment fragment = new FeedTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT_COUNT, count);
        // The bundle key is whatever getPageCareeId returns. onCreateView reads it back the same
        // way, so both calls must return the same key.
        bundle.putString(ApplicationController.getInstance().getPageCareeId(), careeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are read on every view creation, so a recreated view gets the same count and
        // caree.
        argument = getArguments();
        if (argument != null) {
            count = argument.getInt(ARGUMENT_COUNT, count);
            careeId = argument.getString(ApplicationController.getInstance().getPageCareeId(), null);
        }
        // Paired with unregister in onDestroyView, so a destroyed view never gets
        // FEED_SEND_SUCCESSFUL.
        EventBus.getDefault().register(this);
        // The cache is set up before autoRefresh below starts the first load.
        initCache(this);
        initView();
        initData();
        initEvent();
        srlBaseHttpRecycler.autoRefresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab does not take the reply callback, so the visible tab keeps it.
        if (!isHidden()) {
            ApplicationController.getInstance().setReplyCallback(this);
        }
    }

    /**
     * The shown feed tab answers the cards' reply buttons.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ApplicationController.getInstance().setReplyCallback(this);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Clears the callback only if this fragment still holds it, so a tab that took it over
        // keeps it.
        if (ApplicationController.getInstance().getReplyClickListener() == this) {
            ApplicationController.getInstance().setReplyCallback(null);
        }
        super.onDestroyView();
    }

    @Override
    public void setList(final List<FeedModel> list) {
        setList(new AdapterCallBack<FeedAdapter>() {
            @Override
            public FeedAdapter createAdapter() {
                return new FeedAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }

            @Override
            public View getHeaderView() {
                return null;
            }
        });
    }

    /**
     * The server sends the whole feed list at once, so only page 0 is requested; asking for a
     * further page answers with no items, which ends the paging.
     */
    @Override
    public void getListAsync(int page) {
        if (page > 0) {
            // The request code is the page negated: page 1 gives -1, and page 0 gives 0.
            onHttpResponse(-page, null, null);
            return;
        }
        String url = String.format(HttpRequest.URL_FEED_LIST, ApplicationController.getInstance().getCurrentUserId());
        // With no caree, params stays null and no GiveeId is sent.
        Map<String, Object> params = null;
        if (careeId != null) {
            params = new HashMap<>();
            params.put("GiveeId", careeId);
        }
        HttpRequest.get(params, url, -page, this);
    }

    /**
     * @return the feeds, newest first; null for an error answer, which is shown as a toast
     */
    @Override
    public List<FeedModel> parseArray(String json) {
        // An object instead of an array is an error answer. json must not be null here, or trim
        // throws.
        if (json.trim().startsWith("{")) {
            JSONObject error = JSON.parseObject(json, JSONObject.class);
            Integer errorCode = error == null ? null : error.getInteger("errorCode");
            // A detached fragment has no context: then no toast is shown, but null is still
            // returned.
            if (errorCode != null && context != null) {
                HttpRequest.showHttpErrorInfo(errorCode, context);
            }
            return null;
        }
        List<FeedModel> feeds = JSON.parseArray(json, FeedModel.class);
        if (feeds != null) {
            Collections.sort(feeds, new Comparator<FeedModel>() {
                @Override
                public int compare(FeedModel o1, FeedModel o2) {
                    // o2 before o1 sorts newest first: a feed updated at 2000 precedes one created
                    // at 1500. Long.compare cannot overflow the way a subtraction could.
                    return Long.compare(latest(o2), latest(o1));
                }
            });
        }
        return feeds;
    }

    /**
     * The time of a feed's latest change: its last update, else its creation, else 0.
     */
    private static long latest(FeedModel feed) {
        if (feed.getLastUpdated() != null) {
            return feed.getLastUpdated();
        }
        // A feed with neither time gets 0 and sorts last.
        return feed.getCreated() == null ? 0 : feed.getCreated();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A card handles its own taps (media, replies, more).
    }

    @Subscriber(tag = "FEED_SEND_SUCCESSFUL")
    public void onFeedSent(FeedSendSuccessModel model) {
        if (srlBaseHttpRecycler != null) {
            srlBaseHttpRecycler.autoRefresh();
        }
    }

    @Override
    public void Reply(final FeedItemView itemView) {
        if (context == null || itemView.getModel() == null) {
            return;
        }
        // A one-element array lets the listener, built before the dialog exists, reach the dialog.
        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = new AlertDialog(context, getString(R.string.feed_reply_title), "", true, true,
                HttpRequest.REQUEST_CODE_FEED_ADD, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                // Any button press closes through here. Only a positive press with non-blank text
                // sends a reply.
                String text = dialog[0].getmEditText().getText().toString().trim();
                if (isPositive && !TextUtils.isEmpty(text)) {
                    sendReply(itemView, text);
                }
            }
        });
        dialog[0].show();
    }

    /**
     * Posts the reply to the card's feed; once the server takes it, it is added to the card.
     */
    void sendReply(final FeedItemView itemView, final String text) {
        FeedModel feed = itemView.getModel();
        FeedVo reply = new FeedVo();
        reply.setText(text);
        String url = String.format(HttpRequest.URL_FEED_ADD, ApplicationController.getInstance().getCurrentUserId(), feed.getIFeedId());
        // A reply for a caree names the caree in a GiveeId query parameter, as the list load does.
        url = careeId != null ? url + "?GiveeId=" + careeId : url;
        showLoading();
        HttpRequest.post(reply, url, HttpRequest.REQUEST_CODE_FEED_ADD, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                hideLoading();
                // Any answer text containing "errorCode" is treated as a failure.
                if (resultJson == null || resultJson.contains("errorCode")) {
                    LogUtil.getInstance().e("feed reply failed: " + resultJson);
                    showShortToast(R.string.feed_add_fail);
                    return;
                }
                // The reply is built locally, not from the server's answer: it is dated now,
                // authored by the current user, and marked read.
                MessageModel message = new MessageModel();
                message.setFeedId(itemView.getModel().getIFeedId());
                message.setText(text);
                message.setCreated(System.currentTimeMillis());
                message.setAuthorUser(ApplicationController.getInstance().getCurrentUser());
                message.setHasRead(true);
                // Gives the card a list to add to when the feed had no replies yet.
                if (itemView.getModel().getMessages() == null) {
                    itemView.getModel().setMessages(new ArrayList<MessageModel>());
                }
                itemView.addMessage(message);
            }
        });
    }

    @Override
    public Class<FeedModel> getCacheClass() {
        return FeedModel.class;
    }

    /**
     * One cache per user and caree, so switching accounts or carees never shows another's feeds.
     */
    @Override
    public String getCacheGroup() {
        // A null careeId is written as "null": user 42's own feeds use group "feeds=42/null".
        return "feeds=" + ApplicationController.getInstance().getCurrentUserId() + "/" + careeId;
    }

    @Override
    public String getCacheId(FeedModel feed) {
        // Feeds are keyed in the cache by their IFeedId; a null feed has no key.
        return feed == null ? null : feed.getIFeedId();
    }

    @Override
    public int getCacheCount() {
        return count;
    }
}
