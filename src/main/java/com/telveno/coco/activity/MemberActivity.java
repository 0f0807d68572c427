/*
 * Shows the member list of the signed-in user, or of a caree when a caree id is passed in the
 * intent, and also works as a picker whose behaviour depends on the launch mode read from the
 * intent. Members are fetched over HTTP, with a cached copy shown first when no caree id is set.
 * Each list passes through filterGroup and sortList before the adapter is refreshed, and the
 * adapter also receives the checked-state map. In the feed mode, rows and group checkboxes toggle
 * selections that are returned as group names, member ids and a label; in the emergency and health
 * care modes, one tap returns a single member id. onCreate must read the mode and caree id before
 * initView, initData and initEvent run, since each of them branches on those fields.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.adapter.MemberAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.MemberModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.CacheCallBack;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.manager.CacheManager;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.ui.TopIconMenuWindow;
import com.telveno.library.util.Log;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as its own cache callback for member lists, as the click listener for the header rows, and
 * as the HTTP listener for the member-list, delete and invitation-count requests.
 */
public class MemberActivity extends BaseActivity implements CacheCallBack<MemberModel>, View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener {

    private static final String TAG = "MemberActivity";

    /**
     * Result extra holding the ids of the checked members in the feed mode; it is an empty array
     * when none are checked.
     */
    public static final String RESULT_MEMBERS = "RESULT_MEMBERS";

    /**
     * Result extra holding the short text built by getSelectedLabels.
     */
    public static final String RESULT_LABELS = "RESULT_LABELS";

    /**
     * With no mode, the activity shows the full list with the invitation and group header, and a
     * row tap opens member details.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MemberActivity.class);
    }

    public static Intent createIntent(Context context, String from) {
        return new Intent(context, MemberActivity.class).putExtra(INTENT_FROM, from);
    }

    /**
     * Opens a list narrowed to one group; filterGroup matches the group name against each member's
     * relationship text.
     */
    public static Intent createIntent(Context context, String from, String group) {
        return new Intent(context, MemberActivity.class).putExtra(INTENT_FROM, from).putExtra(INTENT_FROM_GROUP, group);
    }

    /**
     * Feed mode: the two arrays pre-check members by id (in sortList) and group checkboxes by name
     * (in initHeaderView).
     */
    public static Intent createIntent(Context context, String from, String[] shareToContacts, String[] shareToGroups) {
        return new Intent(context, MemberActivity.class).putExtra(INTENT_FROM, from).putExtra(INTENT_FROM_FEED_TO, shareToContacts).putExtra(INTENT_FROM_FEED_TOGROUP, shareToGroups);
    }

    public static Intent createIntent(Context context, Boolean isCaregiver, String careeId) {
        // The caree id is stored under the key returned by getPageCareeId(), the same key onCreate
        // reads it back with; isCaregiver is not written into the intent.
        return new Intent(context, MemberActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    public static Intent createIntent(Context context, String from, Boolean isCaregiver, String careeId) {
        // When careeId is null the extra is still put, so onCreate reads null and the list falls
        // back to the user's own members.
        if (careeId == null) {
            return new Intent(context, MemberActivity.class).putExtra(INTENT_FROM, from).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
        }
        return new Intent(context, MemberActivity.class).putExtra(INTENT_FROM, from).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }


    public static Intent createIntent(Context context, String from, String group, Boolean isCaregiver, String careeId) {
        return new Intent(context, MemberActivity.class).putExtra(INTENT_FROM, from).putExtra(INTENT_FROM_GROUP, group).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    public static Intent createIntent(Context context, String from, String[] shareToContacts, String[] shareToGroups, Boolean isCaregiver, String careeId) {
        return new Intent(context, MemberActivity.class).putExtra(INTENT_FROM, from).putExtra(INTENT_FROM_FEED_TO, shareToContacts).putExtra(INTENT_FROM_FEED_TOGROUP, shareToGroups).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    private static final int REQUEST_TO_MEMBER_DELETE = 1;

    /**
     * Request code for the top menu window; onActivityResult acts on this code only.
     */
    private static final int REQUEST_TO_TOP_MENU = REQUEST_TO_MEMBER_DELETE + 1;

    /**
     * Request code given to the delete confirmation dialog.
     */
    private static final int DIALOG_MEMBER_DELETE = 1;

    private LinearLayout llHeadInvitations, llHeadGroupAdmin, llHeadGroupFamily, llHeadGroupFriend, llHeadGroupCaregiver;
    private ImageButton ibTopbarMore;
    private CheckBox cbGroupAdmin, cbGroupFamily, cbGroupFriend, cbGroupCaregiver;
    private Button btnTopbarFinish;
    private ListView lvMember;
    private MemberAdapter adapter;
    private List<MemberModel> memberList = new ArrayList<>();
    /**
     * Checked state keyed by the row's index in memberList, not by member id, so it is only
     * meaningful for the list order it was built against.
     */
    private SparseBooleanArray stateCheckedMap = new SparseBooleanArray();
    private TextView tvRedDot;

    //Intent
    private static final String INTENT_FROM = "INTENT_FROM";

    /**
     * Serves both as a mode value and as the extra key for the group name; the emergency and
     * health care modes also read their excluded ids from this key.
     */
    private static final String INTENT_FROM_GROUP = "INTENT_FROM_GROUP";

    /**
     * Group names as they appear in relationship text and in the returned group array;
     * initHeaderView and onClick use them too.
     */
    private static final String INTENT_FROM_GROUP_ADMIN = "ACCOUNT_MANAGER";

    private static final String INTENT_FROM_GROUP_FAMILY = "FAMILY";

    private static final String INTENT_FROM_GROUP_FRIEND = "FRIEND";

    private static final String INTENT_FROM_GROUP_CAREGIVER = "CAREGIVER";

    public static final String INTENT_FROM_FEED = "INTENT_FROM_FEED";

    public static final String INTENT_FROM_FEED_TO = "INTENT_FROM_FEED_TO";

    public static final String INTENT_FROM_FEED_TOGROUP = "INTENT_FROM_FEED_TOGROUP";

    public static final String INTENT_FROM_EMERGENCY = "INTENT_FROM_EMERGENCY";

    public static final String INTENT_FROM_HEALTH_CARE = "INTENT_FROM_HEALTH_CARE";

    public static final String RESULT_GROUPS = "RESULT_GROUPS";

    public static final String RESULT_VALUE = "RESULT_VALUE";

    private boolean editable = false;
    private String group;

    private String from;

    private String[] mShareToMembers;
    private String[] mShareToGroups;
    /**
     * Ids that are already chosen, held as one string; filterGroup drops any member whose id
     * occurs as a substring of it.
     */
    private String emergencyIds;

    /**
     * Collects display labels from getSelectedGroups and getSelectedMembers; nothing in this class
     * resets it.
     */
    private String labels = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_members);
        // Registration lets itemDeletedClicked receive delete events from the list rows; onDestroy
        // unregisters the activity so the bus no longer holds it.
        EventBus.getDefault().register(this);

        if (getIntent().getExtras() != null) {
            from = getIntent().getExtras().getString(INTENT_FROM);
            if (from != null) {
                if (from.equals(INTENT_FROM_GROUP)) {
                    group = getIntent().getExtras().getString(INTENT_FROM_GROUP);
                } else if (from.equals(INTENT_FROM_EMERGENCY) || from.equals(INTENT_FROM_HEALTH_CARE)) {
                    // The emergency and health care modes pass their already-chosen ids under the
                    // group key, not under a key of their own.
                    emergencyIds = getIntent().getExtras().getString(INTENT_FROM_GROUP);
                } else if (from.equals(INTENT_FROM_FEED)) {
                    mShareToGroups = getIntent().getStringArrayExtra(INTENT_FROM_FEED_TOGROUP);
                    mShareToMembers = getIntent().getStringArrayExtra(INTENT_FROM_FEED_TO);

                }
            }
        }

        // The caree id is read whatever the mode is; later requests append it as the GiveeId query
        // parameter.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());


        // Init
        initView();
        // initData must follow initView because it uses lvMember, and initEvent must follow
        // initData because the header views it wires are created in initHeaderView.
        initData();
        initEvent();

        // Request data.
        getMembers();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the refetch, so the list reloads once per change and not on
        // every resume.
        if (ApplicationController.getInstance().isUpdataRelationships()) {
            ApplicationController.getInstance().setUpdataRelationships(false);
            getMembers();
        }
    }

    @Override
    public void initView() {

        lvMember = findView(R.id.lv_members);
        ibTopbarMore = findView(R.id.btn_topbar_more);
        btnTopbarFinish = findView(R.id.btnTopbarGo);

        // Every launch mode hides the top menu button, so invite and edit are reachable only from
        // the plain list.
        if (from != null) {
            ibTopbarMore.setVisibility(View.GONE);
            if (from.equals(INTENT_FROM_FEED)) {
                btnTopbarFinish.setVisibility(View.VISIBLE);
                tvBaseTitle.setText(R.string.title_feed_share);
            }
            if (from.equals(INTENT_FROM_EMERGENCY)) {
                tvBaseTitle.setText(R.string.title_health_care_add);
            } else if (from.equals(INTENT_FROM_HEALTH_CARE)) {
                tvBaseTitle.setText(R.string.title_health_care_add);
            }
        }

        // This swaps only the icon; the button stays hidden when a mode is set.
        if (careeId != null)
            ibTopbarMore.setImageResource(R.drawable.topbar_more_white);


    }


    @Override
    public void initData() {


        // The cache is keyed by the current user only, so it is read only for the user's own list
        // and never for a caree's list. It still passes through filterGroup, so a group or picker
        // mode shows a filtered view of the cached members.
        if (careeId == null) {
            List<MemberModel> cacheMembers = getCacheMember();
            if (cacheMembers != null) {
                filterGroup(cacheMembers);
                sortList(memberList);
            }
        }

        // memberList and stateCheckedMap are handed to the adapter; later code changes them in
        // place and then calls notifyDataSetChanged.
        adapter = new MemberAdapter(this, R.layout.members_item_view, memberList, stateCheckedMap);
        if (from != null && from.equals(INTENT_FROM_FEED)) {
            adapter.setSelectable(true);

        } else {
            adapter.setSelectable(false);
        }
        initHeaderView();
        lvMember.setAdapter(adapter);
        // Multiple-choice mode is set for every mode, but the feed selection itself is tracked in
        // stateCheckedMap, not in the ListView's checked items.
        lvMember.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    }

    private void initHeaderView() {

        // The header with invitations and group rows exists only for the plain list and the feed
        // mode; in other modes every header field stays null.
        if (from == null || from.equals(INTENT_FROM_FEED)) {

            View headerView = getLayoutInflater().inflate(R.layout.members_header_view, null);
            lvMember.addHeaderView(headerView);
            tvRedDot = headerView.findViewById(R.id.tv_red_dot);
            llHeadInvitations = headerView.findViewById(R.id.ll_head_invitation);
            llHeadGroupAdmin = headerView.findViewById(R.id.ll_head_group_admin);
            llHeadGroupFamily = headerView.findViewById(R.id.ll_head_group_family);
            llHeadGroupFriend = headerView.findViewById(R.id.ll_head_group_friend);
            llHeadGroupCaregiver = headerView.findViewById(R.id.ll_head_group_caregiver);

            cbGroupAdmin = headerView.findViewById(R.id.cb_group_admin);
            cbGroupFamily = headerView.findViewById(R.id.cb_group_family);
            cbGroupFriend = headerView.findViewById(R.id.cb_group_friend);
            cbGroupCaregiver = headerView.findViewById(R.id.cb_group_caregiver);

            // In the feed mode, the invitation row is hidden and the group rows become checkboxes.
            if (from != null) {
                llHeadInvitations.setVisibility(View.GONE);
                cbGroupAdmin.setVisibility(View.VISIBLE);
                cbGroupFamily.setVisibility(View.VISIBLE);
                cbGroupFriend.setVisibility(View.VISIBLE);
                cbGroupCaregiver.setVisibility(View.VISIBLE);

                if (mShareToGroups != null) {
                    // The match is by substring on the printed array. For example,
                    // ["FAMILY","FRIEND"] prints as "[FAMILY, FRIEND]", so the Family and Friend
                    // boxes are checked and the other two are not.
                    String value = Arrays.toString(mShareToGroups);
                    if (value.contains(INTENT_FROM_GROUP_ADMIN))
                        cbGroupAdmin.setChecked(true);
                    if (value.contains(INTENT_FROM_GROUP_FAMILY))
                        cbGroupFamily.setChecked(true);
                    if (value.contains(INTENT_FROM_GROUP_FRIEND))
                        cbGroupFriend.setChecked(true);
                    if (value.contains(INTENT_FROM_GROUP_CAREGIVER))
                        cbGroupCaregiver.setChecked(true);
                }
            }
        }

    }

    @Override
    public void initEvent() {

        // Uses the same condition as initHeaderView, because these header fields are only assigned
        // there.
        if (from == null || from.equals(INTENT_FROM_FEED)) {
            llHeadInvitations.setOnClickListener(this);
            llHeadGroupAdmin.setOnClickListener(this);
            llHeadGroupFamily.setOnClickListener(this);
            llHeadGroupFriend.setOnClickListener(this);
            llHeadGroupCaregiver.setOnClickListener(this);
        }

        lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The header counts as a list row. With one header, a tap on row 1 becomes
                // memberList index 0, and a tap on the header gives -1 and is ignored.
                position -= lvMember.getHeaderViewsCount();
                if (position < 0) return;

                if (from == null) {
                    if (careeId == null) {
                        intent = MemberDetailsActivity.createIntent(context, memberList.get(position));
                    } else intent = MemberDetailsActivity.createIntent(context, memberList.get(position), careeId);

                    toActivity(intent);
                } else if (from.equals(INTENT_FROM_EMERGENCY) || from.equals(INTENT_FROM_HEALTH_CARE)) {
                    intent = new Intent();
                    intent.putExtra(RESULT_VALUE, memberList.get(position).getUseeId());
                    setResult(RESULT_OK, intent);
                    exitAnim = R.anim.left_push_out;
                    finish();
                } else if (from.equals(INTENT_FROM_FEED)) {

                    // Toggles the selection of this row index and redraws, so the adapter can show
                    // the new state.
                    if (Boolean.valueOf(stateCheckedMap.get(position))) {

                        stateCheckedMap.put(position, false);
                    } else {

                        stateCheckedMap.put(position, true);
                    }
                    adapter.notifyDataSetChanged();
                } else if (from.equals(INTENT_FROM_GROUP)) {

                    if (careeId == null) {
                        intent = MemberDetailsActivity.createIntent(context, memberList.get(position));
                    } else intent = MemberDetailsActivity.createIntent(context, memberList.get(position), careeId);

                    toActivity(intent);
                }
            }

        });


    }


    @Override
    public void onClick(View v) {

        // Returns early when ToolUtil.avoidRepeatClick reports true for this view, so a quick
        // second tap starts nothing.
        if (ToolUtil.avoidRepeatClick(v))
            return;

        int id = v.getId();

        if (id == R.id.ll_head_invitation) {

            // Both branches hide the red dot before leaving; they differ only in whether the
            // invitations page gets the caree id.
            if (careeId == null) {
                tvRedDot.setVisibility(View.GONE);
                toActivity(MemberInvitationsActivity.createIntent(context));
            } else {
                tvRedDot.setVisibility(View.GONE);
                toActivity(MemberInvitationsActivity.createIntent(context, careeId));
            }
        } else if (id == R.id.ll_head_group_admin) {

            // In the feed mode a group row only flips its checkbox; otherwise it opens this
            // activity again, filtered to that group.
            if (from != null && from.equals(INTENT_FROM_FEED)) {
                if (cbGroupAdmin.isChecked()) {
                    cbGroupAdmin.setChecked(false);
                } else cbGroupAdmin.setChecked(true);
            } else {
                if (careeId == null) {
                    toActivity(createIntent(context, INTENT_FROM_GROUP, INTENT_FROM_GROUP_ADMIN));
                } else
                    toActivity(createIntent(context, INTENT_FROM_GROUP, INTENT_FROM_GROUP_ADMIN, true, careeId));
            }
        } else if (id == R.id.ll_head_group_family) {
            if (from != null && from.equals(INTENT_FROM_FEED)) {
                if (cbGroupFamily.isChecked()) {
                    cbGroupFamily.setChecked(false);
                } else cbGroupFamily.setChecked(true);
            } else {
                if (careeId == null) {
                    toActivity(createIntent(context, INTENT_FROM_GROUP, INTENT_FROM_GROUP_FAMILY));
                } else
                    toActivity(createIntent(context, INTENT_FROM_GROUP, INTENT_FROM_GROUP_FAMILY, true, careeId));
            }
        } else if (id == R.id.ll_head_group_friend) {
            if (from != null && from.equals(INTENT_FROM_FEED)) {
                if (cbGroupFriend.isChecked()) {
                    cbGroupFriend.setChecked(false);
                } else cbGroupFriend.setChecked(true);
            } else {
                if (careeId == null) {
                    toActivity(createIntent(context, INTENT_FROM_GROUP, INTENT_FROM_GROUP_FRIEND));
                } else
                    toActivity(createIntent(context, INTENT_FROM_GROUP, INTENT_FROM_GROUP_FRIEND, true, careeId));
            }
        } else if (id == R.id.ll_head_group_caregiver) {
            if (from != null && from.equals(INTENT_FROM_FEED)) {
                if (cbGroupCaregiver.isChecked()) {
                    cbGroupCaregiver.setChecked(false);
                } else cbGroupCaregiver.setChecked(true);
            } else {
                if (careeId == null) {
                    toActivity(createIntent(context, INTENT_FROM_GROUP, INTENT_FROM_GROUP_CAREGIVER));
                } else
                    toActivity(createIntent(context, INTENT_FROM_GROUP, INTENT_FROM_GROUP_CAREGIVER, true, careeId));
            }
        }

    }


    @Override
    public void onHttpResponse(int requestCode, String result, Exception exception) {

        // The loading indicator is hidden first, so every exit below leaves it off.
        hideLoading();

        JSONObject jsonResult;

        try {
            // Any exception while parsing or reading the JSON falls through to the catch block,
            // which shows a failure toast and stops.
            jsonResult = JSON.parseObject(result);

            Integer errorCode = jsonResult.getInteger("errorCode");
            String description = jsonResult.getString("description");

            // Error code 100000 is treated as an expired session: the stored user is cleared and a
            // dialog with request code 100000 sends the user to login.
            if (errorCode != null && errorCode == 100000) {

                hideLoading();

                ApplicationController.getInstance().saveCurrentUser(null);

                String alertContent = getString(R.string.tips_session_validation_error);

                new AlertDialog(context, null, alertContent, false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(final int requestCode, final boolean isPositive) {

                        // Valid
                        if (requestCode != 100000) {

                            return;
                        }

                        // Opens login and closes this activity, so the back button does not return
                        // to a list that needs a session.
                        intent = LoginActivity.createIntent(context);
                        toActivity(intent);

                        finish();
                    }
                }).show();

                return;
            }

            else if (errorCode != null & description != null) {
                // Any other error code that comes with a description is shown through
                // showHttpErrorInfo, and the response is not processed further.
                hideLoading();
                HttpRequest.showHttpErrorInfo(errorCode, context);
                return;
            }

        } catch (Exception e) {
            hideLoading();

            // Print log.
            e.printStackTrace();

            // Prompt.
            showShortToast(R.string.request_failed);

            // Log.
            Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);

            return;
        }

        // Fetch member list.
        if (requestCode == HttpRequest.REQUEST_CODE_MEMBER_GET) {
            hideLoading();

            // Only the member-list branch shows a toast for a null body; the invitation-count
            // branch returns silently.
            if (result == null) {
                showShortToast(R.string.request_failed);
                return;
            }

            // Relationships arrives as a JSON array and is mapped to MemberModel objects. The list
            // is replaced, not appended to, and then filtered and sorted.
            String relationshipsString = jsonResult.getString("Relationships");

            if (relationshipsString != null) {
                List<MemberModel> relationships = JSON.parseArray(relationshipsString, MemberModel.class);
                if (relationships != null) {
                    memberList.clear();
                    filterGroup(relationships);

                    sortList(memberList);
                    // Only the user's own, unfiltered list is cached, so the cache never holds a
                    // group subset or a caree's members.
                    if (from == null && careeId == null) {
                        saveCahceMember();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == HttpRequest.REQUEST_CODE_MEMBER_DELETE) {
            // After a delete, the whole list is fetched again instead of removing the row locally.
            getMembers();

        } else if (requestCode == HttpRequest.REQUEST_CODE_MEMBER_INVITATIONS_STAR) {
            if (result == null) {

                return;
            }
            // The badge caps its text at 99+: a count of 150 shows "99+", 7 shows "7", and 0 or a
            // missing count hides the badge.
            Integer Count = jsonResult.getInteger("Count");
            if (Count != null && Count > 0) {
                tvRedDot.setVisibility(View.VISIBLE);
                if (Count > 99) {
                    tvRedDot.setText("99+");
                } else tvRedDot.setText(Count.toString());
            } else {
                tvRedDot.setText("0");
                tvRedDot.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public void onReturnClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onForwardClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_topbar_more) {
            // The order of these entries gives the positions that onActivityResult switches on: 0
            // is invite and 1 is edit.
            String[] selections = new String[]{
                    getString(R.string.menu_contact_add), getString(R.string.delete)
            };

            int[] resIDs = new int[]{
                    R.drawable.icon_contact_add_white, R.drawable.icon_edit_white
            };
            toActivity(TopIconMenuWindow.createIntent(context, selections, resIDs), REQUEST_TO_TOP_MENU, false);

        } else if (id == R.id.btnTopbarGo) {

            if (from != null && from.equals(INTENT_FROM_FEED)) {

                // Groups are collected before members, so labels lists group labels first and
                // member names after them.
                String[] resultGroups = getSelectedGroups();
                String[] resultMembers = getSelectedMembers();
                String label = getSelectedLabels();

                intent = new Intent();
                // Null selections are replaced with empty arrays, so the caller always receives an
                // array.
                intent.putExtra(RESULT_GROUPS, resultGroups == null ? new String[]{} : resultGroups);
                intent.putExtra(RESULT_MEMBERS, resultMembers == null ? new String[]{} : resultMembers);
                intent.putExtra(RESULT_LABELS, label);

                setResult(RESULT_OK, intent);
                exitAnim = R.anim.left_push_out;
                // Outside the feed mode, this button is the finish button of edit mode, and a tap
                // leaves that mode.
                finish();
            } else setEditable(false);


        }
    }

    @Override
    public void onDragBottom(boolean isSurface) {

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Execute super.
        super.onActivityResult(requestCode, resultCode, data);

        // Valid data.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        // Top menu.
        if (requestCode == REQUEST_TO_TOP_MENU) {
            // If the window returns no position, -1 matches no case and nothing happens.
            int position = data.getIntExtra("RESULT_POSITION", -1);

            switch (position) {
                case 0: // Invite.
                {
                    if (careeId == null)
                        intent = MemberInviteActivity.createIntent(context);
                    else intent = MemberInviteActivity.createIntent(context, careeId);
                    toActivity(intent);
                }
                break;

                case 1:// Edit.
                {
                    setEditable(true);
                }
                break;
            }

            return;
        }
    }

    /**
     * Receives the model posted by a row's delete control and asks for confirmation; delMember
     * runs only on the positive button.
     */
    @Subscriber(tag = "EVENT_MEMBER_DELETE")
    public void itemDeletedClicked(final MemberModel model) {
        new AlertDialog(context, null, getString(R.string.dialog_content_member_delete), true, DIALOG_MEMBER_DELETE, new AlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(final int requestCode, final boolean isPositive) {

                // Valid
                if (!isPositive) {

                    return;
                }

                delMember(model.getUseeId());

            }
        }).show();
    }

    @Override
    public Class<MemberModel> getCacheClass() {
        return MemberModel.class;
    }

    @Override
    public String getCacheGroup() {
        // The cache group is per user: for user id "7" the group is "member=7".
        String userId = ApplicationController.getInstance().getCurrentUserId();
        return "member=" + userId;
    }

    @Override
    public String getCacheId(MemberModel model) {
        // The cache id is the member's use id as a string; a null model has no id.
        return model == null ? null : model.getUseeId() + "";
    }

    @Override
    public int getCacheCount() {
        // Up to 200 members are read from and written to the cache.
        return 200;
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {

    }


    private void getMembers() {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        // The user id is formatted into the URL. When a caree is set, the query is appended, so
        // careeId "42" adds "?GiveeId=42".
        String url = String.format(HttpRequest.URL_MEMBER_GET, userId);

        if (careeId != null) {
            url += "?GiveeId=" + careeId;
        }

        showLoading();

        HttpRequest.get(null, url, HttpRequest.REQUEST_CODE_MEMBER_GET, this);
    }

    /**
     * Deletes one relationship by its use id; the response triggers a full reload in
     * onHttpResponse.
     */
    private void delMember(String useeId) {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_MEMBER_DELETE, userId, useeId);

        if (careeId != null) {
            url += "?GiveeId=" + careeId;
        }

        HttpRequest.delete(null, url, HttpRequest.REQUEST_CODE_MEMBER_DELETE, this);
        showLoading();
    }

    /**
     * Requests the pending-invitation count that the header's red dot shows.
     */
    private void getRedDot() {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_MEMBER_INVITATIONS_STAR, userId);
        if (careeId != null) {
            url += "?GiveeId=" + careeId;
        }

        HttpRequest.get(null, url, HttpRequest.REQUEST_CODE_MEMBER_INVITATIONS_STAR, this);
    }

    private List<MemberModel> getCacheMember() {
        // Reads from offset 0 up to getCacheCount() entries of the current user's member group.
        return CacheManager.getInstance().getList(getCacheClass(), getCacheGroup(), 0, getCacheCount());
    }

    private void saveCahceMember() {

        {
            // Writes the sorted memberList, so the cached order matches what the list showed.
            List<MemberModel> newList = memberList;
            if (newList == null) {
                Log.e(TAG, "saveCache  cacheCallBack == null || newList == null || newList.isEmpty() >> return;");
                return;
            }
            // LinkedHashMap keeps the list order. A repeated id replaces the earlier value but
            // keeps its first position, and entries with no id are skipped. An empty list saves an
            // empty map.
            final LinkedHashMap<String, MemberModel> map = new LinkedHashMap<>();
            if (newList.size() != 0) {
                // Insert cache.
                for (MemberModel item : newList) {
                    if (item == null || item.getUseeId() == null) {
                        continue;
                    }

                    String id = getCacheId(item);
                    map.put(id, item);
                }
            }
            // Save cache.
            try {
                // A failed save is only logged, and the shown list stays as it is.
                CacheManager.getInstance().saveList(getCacheClass(), getCacheGroup(), map, 0, getCacheCount());

            } catch (Exception e) {
                Log.i(TAG, "Save member cache false.");
                e.printStackTrace();
            }
        }
    }


    /**
     * Edit mode shows the finish button instead of the menu button and tells the adapter to show
     * its edit controls.
     */
    private void setEditable(boolean editable) {
        this.editable = editable;

        ibTopbarMore.setVisibility(editable ? View.GONE : View.VISIBLE);
        btnTopbarFinish.setVisibility(editable ? View.VISIBLE : View.GONE);
        adapter.setEditable(this.editable);
        adapter.notifyDataSetChanged();
    }

    private void filterGroup(List<MemberModel> relationships) {
        // Empties memberList before refilling it from the given relationships.
        memberList.removeAll(memberList);
        if (group != null) {

            for (MemberModel model : relationships) {
                // A case-insensitive substring match: group "FRIEND" matches a relationship of
                // "Friend".
                if (model.getRelationship().toLowerCase().contains(group.toLowerCase())) {
                    memberList.add(model);
                }
            }
        } else if (from != null && (from.equals(INTENT_FROM_EMERGENCY) || from.equals(INTENT_FROM_HEALTH_CARE) || from.equals(INTENT_FROM_FEED))) {

            // Picker modes keep only members with a phone. The emergency and health care modes
            // also drop members whose id already occurs in emergencyIds, so those modes rely on
            // emergencyIds being set.
            for (MemberModel model : relationships) {
                if (model.getPhone() != null) {
                    if (!from.equals(INTENT_FROM_EMERGENCY) && !from.equals(INTENT_FROM_HEALTH_CARE)) {
                        memberList.add(model);

                    } else {
                        if (!emergencyIds.contains(model.getUseeId()))
                            memberList.add(model);
                    }
                }
            }

        } else memberList.addAll(relationships);

    }


    private void sortList(List<MemberModel> memberList) {
        // Sort by first name.
        Collections.sort(memberList, new Comparator<MemberModel>() {

            // The Collator uses the default locale, so the first-name order follows local alphabet
            // rules, not raw character codes.
            Collator collator = Collator.getInstance();

            @Override
            public int compare(MemberModel lhs, MemberModel rhs) {
                CollationKey lhsKey = collator.getCollationKey(lhs.getFirstName());
                CollationKey rhsKey = collator.getCollationKey(rhs.getFirstName());

                // When either key is null, the two members are treated as equal and keep their
                // relative order, since Collections.sort is stable.
                return lhsKey == null || rhsKey == null ? 0 : lhsKey.compareTo(rhsKey);
            }
        });

        // Preselection is applied after sorting because stateCheckedMap is keyed by row index. A
        // member counts as preselected when its id occurs anywhere in the printed array.
        if (mShareToMembers != null && mShareToMembers.length > 0) {
            String value = Arrays.toString(mShareToMembers);
            for (int i = 0; i < memberList.size(); i++) {
                if (value.contains(memberList.get(i).getUseeId())) {
                    stateCheckedMap.put(i, true);
                } else stateCheckedMap.put(i, false);
            }
        }
    }

    /**
     * Builds a comma-joined string and splits it. With Family and Friend checked, "FAMILY,FRIEND,"
     * becomes ["FAMILY","FRIEND"], because split drops the trailing empty piece. The label for
     * each checked group is also appended to labels.
     */
    private String[] getSelectedGroups() {
        String result = "";
        if (cbGroupAdmin.isChecked()) {
            result += INTENT_FROM_GROUP_ADMIN + ",";
            labels += "Account_manager,";
        }
        if (cbGroupFamily.isChecked()) {
            result += INTENT_FROM_GROUP_FAMILY + ",";
            labels += "Family,";
        }
        if (cbGroupFriend.isChecked()) {
            result += INTENT_FROM_GROUP_FRIEND + ",";
            labels += "Friend,";
        }
        if (cbGroupCaregiver.isChecked()) {
            result += INTENT_FROM_GROUP_CAREGIVER + ",";
            labels += "Caregiver,";
        }
        if (result.equals("")) return null;
        else return result.split(",");
    }

    /**
     * Walks memberList by index and reads stateCheckedMap, which answers false for unset indexes.
     * It returns the checked use ids and appends each one's first name to labels.
     */
    private String[] getSelectedMembers() {

        String result = "";
        for (int i = 0; i < memberList.size(); i++) {
            if (stateCheckedMap.get(i)) {
                result += memberList.get(i).getUseeId() + ",";
                labels += memberList.get(i).getFirstName() + ",";
            }
        }
        if (result.equals("")) return null;
        else
            return result.split(",");
    }

    /**
     * Builds the label shown for the share. "Family,Anna," (12 characters) loses its trailing
     * comma and becomes "Family,Anna". Text longer than 20 characters is cut to its first 20, so
     * "Account_manager,Family," becomes "Account_manager,Fami". With nothing selected, the label
     * is "All group".
     */
    private String getSelectedLabels() {


        if (!labels.equals("") && labels != null) {
            if (labels.length() > 20) {
                return labels.substring(0, 20);

            } else {
                return labels.substring(0, labels.length() - 1);
            }

        } else return "All group";
    }

}
