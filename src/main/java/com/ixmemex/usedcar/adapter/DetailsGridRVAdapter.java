/*
 * Shows label/value cells, such as the rows SearchActivity's getCarItemLsit builds from a Car.
 * Each CarItem is bound to one inflated card, with its value and its key in two text views.
 */
package com.ixmemex.usedcar.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.domain.CarItem;

import java.util.List;

public class DetailsGridRVAdapter extends RecyclerView.Adapter<DetailsGridRVAdapter.DetailsGridViewHolder> {

    List<CarItem> carList;

    public DetailsGridRVAdapter(List<CarItem> carList){
        this.carList = carList;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public DetailsGridViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the grid's layout params apply to each
        // cell.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.details_grid_item, viewGroup, false);
        DetailsGridViewHolder pvh = new DetailsGridViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(DetailsGridViewHolder detailsGridViewHolder, int i) {
        // The value is set before the key, and both come from the same list entry; a null value
        // leaves that text view empty.
        detailsGridViewHolder.value.setText(carList.get(i).getValue());
        detailsGridViewHolder.key.setText(carList.get(i).getKey());
    }

    @Override
    public int getItemCount() {
        // Reads the list passed in at construction, so later changes only show once the adapter is
        // notified.
        return carList.size();
    }

    public static class DetailsGridViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView value;
        TextView key;
        DetailsGridViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            value = (TextView)itemView.findViewById(R.id.tv_value);
            key = (TextView)itemView.findViewById(R.id.tv_key);
        }
    }
}
