/*
 * Feeds a RecyclerView from a list of Video beans. onCreateViewHolder inflates card_video, and the
 * holder looks up its four views once. onBindViewHolder fills those views from the video at the
 * given position and, when a listener was given, wires tap and long-press on the whole row to it.
 * The list is held by reference, so changes to it show only after the adapter is told of them.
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
import br.com.melvemex.bean.Video;
import br.com.melvemex.util.Utils;

import java.util.List;

/**
 * Binds each Video to a card_video row with title, description, publication date and a rounded
 * icon. Row clicks go to the listener with the row position.
 */
public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideoViewHolder> {

    protected static final String TAG = "VIDEOS_ADAPTER";

    private Context context;
    private final List<Video> listItems;
    private VideoOnClickListener mOnClickListener;

    public VideosAdapter(Context context, List<Video> listItems, final VideoOnClickListener listener) {
        this.context = context;
        this.listItems = listItems;
        this.mOnClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of failing in
        // onBindViewHolder.
        return (null != listItems ? listItems.size() : 0);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so that card_video's layout params apply, but the view is not
        // attached: the RecyclerView adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.card_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {

        Video video = listItems.get(position);

        holder.txtTitulo.setText(video.getTitulo());
        holder.txtDescricao.setText(video.getDescricao());
        holder.txtDataHora.setText(video.getDataHoraPublicacao());

        // Every row gets the same drawable, decoded and rounded again on each bind; nothing from
        // the video is used for the icon.
        Bitmap icone = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_video_list);
        icone = Utils.getRoundedShape(icone, context);
        holder.imgVideo.setImageBitmap(icone);

        if (null != mOnClickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when this row was bound.
                    mOnClickListener.onClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnClickListener.onLongClick(holder.itemView, position);
                    // Returning true consumes the long press, so no plain click is delivered after
                    // it.
                    return true;
                }
            });
        }
    }

    /**
     * Caches the four view lookups so that binding a recycled row does no findViewById.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitulo;
        public TextView txtDescricao;
        public TextView txtDataHora;
        public ImageView imgVideo;

        public VideoViewHolder(View itemView) {
            super(itemView);

            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            txtDescricao = itemView.findViewById(R.id.txtDescricao);
            txtDataHora = itemView.findViewById(R.id.txtDataHora);
            imgVideo = itemView.findViewById(R.id.imgVideo);
        }
    }

    // interface for callBack click event
    public interface VideoOnClickListener {

        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }
}
