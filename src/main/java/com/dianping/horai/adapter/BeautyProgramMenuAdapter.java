/*
 * Lists plain program names and reports the tapped name to an optional OnItemClick listener.
 */
package com.dianping.horai.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.common.R;

import java.util.List;

public class BeautyProgramMenuAdapter extends RecyclerView.Adapter<BeautyProgramMenuAdapter.ProgramViewHolder> {
    private OnItemClick onItemClick;
    private List<String> programs;

    /**
     * The list is kept by reference, so changes made to it later appear only after a notify call
     * on this adapter.
     */
    public BeautyProgramMenuAdapter(List<String> programs) {
        this.programs = programs;
    }

    @NonNull
    @Override
    public ProgramViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.program_picker_menu_item, viewGroup, false);
        return new ProgramViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProgramViewHolder viewHolder, int i) {
        viewHolder.bindView(programs.get(i));
        // The listener reads the name at the bind-time index i and is replaced whenever the holder
        // is bound again.
        viewHolder.itemView.setOnClickListener(view -> {
            // With no listener set, taps do nothing.
            if(onItemClick != null) {
                onItemClick.onClick(programs.get(i));
            }
        });
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    /**
     * Can be set or replaced at any time, because the click handler reads this field at tap time.
     */
    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onClick(String name);
    }

    class ProgramViewHolder extends RecyclerView.ViewHolder {
        TextView programNameView;

        public ProgramViewHolder(View itemView) {
            super(itemView);
            programNameView = itemView.findViewById(R.id.item_text);
        }

        public void bindView(String name) {
            programNameView.setText(name);
        }
    }
}
