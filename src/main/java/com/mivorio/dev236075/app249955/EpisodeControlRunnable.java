package com.mivorio.dev236075.app249955;

final class EpisodeControlRunnable implements Runnable {
    final HistoryLoadTask holder;

    EpisodeControlRunnable(HistoryLoadTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Trimming runs before sorting, so the ranking sees the trimmed history.
        holder.owner.trimHistory();
        holder.owner.sortActivities();
    }
}
