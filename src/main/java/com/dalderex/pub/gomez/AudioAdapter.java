/*
 * Binds each JcAudio of a list it shares with its caller to a row with a title and a progress bar.
 * It turns row taps and Delete taps into position callbacks on one listener. Progress comes in
 * through updateProgress, is kept per track in a map, and is drawn when that row is next bound.
 */
package com.dalderex.pub.gomez;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalderex.pub.jcplayer.JcAudio;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The playlist rows, over the list it is given (no copy): a title, the fraction played and a
 * Delete button.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

    /**
     * Positions are adapter positions taken at the moment of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onSongItemDeleteClicked(int position);
    }

    private final List<JcAudio> jcAudioList;
    /**
     * Keyed by JcAudio identity, since JcAudio does not override equals or hashCode.
     */
    private final Map<JcAudio, Float> progressMap = new HashMap<>();
    private OnItemClickListener listener;

    public AudioAdapter(List<JcAudio> jcAudioList) {
        this.jcAudioList = jcAudioList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the fraction played (0 to 1) of jcAudio and refreshes its row alone.
     */
    public void updateProgress(JcAudio jcAudio, float progress) {
        progressMap.put(jcAudio, progress);
        // A track that is not in the list (index -1) still has its progress stored, but no row is
        // redrawn.
        int position = jcAudioList.indexOf(jcAudio);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        JcAudio jcAudio = jcAudioList.get(position);
        Float progress = progressMap.get(jcAudio);
        holder.title.setText(jcAudio.getTitle());
        // A track with no report shows 0, which also clears any value left on a recycled holder.
        // The fraction is scaled to the bar's max: with a max of 1000, 0.25 gives 250.
        holder.progress.setProgress(progress == null ? 0 : Math.round(progress * holder.progress.getMax()));
    }

    @Override
    public int getItemCount() {
        return jcAudioList.size();
    }

    class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final ProgressBar progress;

        AudioViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_title);
            progress = itemView.findViewById(R.id.progress);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.btn_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION appears while a row is being removed or before layout has caught up;
            // such taps are dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The holder listens to both the row and its Delete button, so the clicked view tells
            // the two apart.
            if (view == itemView) {
                listener.onItemClick(getAdapterPosition());
            } else {
                listener.onSongItemDeleteClicked(getAdapterPosition());
            }
        }
    }
}
