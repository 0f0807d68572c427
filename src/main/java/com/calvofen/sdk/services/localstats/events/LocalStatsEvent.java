package com.calvofen.sdk.services.localstats.events;

import android.support.annotation.NonNull;

import com.calvofen.stats.LocalStats;

import java.util.List;

/**
 * Posted at each fetch of the local statistics, one entry per participant (null when none was
 * read for it).
 */
public class LocalStatsEvent {

    /**
     * The list itself is never null, but its entries can be, so check each one before use.
     */
    @NonNull
    public final List<LocalStats> stats;

    public LocalStatsEvent(@NonNull List<LocalStats> stats) {
        this.stats = stats;
    }
}
