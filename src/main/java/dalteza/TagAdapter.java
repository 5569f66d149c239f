/*
 * Shows a list of strings as tags in a RecyclerView and allows one selection at a time.
 * selectedPosition holds the chosen index, or -1 for none. A tap on a tag's text stores its
 * position and calls notifyDataSetChanged, so every row is rebound and the previous choice goes
 * back to the plain style. The adapter keeps the caller's list object itself.
 */
package dalteza;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import decimal.com.cameradataon.R;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TagAdapter extends RecyclerView.Adapter {
    public int selectedPosition;
    @NotNull
    public final ArrayList<String> tags;

    public TagAdapter(@NotNull ArrayList<String> listTag) {
        this.tags = listTag;
        // -1 matches no row, so all tags start unselected.
        this.selectedPosition = -1;
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TagViewHolder instances.
        bindTagHolder((TagViewHolder) holder, position);
    }

    @NotNull
    public TagViewHolder createTagHolder(@NotNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the layout's own params while leaving
        // RecyclerView to add the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tag_recycle, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagHolder(parent, viewType);
    }

    public void bindTagHolder(@NotNull TagViewHolder holder, int position) {
        TextView tagText = holder.getTagText();
        if (tagText != null) {
            tagText.setText(this.tags.get(position));
        }
        TextView it;
        // Both branches set background, text color and style, because a recycled holder keeps
        // whatever its last bind applied.
        if (this.selectedPosition == position) {
            View tagParent = holder.getTagParent();
            if (tagParent != null) {
                tagParent.setBackgroundResource(R.drawable.rounded_tag_selected_bg);
            }
            it = holder.getTagText();
            if (it != null) {
                // -1 is the int for opaque white.
                it.setTextColor(-1);
            }
            it = holder.getTagText();
            if (it != null) {
                // Style 1 is Typeface.BOLD.
                it.setTypeface(null, 1);
            }
        } else {
            View tagParent = holder.getTagParent();
            if (tagParent != null) {
                tagParent.setBackgroundResource(R.drawable.rounded_tag_bg);
            }
            it = holder.getTagText();
            if (it != null) {
                it.setTextColor(Color.parseColor("#ae0000ff"));
            }
            it = holder.getTagText();
            if (it != null) {
                // Style 0 is Typeface.NORMAL.
                it.setTypeface(null, 0);
            }
        }

        TextView tagText2 = holder.getTagText();
        if (tagText2 != null) {
            tagText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // position is the value captured at bind time; the full refresh rebinds every
                    // row with a new listener.
                    TagAdapter.this.setSelectedPosition(position);
                    TagAdapter.this.notifyDataSetChanged();
                }
            });
        }

    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public static final class TagViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        public TextView tagText;
        @Nullable
        public View tagParent;

        @Nullable
        public final TextView getTagText() {
            return this.tagText;
        }

        @Nullable
        public final View getTagParent() {
            return this.tagParent;
        }

        public TagViewHolder(@NotNull View itemView) {
            super(itemView);
            // Either view may be absent from the layout, so both fields can be null and every use
            // checks them.
            this.tagText = itemView.findViewById(R.id.txt_tag);
            this.tagParent = itemView.findViewById(R.id.tag_parent_layout);
        }
    }

    public static final class Companion {
    }
}
