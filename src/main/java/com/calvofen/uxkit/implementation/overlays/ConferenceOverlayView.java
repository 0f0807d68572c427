/*
 * Builds the conference overlay in code, with no layout file: a vertical panel of two white
 * TextViews on a translucent black background. ConferenceToolkitController creates it with a
 * starting OverlayState, places it in the activity's content view with cornerLayoutParams, and
 * calls update whenever the conference changes. The view only renders what it is given. The state
 * decides only whether the participant lines are visible, so minimizing keeps their text.
 */
package com.calvofen.uxkit.implementation.overlays;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;

import java.util.List;

/**
 * The call overlay: a small panel in the top corner of the screen with the conference's state and,
 * when expanded, one line per participant (name and status). A tap switches between expanded and
 * minimized.
 */
public class ConferenceOverlayView extends LinearLayout {

    @NonNull
    private final TextView title;
    @NonNull
    private final TextView participants;
    @NonNull
    private OverlayState state;

    public ConferenceOverlayView(@NonNull Context context, @NonNull OverlayState state) {
        super(context);
        this.state = state;
        setOrientation(VERTICAL);
        // The alpha byte 0xCC is 204 of 255, so the black is about 80% opaque.
        setBackgroundColor(0xCC000000);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        title = text(context, 14);
        participants = text(context, 12);
        addView(title);
        addView(participants);

        // The listener reads the field this.state rather than the constructor argument, so each
        // tap toggles from the current state.
        setOnClickListener(v -> setOverlayState(OverlayState.EXPANDED == this.state ? OverlayState.MINIMIZED : OverlayState.EXPANDED));
        // This runs after both TextViews exist, because setOverlayState touches participants, and
        // it applies the initial visibility.
        setOverlayState(state);
    }

    /**
     * The layout parameters that put the overlay in the top end corner of a FrameLayout.
     */
    @NonNull
    public FrameLayout.LayoutParams cornerLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        int margin = dp(16);
        // The top margin is three times the others: 48dp against 16dp on the other sides.
        params.setMargins(margin, margin * 3, margin, margin);
        return params;
    }

    @NonNull
    public OverlayState getOverlayState() {
        return state;
    }

    public void setOverlayState(@NonNull OverlayState state) {
        this.state = state;
        participants.setVisibility(OverlayState.EXPANDED == state ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the conference (alias, or id when it has none), its state and its participants.
     */
    public void update(@Nullable String conference, @Nullable ConferenceStatus status, @NonNull List<Participant> list) {
        // For example, alias "team" gives "team · " followed by the status's enum name. With no
        // conference and no status the title is empty.
        title.setText((null != conference ? conference : "") + (null != status ? " · " + status.name() : ""));

        StringBuilder lines = new StringBuilder();
        for (Participant participant : list) {
            // A newline goes only between lines, so the text has no trailing one.
            if (lines.length() > 0) lines.append('\n');
            String name = null != participant.getInfo() ? participant.getInfo().getName() : null;
            // A participant with no info, or with an empty name, is shown by id, then its status
            // name in parentheses.
            lines.append(null != name && !name.isEmpty() ? name : participant.getId())
                    .append(" (").append(participant.getStatus().name()).append(')');
        }
        participants.setText(lines);
    }

    @NonNull
    public CharSequence getTitleText() {
        return title.getText();
    }

    @NonNull
    public CharSequence getParticipantsText() {
        return participants.getText();
    }

    @NonNull
    private TextView text(@NonNull Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    private int dp(int value) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
