/*
 * Lists hidden videos as cards with title, size and thumbnail, and opens a dialog for the tapped
 * video offering play, delete and restore. One shared click listener finds the card's holder
 * through the view tag, reads its current adapter position and passes that position with the video
 * to selectedDialog. Play hands the file to another app through a FileProvider URI, delete asks
 * for confirmation and removes the file, and restore renames it back by stripping ".fvh". Delete
 * and restore drop the row from videoItems and notify the removal only when the file operation
 * succeeds.
 */
package it.gardatro.fvh.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.gardatro.fvh.R;
import it.gardatro.fvh.classes.RenameArguments;
import it.gardatro.fvh.classes.Video;
import it.gardatro.fvh.util.MediaScannerUtils;
import it.gardatro.fvh.util.RenameOperation;

import java.io.File;
import java.util.List;

/** Recycler view che gestisce la galleria interna **/

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private List<Video> videoItems;
    private Context mContext;
    private int sdkVersion;

    /**
     * Holds the card and its three child views, looked up once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private CardView cardView;
        private TextView path;
        private TextView size;
        private ImageView thumbnail;

        public ViewHolder(View itemView) {
            super(itemView);

            cardView=(CardView) itemView.findViewById(R.id.card_view);
            path = (TextView) itemView.findViewById(R.id.listview_path);
            size = (TextView) itemView.findViewById(R.id.listview_size);
            thumbnail = (ImageView) itemView.findViewById(R.id.listview_thumbnail);

        }
    }

    public VideoAdapter(Context context, List<Video> videoItems) {
        this.videoItems = videoItems;
        mContext = context;
    }


    @Override
    public VideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent without attaching, so the row gets layout params from the
        // parent while RecyclerView adds it later.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video, parent, false);
        return new VideoAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Video videoItem = videoItems.get(position);

        holder.path.setText(videoItem.getTitle());
        holder.size.setText(videoItem.getSize());
        Glide.with(mContext).load("file://"+videoItems.get(position).getThumb())
                .skipMemoryCache(false).into(holder.thumbnail);

        // Every card shares one listener; the holder stored as the tag is how that listener learns
        // which row was tapped.
        holder.cardView.setOnClickListener(clickListener);
        holder.cardView.setTag(holder);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder vholder = (ViewHolder) v.getTag();
            // The position is read at click time, not captured at bind time, because earlier
            // removals shift rows; NO_POSITION means the row is not currently laid out, so the tap
            // is ignored.
            int position = vholder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            Video current = videoItems.get(position);
            // The position read here is the one every dialog button later uses for removal.
            selectedDialog(current, position);

        }


    };
    /** Menù Video**/
    private void selectedDialog(Video current, int position) {
        final File selectedFile = new File(current.getFilePath());

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_video);
        ImageView image = (ImageView) dialog.findViewById(R.id.imageDialog);
        TextView textViewName = (TextView) dialog.findViewById(R.id.textName);
        TextView textViewSize = (TextView) dialog.findViewById(R.id.textSize);

        // If the thumbnail load throws NullPointerException, the trace is printed and the image
        // view is hidden instead of the dialog failing.
        try {
            Glide.with(mContext).load("file://"+videoItems.get(position).getThumb())
                    .skipMemoryCache(false).into(image);
        } catch (NullPointerException e) {
            e.printStackTrace();
            image.setVisibility(View.INVISIBLE);
        }

        textViewSize.setText(current.getSize());
        textViewName.setText(current.getFilePath());

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // Back cancels the dialog and consumes the key; every other key is left to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.cancel();
                    return true;
                }
                return false;
            }
        });


        // riproduzione video
        FloatingActionButton fab_play = (FloatingActionButton) dialog.findViewById(R.id.fab_play);
        fab_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority string has to match a FileProvider declared for the app; the read
                // grant flag lets the receiving player open the content URI.
                intent.setDataAndType(FileProvider.getUriForFile(mContext, "it.gardatro.fvh.provider", selectedFile), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(intent);
                dialog.cancel();
            }
        });
        // cancella video
        FloatingActionButton fab_delete = (FloatingActionButton) dialog.findViewById(R.id.fab_delete);
        fab_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) means only Yes or No closes the confirmation; the video
                // dialog itself is dismissed right after the confirmation is shown.
                new AlertDialog.Builder(mContext)
                        .setMessage(mContext.getText(R.string.confirmDelete))
                        .setCancelable(false)
                        .setPositiveButton(mContext.getText(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // A failed delete returns early, leaving the list and the
                                        // row unchanged.
                                        if (!selectedFile.delete()) {
                                            return;
                                        }
                                        MediaScannerUtils.informFileAdded(mContext, selectedFile);

                                        videoItems.remove(position);
                                        notifyItemRemoved(position);

                                    }

                                })
                        .setNegativeButton(mContext.getText(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    // No closes the confirmation without any other action.
                                    public void onClick(DialogInterface dialog, int id) {

                                    }

                                }).show();
                dialog.dismiss();


            }
        });

        // ripristina video
        FloatingActionButton fab_restore = (FloatingActionButton) dialog.findViewById(R.id.fab_restore);
        fab_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File oldFile = new File(videoItems.get(position).getFilePath());
                RenameOperation renameOp = new RenameOperation(mContext);
                // String.replace removes every ".fvh" in the name, e.g. "clip.mp4.fvh" becomes
                // "clip.mp4".
                RenameArguments args = new RenameArguments(oldFile, oldFile.getName().replace(".fvh", ""));
                boolean ok = renameOp.operate(args);
                // onResult, the media scanner notice and the row's removal run only when the
                // rename succeeded.
                if (ok) {
                    renameOp.onResult(ok, args);
                    MediaScannerUtils.informFileAdded(mContext, oldFile);

                    videoItems.remove(position);
                    notifyItemRemoved(position);
                    Toast.makeText(mContext, mContext.getString(R.string.restoreDone), Toast.LENGTH_SHORT).show();
                }

                // The dialog closes whether or not the rename succeeded.
                dialog.cancel();
            }

        });

        dialog.show();

    }

    @Override
    public int getItemCount() {

        return videoItems.size();
    }
}
