/*
 * Binds a list of players to rows showing full name, number and photo. A tap stores that player in
 * the shared Informazioni.clickedPlayer and then asks the hosting MainActivity to open the player
 * screen. Photos load from Firebase Storage by each player's image path. A null path or "none"
 * shows the bundled default image instead.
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

import it.zaldetro.bbscout.MainActivity;
import it.zaldetro.bbscout.R;
import it.zaldetro.bbscout.entita.Player;
import it.zaldetro.bbscout.informazioni.Informazioni;

import java.util.ArrayList;

public class AdapterListaGiocatori extends RecyclerView.Adapter<AdapterListaGiocatori.CViewHolder> {

    /**
     * Held by reference, not copied, and must be non-null because getItemCount calls size on it.
     */
    ArrayList<Player> players;
    Context context;


    class CViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView textName;
        TextView textNumber;

        CViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.player_img);
            textName = itemView.findViewById(R.id.text_nome_player);
            textNumber = itemView.findViewById(R.id.text_number_player);
        }
    }


    /**
     * context must be a MainActivity, because the row click casts it to that type.
     */
    public AdapterListaGiocatori(ArrayList<Player> players, Context context) {
        this.players = players;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    @Override
    public AdapterListaGiocatori.CViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.player_row, viewGroup, false);

        return new CViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CViewHolder holder, final int position) {
        holder.textName.setText(players.get(position).getNome()+" "+players.get(position).getCognome());
        holder.textNumber.setText(players.get(position).getNumero());

        if (players.get(position).getImagePath() != null && !players.get(position).getImagePath().equals("none")) {
            StorageReference storageRef = FirebaseStorage.getInstance().getReference(players.get(position).getImagePath());
            GlideApp.with(context)
                    .load(storageRef)
                    .into(holder.img);
        } else {
            // Decodes the default drawable on each such bind, replacing whatever image the holder
            // showed before.
            Bitmap noImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
            holder.img.setImageBitmap(noImage);
        }
        // The listener captures the position at bind time, so it stores whichever player sits at
        // that index when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Informazioni.clickedPlayer = players.get(position);
                ((MainActivity) context).goFragmentPlayer();
            }
        });

    }


    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means RecyclerView reuses a holder only for that same
        // position.
        return position;
    }
}
