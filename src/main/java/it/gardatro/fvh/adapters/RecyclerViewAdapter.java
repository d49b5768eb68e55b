/*
 * Binds a list of videos to gallery cards showing title and thumbnail, and hides a video when its
 * card is tapped by renaming its file with an added ".fvh" suffix. A successful rename leads to
 * RenameOperation.onResult, a media scanner notice for the old file, removal of the item from
 * itemList and a removal notification, so the card disappears. The held cursor can be replaced
 * through swapCursor, which refreshes the whole list only when the new cursor is not null.
 */
package it.gardatro.fvh.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import it.gardatro.fvh.R;
import it.gardatro.fvh.classes.RenameArguments;
import it.gardatro.fvh.classes.Video;
import it.gardatro.fvh.util.MediaScannerUtils;
import it.gardatro.fvh.util.RenameOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {

    /**
     * Backing list for count, binding and removal; the constructor keeps the caller's list itself,
     * so removals here change that same list.
     */
    private List<Video> itemList;
    private Context context;
    ArrayList<Video> checkedList;
    Cursor dataCursor;


    public RecyclerViewAdapter(Context context, List<Video> itemList, ArrayList<Video> checkedList, Cursor cursor) {
        this.itemList = itemList;
        this.context = context;
        this.checkedList = checkedList;
        this.dataCursor = cursor;

    }
    public ArrayList<Video> getCheckedItems() {
        return checkedList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolders holder, final int position) {
        holder.title.setText(itemList.get(position).getTitle());
        Glide.with(context).load("file://"+ itemList.get(position).getThumb())
                .skipMemoryCache(false).into(holder.image);

        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the bound position goes stale once earlier items are removed
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                File oldFile = new File(itemList.get(current).getFilePath());
                RenameOperation renameOp = new RenameOperation(context);
                // Hiding appends ".fvh" to the full name, e.g. "clip.mp4" becomes "clip.mp4.fvh";
                // oldFile still points at the original path.
                RenameArguments args = new RenameArguments(oldFile,oldFile.getName() + ".fvh");
                boolean ok = renameOp.operate(args);
                // onResult, the media scanner notice and the card's removal run only when the
                // rename succeeded.
                if (ok) {
                    renameOp.onResult(ok, args);
                    MediaScannerUtils.informFileAdded(context, oldFile);

                    itemList.remove(current);
                    notifyItemRemoved(current);
                    Toast.makeText(context, context.getString(R.string.hideDone), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent; the RecyclerView attaches the returned view itself.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery, null);
        return new RecyclerViewHolders(layoutView);
    }

    public Cursor swapCursor(Cursor cursor) {
        // Passing the cursor already held does nothing and returns null instead of that cursor.
        if (dataCursor == cursor) {
            return null;
        }
        // The previous cursor is handed back, not closed, so the caller decides what happens to
        // it.
        Cursor oldCursor = dataCursor;
        this.dataCursor = cursor;
        if (cursor != null) {
            this.notifyDataSetChanged();
        }
        return oldCursor;
    }
}
