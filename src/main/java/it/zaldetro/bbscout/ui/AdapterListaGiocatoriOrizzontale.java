/*
 * Shows players as cards with number and photo and keeps one card marked as selected. A tap moves
 * the check mark to that card, records its position and asks the owning FragmentMatch to redraw
 * its statistics. The fragment can read the choice back through getSelected. Selection starts at
 * the first player. Photos follow the same Firebase Storage or default-image rule as
 * AdapterListaGiocatori.
 */
package it.zaldetro.bbscout.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import it.zaldetro.bbscout.R;
import it.zaldetro.bbscout.entita.Player;
import it.zaldetro.bbscout.fragment.FragmentMatch;

import java.util.ArrayList;

public class AdapterListaGiocatoriOrizzontale extends RecyclerView.Adapter<AdapterListaGiocatoriOrizzontale.CViewHolder> {

    ArrayList<Player> players;
    Context context;
    /**
     * Index into players of the marked card; starts at 0.
     */
    int selected;
    FragmentMatch fragmentMatch;
    /**
     * Holder now showing the check mark. It is set only while binding the selected position, and
     * the click handler relies on that bind having happened.
     */
    CViewHolder currentSelected;

    class CViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView textNumber;
        ImageView checkSelected;

        CViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_player);
            textNumber = itemView.findViewById(R.id.text_number_player);
            checkSelected = itemView.findViewById(R.id.selected);
        }
    }


    public AdapterListaGiocatoriOrizzontale(ArrayList<Player> players, Context context, FragmentMatch fragmentMatch) {
        this.players = players;
        this.context = context;
        this.fragmentMatch = fragmentMatch;
        selected = 0;
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    @Override
    public AdapterListaGiocatoriOrizzontale.CViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.player_card_match, viewGroup, false);
        return new CViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdapterListaGiocatoriOrizzontale.CViewHolder holder, final int position) {
        holder.textNumber.setText(players.get(position).getNumero());
        if (players.get(position).getImagePath() != null && !players.get(position).getImagePath().equals("none")) {
            StorageReference storageRef = FirebaseStorage.getInstance().getReference(players.get(position).getImagePath());
            GlideApp.with(context)
                    .load(storageRef)
                    .into(holder.img);
        } else {
            Bitmap defaultImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
            holder.img.setImageBitmap(defaultImg);
        }
        // Only the selected row has its mark turned on here; other rows are not reset, since each
        // position keeps its own holder.
        if(position == selected) {
            this.currentSelected = holder;
            this.currentSelected.checkSelected.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old mark must be hidden before currentSelected is replaced, otherwise two
                // cards would show it.
                currentSelected.checkSelected.setVisibility(View.INVISIBLE);
                selected = position;
                currentSelected = holder;
                currentSelected.checkSelected.setVisibility(View.VISIBLE);
                // Called after selected is updated, so a getSelected call made during the redraw
                // already returns the tapped player.
                fragmentMatch.drawAllStatistics();
            }
        });
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, since selected starts at 0.
     */
    public Player getSelected() {
        return players.get(selected);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Per-position view types keep each holder tied to one position, which the check-mark
        // tracking through currentSelected depends on.
        return position;
    }
}
