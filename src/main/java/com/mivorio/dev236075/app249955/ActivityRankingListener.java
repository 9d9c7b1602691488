/*
 * Scores each resolved app by how often and how recently its package appears in a weighted history
 * list, then sorts the app list by those scores. The score map is kept between calls and cleared
 * at the start of each one, so no score carries over from an earlier call.
 */
package com.mivorio.dev236075.app249955;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ActivityRankingListener implements ListPairCallback {
    private final Map scores;
    final ActivityHistoryModel owner;

    private ActivityRankingListener(ActivityHistoryModel model) {
        owner = model;
        scores = new HashMap();
    }

    ActivityRankingListener(ActivityHistoryModel model, byte unused) {
        this(model);
    }

    @Override
    public final void updateLists(List apps, List scoresList) {
        Map scoreMap = scores;
        scoreMap.clear();

        // Convert the list of apps to a map of package names to app objects.
        for (Iterator<ResolveInfoWeight> itr = apps.iterator(); itr.hasNext();) {
            ResolveInfoWeight current = itr.next();
            current.weight = 0.0f;
            // If two apps share a package name, the later one replaces the earlier in the map, so
            // the earlier one keeps weight 0.
            scoreMap.put(current.resolveInfo.activityInfo.packageName, current);
        }

        float index = 1.0f;
        // The history is walked from its end, so the last entry counts in full. Each matched entry
        // then lowers the factor by 5%: history weights 2, 3 and 4 contribute 2, 2.85 and about
        // 3.61. Entries for unknown packages leave the factor unchanged.
        for (int i = scoresList.size() - 1; i >= 0; i--) {
            final ComponentTimeWeight timeWeight = (ComponentTimeWeight)scoresList.get(i);
            ResolveInfoWeight info = (ResolveInfoWeight) scoreMap.get(timeWeight.activity.getPackageName());
            if (info != null) {
                info.weight += index * timeWeight.weight;
                // Older items exponentially count less towards the score.
                index = 0.95f * index;
            }
        }

        // The apps are sorted by the natural ordering of their element type, which sees the
        // weights just computed.
        Collections.sort(apps);
    }
}
