/*
 * Shows a list of Audio items as RecyclerView cards and forwards taps and long presses on a card
 * to a listener supplied by the caller. RecyclerView asks getItemCount for the size. It calls
 * onCreateViewHolder to inflate card_audio into an AudioViewHolder, then onBindViewHolder to fill
 * that holder for a position. The context, list and listener are fixed in the constructor and
 * shared by every bind.
 */
package br.com.melvemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.melvemex.R;
import br.com.melvemex.bean.Audio;
import br.com.melvemex.util.Utils;

import java.util.List;

public class AudiosAdapter  extends RecyclerView.Adapter<AudiosAdapter.AudioViewHolder> {

    protected static final String TAG = "AUDIOS_ADAPTER";

    private Context context;
    /**
     * Held by reference rather than copied, so each bind reads whatever the list holds at that
     * moment.
     */
    private final List<Audio> listItems;
    private AudioOnClickListener mOnClickListener;

    public AudiosAdapter(Context context, List<Audio> listItems, final AudioOnClickListener listener) {
        this.context = context;
        this.listItems = listItems;
        this.mOnClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound and listItems.get is never reached.
        return (null != listItems ? listItems.size() : 0);
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_audio, parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AudioViewHolder holder, final int position) {

        Audio audio = listItems.get(position);

        holder.txtTitulo.setText(audio.getTitulo());

        // Every row gets the same drawable whatever the Audio item is. It is decoded again on each
        // bind and replaced by the result of Utils.getRoundedShape.
        Bitmap icone = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_audio_list);
        icone = Utils.getRoundedShape(icone, context);
        holder.imgAudio.setImageBitmap(icone);

        // The listener is set only in the constructor, so when it is null no card ever gets click
        // handlers.
        if (null != mOnClickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnClickListener.onLongClick(holder.itemView, position);
                    // Returning true marks the long press as handled, so no plain click is also
                    // delivered for the same gesture.
                    return true;
                }
            });
        }
    }

    public static class AudioViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitulo;
        public ImageView imgAudio;

        public AudioViewHolder(View itemView) {
            super(itemView);

            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            imgAudio = itemView.findViewById(R.id.imgAudio);
        }
    }

    // interface for callBack click event
    public interface AudioOnClickListener {

        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }
}
