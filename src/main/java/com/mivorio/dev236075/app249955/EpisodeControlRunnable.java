package com.mivorio.dev236075.app249955;

final class EpisodeControlRunnable implements Runnable {
    final HistoryLoadTask holder;

    EpisodeControlRunnable(HistoryLoadTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Reload runs before refresh, so the refresh sees the reloaded data.
        holder.owner.reload();
        holder.owner.refresh();
    }
}
