/*
 * Binds one JSON record to a card row with up to eight configured text slots, optional icons, a
 * sync-status stripe and a nested list. bind reads the record at the holder's adapter position.
 * For each of V_REF_KEY_1 to V_REF_KEY_8 it takes that slot's config, chooses the attribute by a
 * business rule, optionally prefixes a label and hides blank slots. It also installs click and
 * long-press listeners that run the configured actions whose LV_ACTION_TYPE matches, through the
 * CardActionHandler that bind creates. The nested list is built by setupNestedList, and
 * getOrientation chooses between the two item maps.
 */
package dalteza;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dataon.decimal.R;
import dataon.decimal.Utility.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateFiveViewHolder extends RecyclerView.ViewHolder {

    /**
     * Views cached by the constructor. field1View to field6View pair with icon1View to icon6View
     * and are filled from V_REF_KEY_3 to V_REF_KEY_8 in order, so V_REF_KEY_3 drives field1View
     * and icon1View.
     */
    public TextView idView;
    public TextView userNameView;
    public TextView field1View;
    public TextView field2View;
    public TextView field3View;
    public TextView field4View;
    public TextView field5View;
    public TextView field6View;
    public ImageView icon1View;
    public ImageView icon2View;
    public ImageView icon3View;
    public ImageView icon4View;
    public ImageView icon5View;
    public ImageView icon6View;
    public RecyclerView nestedListView;
    public LinearLayout rowLayout;

    /**
     * Nested items keyed by parent adapter position. bind replaces this map with the one passed
     * in, and any entry at all makes the nested list horizontal.
     */
    public HashMap<Integer, ArrayList<JSONObject>> primaryItems = new HashMap<>();
    /**
     * Items for the vertical nested list; they are used only when primaryItems is empty.
     */
    public HashMap<Integer, ArrayList<JSONObject>> secondaryItems = new HashMap<>();

    public ImageView syncStatusView;
    /**
     * context, dataSource and actionHandler stay null until bind sets them. loadIcon and
     * setupNestedList read context.
     */
    public Context context;
    public FormViewPresenter dataSource;
    public ActionListener actionHandler;
    /**
     * Record paths passed to the action handler and to the nested adapter. When a row lacks
     * REC_SYNC_STATUS, their values in the row also build the sync-status lookup query.
     */
    public String primaryKey;
    public String secondaryKey;

    /**
     * Looks up each child view once so that bind only sets content and visibility. The two keys
     * are kept for the handler and adapter that bind creates.
     */
    public TemplateFiveViewHolder(View itemView, String primaryKey, String secondaryKey){

        super(itemView);

        idView = (TextView) itemView.findViewById(R.id.aof_id);
        userNameView = (TextView) itemView.findViewById(R.id.userName);

        field1View = (TextView) itemView.findViewById(R.id.tvField1);
        field3View = (TextView) itemView.findViewById(R.id.tvField3);
        rowLayout = (LinearLayout) itemView.findViewById(R.id.ll3);

        field2View = (TextView) itemView.findViewById(R.id.tvField2);
        field4View = (TextView) itemView.findViewById(R.id.tvField4);

        field5View = (TextView) itemView.findViewById(R.id.tvField5);
        field6View = (TextView) itemView.findViewById(R.id.tvField6);

        icon1View = (ImageView) itemView.findViewById(R.id.imgTV1);
        icon3View = (ImageView) itemView.findViewById(R.id.imgTV3);
        icon2View = (ImageView) itemView.findViewById(R.id.imgTV2);
        icon4View = (ImageView) itemView.findViewById(R.id.imgTV4);
        icon5View = (ImageView) itemView.findViewById(R.id.imgTV5);
        icon6View = (ImageView) itemView.findViewById(R.id.imgTV6);
        nestedListView = itemView.findViewById(R.id.recycler_listview_hor_ver);

        syncStatusView = (ImageView) itemView.findViewById(R.id.ivSyncStatus);

        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;

    }

    /**
     * A JSONException at any step stops the rest of binding and is only logged. Views past that
     * point keep whatever state the previous row bound to this recycled holder left. context must
     * be an Activity: each rule check casts it, and a ClassCastException is not covered by the
     * catch.
     */
    public void bind(RecyclerView.ViewHolder holder, Context context, HashMap<String, JSONObject> vaolFieldRefValues, JSONArray dataArray, ArrayList<JSONObject> actions, FormViewPresenter dataSource, HashMap<Integer, ArrayList<JSONObject>> primary, HashMap<Integer, ArrayList<JSONObject>> secondary){

        this.context = context;
        this.dataSource = dataSource;
        this.primaryItems = primary;
        this.secondaryItems = secondary;
        // A new handler is built on every bind, so clicks on this holder use the context and data
        // source of the latest bind.
        actionHandler = new CardActionHandler(context, this.dataSource, primaryKey, secondaryKey);

        try {

            // For an out-of-range position, such as NO_POSITION (-1) while the item is being
            // removed, getJSONObject throws, and binding ends in the catch below.
            JSONObject rowData = dataArray.getJSONObject(holder.getAdapterPosition());

            // Starts empty so that, when V_REF_KEY_1 is absent, optString returns empty strings
            // and optInt returns 0 below.
            JSONObject component1 = new JSONObject();
            String attribute1, finalAttribute1, componentLabel, showLabel, text1;

            if(vaolFieldRefValues.containsKey("V_REF_KEY_1")){
                component1 = vaolFieldRefValues.get("V_REF_KEY_1");
            }

            attribute1 = component1.optString("ATTRIBUTE_ID");

            // When the rule named by BR_VALIDATION_ID evaluates false, the slot reads
            // FAILURE_ATTRIBUTE_ID instead of ATTRIBUTE_ID. All eight slots follow this pattern.
            if(!ActionFilter.evaluateBusinessRule((Activity) context, dataSource.getSelectedValues(), component1.optInt("BR_VALIDATION_ID"))){ //Evaluating Failure Case attribute
                finalAttribute1 = component1.optString("FAILURE_ATTRIBUTE_ID");
            }else{
                finalAttribute1 = attribute1;
            }

            componentLabel = Utils.getLocalizedValue(component1.optString("COMPONENT_LABEL"), component1.opt("COMPONENT_LABEL_LANGUAGES"));
            showLabel = component1.optString("SHOW_LABEL");
            // The value found at the chosen attribute path is both the displayed text and the
            // input to the blank check that sets visibility.
            text1 = Utils.getNestedValue(rowData, finalAttribute1);

            idView.setText(text1);

            // With SHOW_LABEL equal to Y in any case, the localized label is prefixed with one
            // space, e.g. label Amount and value 120 give "Amount 120".
            if(showLabel.equalsIgnoreCase("Y"))
                idView.setText(componentLabel+" "+text1);

            // Visibility is set both ways on every bind, because a recycled holder can arrive with
            // this view hidden by an earlier row.
            if(AppUtils2.isBlankValue(text1))
                idView.setVisibility(View.GONE);
            else
                idView.setVisibility(View.VISIBLE);

            // A synced record ("Y") gets the synced colour, any other status the red list colour
            String syncStatus;
            // The status stored in the row wins. Otherwise LovRegistry is queried with the row's
            // secondaryKey value first and its primaryKey value second.
            if(rowData.has("REC_SYNC_STATUS"))
                syncStatus = rowData.optString("REC_SYNC_STATUS");
            else {
                syncStatus = LovRegistry.getInstance(context).getValue(AppUtils2.buildSyncStatusQuery(Utils.getNestedValue(rowData, secondaryKey), Utils.getNestedValue(rowData, primaryKey)), "REC_SYNC_STATUS");
            }

            // Made visible first so that a stripe hidden for an earlier row comes back; a null or
            // empty status hides it again.
            syncStatusView.setVisibility(View.VISIBLE);
            if(AppUtils2.isNullOrEmptyValue(syncStatus))
                syncStatusView.setVisibility(View.GONE);
            else if(syncStatus.equals("Y")) // Success
                syncStatusView.setBackgroundColor(ContextCompat.getColor(context, dataon.decimal.jsfconnectorapp.connector_prod.R.color.colorSyncedRecord));
            else // Failed
                syncStatusView.setBackgroundColor(ContextCompat.getColor(context, dataon.decimal.jsfconnectorapp.connector_prod.R.color.red_list));

            // Slot 2 repeats slot 1's steps for the user-name line, which has no icon.
            JSONObject component2 = new JSONObject();
            String attribute2, finalAttribute2;

            if(vaolFieldRefValues.containsKey("V_REF_KEY_2")){
                component2 = vaolFieldRefValues.get("V_REF_KEY_2");
            }

            attribute2 = component2.optString("ATTRIBUTE_ID");

            if(!ActionFilter.evaluateBusinessRule((Activity) context, dataSource.getSelectedValues(), component2.optInt("BR_VALIDATION_ID"))){
                finalAttribute2 = component2.optString("FAILURE_ATTRIBUTE_ID");
            }else {
                finalAttribute2 = attribute2;
            }

            componentLabel = Utils.getLocalizedValue(component2.optString("COMPONENT_LABEL"), component2.opt("COMPONENT_LABEL_LANGUAGES"));
            showLabel = component2.optString("SHOW_LABEL");
            text1 = Utils.getNestedValue(rowData, finalAttribute2);

            userNameView.setText(text1);

            if(showLabel.equalsIgnoreCase("Y"))
                userNameView.setText(componentLabel+" "+text1);

            if(AppUtils2.isBlankValue(text1)){
                userNameView.setVisibility(View.GONE);
            }else{
                userNameView.setVisibility(View.VISIBLE);
            }

            JSONObject component3 = new JSONObject();
            String attribute3, finalAttribute3;

            if(vaolFieldRefValues.containsKey("V_REF_KEY_3")){
                component3 = vaolFieldRefValues.get("V_REF_KEY_3");
            }

            attribute3 = component3.optString("ATTRIBUTE_ID");

            if(!ActionFilter.evaluateBusinessRule((Activity) context, dataSource.getSelectedValues(), component3.optInt("BR_VALIDATION_ID"))){
                finalAttribute3 = component3.optString("FAILURE_ATTRIBUTE_ID");
            }else {
                finalAttribute3 = attribute3;
            }

            componentLabel = Utils.getLocalizedValue(component3.optString("COMPONENT_LABEL"), component3.opt("COMPONENT_LABEL_LANGUAGES"));
            showLabel = component3.optString("SHOW_LABEL");
            text1 = Utils.getNestedValue(rowData, finalAttribute3);

            // loadIcon runs before the blank check. It may show the icon, which the blank-text
            // branch then hides; with non-blank text the icon keeps whatever loadIcon set.
            loadIcon(component3.optString("COMPONENT_ICON"), icon1View);
            field1View.setText(text1);

            if(showLabel.equalsIgnoreCase("Y")){
                field1View.setText(componentLabel+" "+text1);
            }

            if(AppUtils2.isBlankValue(text1))
            {
                field1View.setVisibility(View.GONE);
                icon1View.setVisibility(View.GONE);
            }
            else
            {
                field1View.setVisibility(View.VISIBLE);
            }

            JSONObject component4 = new JSONObject();
            String attribute4, finalAttribute4;

            if(vaolFieldRefValues.containsKey("V_REF_KEY_4")){
                component4 = vaolFieldRefValues.get("V_REF_KEY_4");
            }

            attribute4 = component4.optString("ATTRIBUTE_ID");

            if(!ActionFilter.evaluateBusinessRule((Activity) context, dataSource.getSelectedValues(), component4.optInt("BR_VALIDATION_ID"))){
                finalAttribute4 = component4.optString("FAILURE_ATTRIBUTE_ID");
            }else {
                finalAttribute4 = attribute4;
            }

            componentLabel = Utils.getLocalizedValue(component4.optString("COMPONENT_LABEL"), component4.opt("COMPONENT_LABEL_LANGUAGES"));
            showLabel = component4.optString("SHOW_LABEL");
            text1 = Utils.getNestedValue(rowData, finalAttribute4);

            loadIcon(component4.optString("COMPONENT_ICON"), icon2View);
            field2View.setText(text1);

            if(showLabel.equalsIgnoreCase("Y")){
                field2View.setText(componentLabel+" "+text1);
            }

            if(AppUtils2.isBlankValue(text1))
            {
                field2View.setVisibility(View.GONE);
                icon2View.setVisibility(View.GONE);
            }
            else
            {
                field2View.setVisibility(View.VISIBLE);
            }

            JSONObject component5 = new JSONObject();
            String attribute5, finalAttribute5;

            if(vaolFieldRefValues.containsKey("V_REF_KEY_5")){
                component5 = vaolFieldRefValues.get("V_REF_KEY_5");
            }

            attribute5 = component5.optString("ATTRIBUTE_ID");

            if(!ActionFilter.evaluateBusinessRule((Activity) context, dataSource.getSelectedValues(), component5.optInt("BR_VALIDATION_ID"))){
                finalAttribute5 = component5.optString("FAILURE_ATTRIBUTE_ID");
            }else {
                finalAttribute5 = attribute5;
            }

            componentLabel = Utils.getLocalizedValue(component5.optString("COMPONENT_LABEL"), component5.opt("COMPONENT_LABEL_LANGUAGES"));
            showLabel = component5.optString("SHOW_LABEL");
            text1 = Utils.getNestedValue(rowData, finalAttribute5);

            loadIcon(component5.optString("COMPONENT_ICON"), icon3View);
            field3View.setText(text1);

            if(showLabel.equalsIgnoreCase("Y")){
                field3View.setText(componentLabel+" "+text1);
            }


            // This slot also controls rowLayout, so blank text hides the whole layout and
            // non-blank text shows it again.
            if(AppUtils2.isBlankValue(text1))
            {
                field3View.setVisibility(View.GONE);
                icon3View.setVisibility(View.GONE);
                rowLayout.setVisibility(View.GONE);
            }
            else
            {
                field3View.setVisibility(View.VISIBLE);
                rowLayout.setVisibility(View.VISIBLE);
            }

            JSONObject component6 = new JSONObject();
            String attribute6, finalAttribute6;

            if(vaolFieldRefValues.containsKey("V_REF_KEY_6")){
                component6 = vaolFieldRefValues.get("V_REF_KEY_6");
            }

            attribute6 = component6.optString("ATTRIBUTE_ID");

            if(!ActionFilter.evaluateBusinessRule((Activity) context, dataSource.getSelectedValues(), component6.optInt("BR_VALIDATION_ID"))){
                finalAttribute6 = component6.optString("FAILURE_ATTRIBUTE_ID");
            }else {
                finalAttribute6 = attribute6;
            }

            componentLabel = Utils.getLocalizedValue(component6.optString("COMPONENT_LABEL"), component6.opt("COMPONENT_LABEL_LANGUAGES"));
            showLabel = component6.optString("SHOW_LABEL");
            text1 = Utils.getNestedValue(rowData, finalAttribute6);

            loadIcon(component6.optString("COMPONENT_ICON"), icon4View);
            field4View.setText(text1);

            if(showLabel.equalsIgnoreCase("Y"))
                field4View.setText(componentLabel+" "+text1);


            if(AppUtils2.isBlankValue(text1)){
                field4View.setVisibility(View.GONE);
                icon4View.setVisibility(View.GONE);
            }
            else{
                field4View.setVisibility(View.VISIBLE);
            }

            JSONObject component7 = new JSONObject();
            String attribute7, finalAttribute7;

            if(vaolFieldRefValues.containsKey("V_REF_KEY_7")){
                component7 = vaolFieldRefValues.get("V_REF_KEY_7");
            }

            attribute7 = component7.optString("ATTRIBUTE_ID");

            if(!ActionFilter.evaluateBusinessRule((Activity) context, dataSource.getSelectedValues(), component7.optInt("BR_VALIDATION_ID"))){
                finalAttribute7 = component7.optString("FAILURE_ATTRIBUTE_ID");
            }else {
                finalAttribute7 = attribute7;
            }

            componentLabel = Utils.getLocalizedValue(component7.optString("COMPONENT_LABEL"), component7.opt("COMPONENT_LABEL_LANGUAGES"));
            showLabel = component7.optString("SHOW_LABEL");
            text1 = Utils.getNestedValue(rowData, finalAttribute7);

            loadIcon(component7.optString("COMPONENT_ICON"), icon5View);
            field5View.setText(text1);

            if(showLabel.equalsIgnoreCase("Y"))
                field5View.setText(componentLabel+" "+text1);

            if(AppUtils2.isBlankValue(text1)){
                field5View.setVisibility(View.GONE);
                icon5View.setVisibility(View.GONE);
            }
            else{
                field5View.setVisibility(View.VISIBLE);
            }

            JSONObject component8 = new JSONObject();
            String attribute8, finalAttribute8;

            if(vaolFieldRefValues.containsKey("V_REF_KEY_8")){
                component8 = vaolFieldRefValues.get("V_REF_KEY_8");
            }

            attribute8 = component8.optString("ATTRIBUTE_ID");

            if(!ActionFilter.evaluateBusinessRule((Activity) context, dataSource.getSelectedValues(), component8.optInt("BR_VALIDATION_ID"))){
                finalAttribute8 = component8.optString("FAILURE_ATTRIBUTE_ID");
            }else {
                finalAttribute8 = attribute8;
            }
            componentLabel = Utils.getLocalizedValue(component8.optString("COMPONENT_LABEL"), component8.opt("COMPONENT_LABEL_LANGUAGES"));
            showLabel = component8.optString("SHOW_LABEL");
            text1 = Utils.getNestedValue(rowData, finalAttribute8);

            loadIcon(component8.optString("COMPONENT_ICON"), icon6View);
            field6View.setText(text1);

            if(showLabel.equalsIgnoreCase("Y"))
                field6View.setText(componentLabel+" "+text1);

            if(AppUtils2.isBlankValue(text1)){
                // This slot uses INVISIBLE rather than GONE, so a blank value still keeps its
                // space in the layout.
                field6View.setVisibility(View.INVISIBLE);
                icon6View.setVisibility(View.INVISIBLE);
            }
            else{
                field6View.setVisibility(View.VISIBLE);
            }

            // onSingleClick and onDoubleClick each run every action whose LV_ACTION_TYPE matches,
            // in list order, so two matching actions both fire.
            holder.itemView.setOnClickListener(new ItemClickListener(){

                @Override
                public void onDoubleClick(View view) {
                    for(int  i =0; i<actions.size(); i++){
                        JSONObject actionItem = actions.get(i);

                        // The match is exact and case-sensitive, space included, e.g. "double
                        // click" never matches.
                        if(actionItem.optString("LV_ACTION_TYPE").equals("DOUBLE CLICK")){
                            try {
                                // holder.getAdapterPosition() is evaluated at click time, so the index used is the
                                // one current when tapped, not the one at bind.
                                getActionHandler(TemplateFiveViewHolder.this).onDoubleClick(holder.getAdapterPosition(), actionItem, dataArray.get(holder.getAdapterPosition()));
                            }catch (JSONException je){
                                Logger.logException(je);
                            }
                        }
                    }
                }

                @Override
                public void onSingleClick(View view) {

                    for(int  i =0; i<actions.size(); i++){

                        JSONObject actionItem = actions.get(i);

                        if(actionItem.optString("LV_ACTION_TYPE").equals("SINGLE CLICK")){
                            try {
                                // The position is read at click time. If it is NO_POSITION,
                                // dataArray.get throws, and that action is skipped with only a log
                                // entry.
                                getActionHandler(TemplateFiveViewHolder.this).onSingleClick(holder.getAdapterPosition(), actionItem, dataArray.get(holder.getAdapterPosition()));
                            }catch (JSONException je){
                                Logger.logException(je);
                            }
                        }
                    }

                }
            });

            // Returns true even when no LONG PRESS action exists, so every long press is consumed
            // and no click follows it.
            holder.itemView.setOnLongClickListener((View view)->{

                for(int  i =0; i<actions.size(); i++){

                    JSONObject actionItem = actions.get(i);

                    if(actionItem.optString("LV_ACTION_TYPE").equals("LONG PRESS")){
                        dispatchAction(holder.getAdapterPosition(), actionItem, dataArray);
                    }
                }

                return true;
            });


            // The test looks at whole maps, not at this row's key, so a row without its own entry
            // still shows the nested list.
            if(this.secondaryItems.size() > 0 || this.primaryItems.size() > 0){

                    // parentTag starts from this holder's own position, while the row is read at
                    // the passed holder's position. Example: ARRAY_POSITION 4 at position 1 gives
                    // parentTag 4, and a stored 0 also counts; a missing or negative value keeps
                    // 1.
                    int parentTag = this.getAdapterPosition();
                    // Copies the row by re-parsing its JSON text, and only ARRAY_POSITION is read
                    // from the copy.
                    JSONObject dataObject = new JSONObject(dataArray.get(holder.getAdapterPosition()).toString());

                    // A stored ARRAY_POSITION takes precedence over the holder position
                    parentTag = dataObject.optInt("ARRAY_POSITION", -1) >= 0 ? dataObject.optInt("ARRAY_POSITION") : parentTag;

                    nestedListView.setVisibility(View.VISIBLE);
                    // The original row object from dataArray, not the copy, is handed to the
                    // nested adapter.
                    setupNestedList(nestedListView, dataArray.get(holder.getAdapterPosition()), parentTag);

            }else{
                nestedListView.setVisibility(View.GONE);
            }

        }catch (JSONException je){
            Logger.logException(je);
        }
    }

    /**
     * Runs the long-press handler for one action. A JSONException from an out-of-range position is
     * logged and swallowed, so the long-press loop moves on to the next action.
     */
    public final void dispatchAction(int position, JSONObject actionDetails, JSONArray dataArray){

        try {
            getActionHandler(TemplateFiveViewHolder.this).onLongPress(position, actionDetails, dataArray.get(position));
        }catch (JSONException je){
            Logger.logException(je);
        }

    }

    /**
     * Horizontal whenever primaryItems has any entry, whatever this row is. Only an empty
     * primaryItems gives vertical, and only then is secondaryItems read.
     */
    public final int getOrientation() {
        if (this.primaryItems.size() > 0) {
            return LinearLayoutManager.HORIZONTAL;
        }

        return LinearLayoutManager.VERTICAL;

    }

    /**
     * Creates a new layout manager and adapter on every bind. Items come from primaryItems when
     * horizontal and from secondaryItems when vertical, keyed by this.getAdapterPosition(). A missing key passes
     * null to the adapter.
     */
    public final void setupNestedList(RecyclerView nestedListView, Object dataObject, int parentTag) {

        // One orientation value sets both the scroll direction and the map that feeds the adapter,
        // so the two always agree.
        int orientation = this.getOrientation();

        nestedListView.setLayoutManager(new LinearLayoutManager(this.context, orientation, false));

        CardItemAdapter cartAdapter = orientation == LinearLayoutManager.HORIZONTAL ? new CardItemAdapter(context, this.primaryItems.get(this.getAdapterPosition()), this.dataSource, dataObject, this.primaryKey, this.secondaryKey, parentTag) : new CardItemAdapter(context, this.secondaryItems.get(this.getAdapterPosition()), this.dataSource, dataObject, this.primaryKey, this.secondaryKey, parentTag);

        nestedListView.setAdapter(cartAdapter);

    }

    /**
     * Static accessor used by the click listeners and by dispatchAction; it returns the handler
     * stored by the latest bind.
     */
    public static ActionListener getActionHandler(TemplateFiveViewHolder holder){
        return holder.actionHandler;
    }

    /**
     * A blank path hides the view. Any other value shows it and then loads either a remote image
     * or a local drawable whose name is resolved against this.context, so context must already be
     * set.
     */
    public final void loadIcon(String svgImagePath, ImageView imageView){

        if(!AppUtils2.isBlankValue(svgImagePath)){

            imageView.setVisibility(View.VISIBLE);
            // Uses contains, not startsWith, so both http and https URLs take the Picasso branch,
            // with back_icon as placeholder and as error image.
            if(svgImagePath.contains("http")){
                RequestCreator request = Picasso.get().load(svgImagePath);
                request.placeholder(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.back_icon);
                request.error(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.back_icon);
                request.into(imageView);
            }else{
                imageView.setImageResource(AppUtils2.getDrawableResourceId(svgImagePath, this.context));
            }

        }else{
            imageView.setVisibility(View.GONE);
        }
    }
}
