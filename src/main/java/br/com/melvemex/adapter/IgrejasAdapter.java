/*
 * Shows a list of Igreja items as RecyclerView cards with name and address beside an icon, and
 * reports taps and long presses on a card to a listener. RecyclerView sizes the list through
 * getItemCount. It inflates card_igreja into an IgrejaViewHolder in onCreateViewHolder and fills
 * it for a position in onBindViewHolder. The context, list and listener are set once in the
 * constructor.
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
import br.com.melvemex.bean.Igreja;
import br.com.melvemex.util.Utils;

import java.util.List;

public class IgrejasAdapter extends RecyclerView.Adapter <IgrejasAdapter.IgrejaViewHolder>{

    protected static final String TAG = "IGREJAS_ADAPTER";

    private Context context;
    /**
     * Stored by reference as passed in, so the adapter reads the caller's list directly.
     */
    private final List<Igreja> listItems;
    private IgrejasAdapter.IgrejaOnClickListener mOnClickListener;

    public IgrejasAdapter(Context context, List<Igreja> listItems, final IgrejaOnClickListener listener) {
        this.context = context;
        this.listItems = listItems;
        this.mOnClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Null is treated as an empty list, so no position is ever bound against it.
        return (null != listItems ? listItems.size() : 0);
    }

    @Override
    public IgrejaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_igreja, parent, false);
        return new IgrejaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final IgrejaViewHolder holder, final int position) {

        Igreja igreja = listItems.get(position);

        holder.txtNome.setText(igreja.getNome());
        holder.txtEndereco.setText(igreja.getEndereco());

        // Each row shows the same image, decoded again per bind and replaced by what
        // Utils.getRoundedShape returns.
        Bitmap icone = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_igreja_list);
        icone = Utils.getRoundedShape(icone, context);
        holder.imgIgreja.setImageBitmap(icone);

        // A null listener leaves the card without any click handlers, because nothing else sets
        // mOnClickListener.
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
                    // Returning true marks the long press handled, so the plain click is not also
                    // triggered.
                    return true;
                }
            });
        }
    }

    public static class IgrejaViewHolder extends RecyclerView.ViewHolder {

        public TextView txtNome;
        public TextView txtEndereco;
        public ImageView imgIgreja;

        /**
         * The three views are found once per holder, so binding only updates their contents.
         */
        public IgrejaViewHolder(View itemView) {
            super(itemView);

            txtNome = itemView.findViewById(R.id.txtNome);
            txtEndereco = itemView.findViewById(R.id.txtEndereco);
            imgIgreja = itemView.findViewById(R.id.imgIgreja);
        }
    }

    // interface for callBack click event
    public interface IgrejaOnClickListener {

        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }
}
