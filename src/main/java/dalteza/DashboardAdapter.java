/*
 * Shows dashboard cards in a RecyclerView and lets the user narrow them by header text. Each
 * card's type picks one of two layouts: type 0 gets the detail layout, and every other type gets
 * the image layout, with onCreateViewHolder and onBindViewHolder agreeing on that split. getFilter
 * builds a new list from allItems and swaps it into filteredItems, which item counts, view types,
 * binding and clicks all read. A tap on a card checks its action type and then opens
 * DashboardListviewActivity, opens a form, or asks the presenter to show action options.
 */
package dalteza;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dataon.decimal.Model.Pojo.DashboardRecycler;
import dataon.decimal.Utility.Logger;
import dataon.decimal.jsfconnectorapp.connector_prod.R;
import dataon.decimal.view.Presenter.FormViewPresenterImpl;
import dataon.decimal.view.activity.DashboardListviewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Full unfiltered list; every filter pass searches this one, so clearing the search brings
     * back every item.
     */
    public ArrayList<DashboardRecycler> allItems;
    public Activity activity;
    /**
     * Starts as the same list object as allItems and is only ever replaced, not edited, by
     * publishResults.
     */
    public ArrayList<DashboardRecycler> filteredItems;
    /**
     * Told the match count after each filter pass.
     */
    public FilterResultListener resultListener;
    public FormViewPresenter presenter;

    public DashboardAdapter(ArrayList<DashboardRecycler> items,
                             Activity activity,
                             FilterResultListener resultListener,
                              LinearLayout linearLayout) {

        this.allItems = items;
        this.activity = activity;
        this.filteredItems = items;

        this.resultListener = resultListener;

        // The activity must also implement FormView, or this cast throws ClassCastException when
        // the adapter is built; the presenter serves the PERFORM_ACTIONS tap.
        this.presenter = new FormViewPresenterImpl((FormView) activity, activity,linearLayout);

    }

    /**
     * viewType comes from getItemViewType, which yields 0, 1 or -1; 0 gets the detail layout, and
     * both 1 and -1 fall through to the image layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        switch (viewType) {

            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dashboard_recyclerview_item, parent, false);
                return new DashboardItemViewHolder(view);

            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dashboard_recyclerview_image, parent, false);
                return new DashboardImageViewHolder(view);

            case 2:
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dashboard_recyclerview_image, parent, false);
                return new DashboardImageViewHolder(view);

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Types other than 0 and 1, such as 2, map to -1, which onCreateViewHolder sends to its
        // default branch; the type must match the holder cast done in onBindViewHolder.
        switch (filteredItems.get(position).type) {

            case 0:
                return 0;

            case 1:
                return 1;

            default:
                return -1;

        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Android runs this step on a worker thread and publishResults on the UI thread.
            // Matching is a case-insensitive substring test on cardHeader, so typing "tas" keeps a
            // card headed "My Tasks"; each item's cardHeader must be non-null here.
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {

                final ArrayList<DashboardRecycler> filtered = new ArrayList<>();
                String searchString = charSequence.toString();
                // An empty query keeps every item.
                if (searchString.isEmpty()) {
                    filtered.addAll(allItems);
                } else {

                    for (DashboardRecycler item : allItems) {
                        if (item.cardHeader.toLowerCase().contains(searchString.toLowerCase())) {
                            filtered.add(item);
                        }
                    }

                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                filterResults.count = filtered.size();
                return filterResults;

            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // filteredItems is swapped only here, on the UI thread, and then the whole list is
                // redrawn.
                filteredItems = (ArrayList<DashboardRecycler>) filterResults.values;
                notifyDataSetChanged();
                // The listener gets the number of matches, which is 0 when nothing matched.
                resultListener.updateFooterVisibility(filterResults.count);
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // A null entry skips binding but still gets a click listener below.
        DashboardRecycler item = filteredItems.get(position);

        if (item != null) {
            // Uses the same split as onCreateViewHolder: 0 fills the detail fields, and every
            // other type fills the image holder.
            switch (item.type) {

                case 0:
                    DashboardItemViewHolder itemViewHolder = (DashboardItemViewHolder) holder;
                    itemViewHolder.bind(item);
                    break;

                case 1:
                    DashboardImageViewHolder imageViewHolder = (DashboardImageViewHolder) holder;
                    imageViewHolder.bind(item);
                    break;

                case 2:
                default:
                    DashboardImageViewHolder imageViewHolder2 = (DashboardImageViewHolder) holder;
                    imageViewHolder2.bind(item);
                    break;
            }
        }

        // Each time it fires, the listener looks up the item at the position given to this bind
        // call. getActionType() must be non-null, and an action type that matches no branch does
        // nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(activity, DashboardListviewActivity.class);

                // LIST_VIEW opens the list screen with the card's list definition id under
                // "listView" and its header under "headerName".
                if(filteredItems.get(position).getActionType().equals("LIST_VIEW")) {
                    intent.putExtra("listView", filteredItems.get(position).listViewDefnId);
                    intent.putExtra("headerName", filteredItems.get(position).getCardHeader());
                    activity.startActivity(intent);
                }else if(filteredItems.get(position).getActionType().equals("FORM_ID") && filteredItems.get(position).formId != null ) {
                    // FORM_ID acts only when formId is set; the form is opened through
                    // Utils.openForm.
                    Utils.openForm(activity, null, filteredItems.get(position).formId,0,"",false, false);
                    intent.putExtra("formView",filteredItems.get(position).formId);
                }else if(filteredItems.get(position).getActionType().equals("PERFORM_ACTIONS")) {
                    // PERFORM_ACTIONS passes ACTION_GRP_TASK_DFN to the presenter. The text is
                    // parsed as a JSONArray when it starts with "[", for example "[1,2]", or as a
                    // JSONObject when it starts with "{"; blank or other text leaves
                    // additionalData empty.
                    JSONObject additionalData = new JSONObject();
                    try {
                        if (!AppUtils2.isBlankValue(filteredItems.get(position).actionGrpTaskDfn)) {
                            if (filteredItems.get(position).actionGrpTaskDfn.startsWith("[")) {
                                additionalData.put("ACTION_GRP_TASK_DFN", new JSONArray(filteredItems.get(position).actionGrpTaskDfn));
                            } else if (filteredItems.get(position).actionGrpTaskDfn.startsWith("{")) {
                                additionalData.put("ACTION_GRP_TASK_DFN", new JSONObject(filteredItems.get(position).actionGrpTaskDfn));
                            }
                        }
                        // Reached even when additionalData is empty; a parse failure above jumps
                        // to the catch, so the options are not shown in that case.
                        presenter.showOptionsWithFlag(0, additionalData, null, null,"","",false);
                    }catch (Exception e){
                        Logger.logException(e);
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    public class DashboardImageViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;

        public DashboardImageViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(dataon.decimal.R.id.tv_recyclerItem);
            this.imageView = view.findViewById(dataon.decimal.R.id.iv_recyclerItem);
        }

        /**
         * The image comes from getData() used as a drawable resource id.
         */
        public void bind(DashboardRecycler item) {
            this.titleView.setText(item.getCardHeader());
            this.imageView.setImageResource(item.getData());
        }

    }

    public class DashboardItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, detailView, appointmentView;

        public DashboardItemViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(dataon.decimal.R.id.tv_item_title);
            this.detailView = view.findViewById(dataon.decimal.R.id.tv_item_detail);
            this.appointmentView = view.findViewById(dataon.decimal.R.id.tv_appointment);

        }

        public void bind(DashboardRecycler item) {
            // cardHeader must be non-null. An empty header hides the title and a non-empty one
            // shows it again, which matters because holders are recycled between cards.
            if (item.cardHeader.equals("")) {
                this.titleView.setVisibility(View.GONE);
            } else {
                this.titleView.setVisibility(View.VISIBLE);
            }
            this.titleView.setText(item.getCardHeader());
            this.detailView.setText(item.getDetail());
            this.appointmentView.setText(item.getAppointment());
        }
    }
}
