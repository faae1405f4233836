/*
 * Shows a list of Evento items as RecyclerView cards with title, description, place and date-time
 * text beside an icon, and forwards taps and long presses to a listener. RecyclerView sizes the
 * list with getItemCount. It inflates card_evento into an EventoViewHolder in onCreateViewHolder
 * and fills it for a position in onBindViewHolder. The context, list and listener come from the
 * constructor and are shared by every bind.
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
import br.com.melvemex.bean.Evento;
import br.com.melvemex.util.Utils;

import java.util.List;

public class EventosAdapter extends RecyclerView.Adapter <EventosAdapter.EventoViewHolder>{

    protected static final String TAG = "EVENTOS_ADAPTER";

    private Context context;
    /**
     * Kept by reference, not copied, so binds see the caller's current list contents.
     */
    private final List<Evento> listItems;
    private EventoOnClickListener mOnClickListener;

    public EventosAdapter(Context context, List<Evento> listItems, final EventoOnClickListener listener) {
        this.context = context;
        this.listItems = listItems;
        this.mOnClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero items, so onBindViewHolder never runs and never
        // dereferences it.
        return (null != listItems ? listItems.size() : 0);
    }

    @Override
    public EventoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_evento, parent, false);
        return new EventoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EventoViewHolder holder, final int position) {

        Evento evento = listItems.get(position);

        holder.txtTitulo.setText(evento.getTitulo());
        // The getter name getDecricao is used as declared on Evento.
        holder.txtDescricao.setText(evento.getDecricao());
        holder.txtLocal.setText(evento.getLocal());
        holder.txtDataHora.setText(evento.getDataHora());

        // The icon is the same for every event. It is decoded again on each bind and passed
        // through Utils.getRoundedShape before being shown.
        Bitmap icone = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_evento_list);
        icone = Utils.getRoundedShape(icone, context);
        holder.imgEvento.setImageBitmap(icone);

        // With a null listener no click or long-click handler is attached to the card.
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
                    // Returning true consumes the long press, so the card's plain click handler
                    // does not also fire for it.
                    return true;
                }
            });
        }
    }

    public static class EventoViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitulo;
        public TextView txtDescricao;
        public TextView txtLocal;
        public TextView txtDataHora;
        public ImageView imgEvento;

        /**
         * All five views are looked up once per holder here, so later binds only set their
         * contents.
         */
        public EventoViewHolder(View itemView) {
            super(itemView);

            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            txtDescricao = itemView.findViewById(R.id.txtDescricao);
            txtLocal = itemView.findViewById(R.id.txtLocal);
            txtDataHora = itemView.findViewById(R.id.txtDataHora);
            imgEvento = itemView.findViewById(R.id.imgEvento);
        }
    }

    // interface for callBack click event
    public interface EventoOnClickListener {

        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }
}
