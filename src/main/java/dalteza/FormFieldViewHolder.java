/*
 * Binds one card of a configurable RecyclerView list. bind reads the record at the row's adapter
 * position from viewDetails and fills six text views from the V_REF_KEY_1 to V_REF_KEY_6 entries
 * of viewRefsMap. Each entry names an attribute, an optional label and a business rule that can
 * switch to a failure attribute. V_REF_KEY_7 gives the profile image path, the record's sync
 * status colours an indicator, and the events list routes clicks through a CardActionHandler. bind
 * sets the context, presenter, maps and handler that getLayoutOrientation, dispatchAction and
 * setupChildList read, so it must run before them.
 */
package dalteza;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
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

public class FormFieldViewHolder extends RecyclerView.ViewHolder {
    public TextView idView;
    public TextView userNameView;
    public TextView mobNumberView;
    public TextView workFlowView;
    public TextView dobView;
    public TextView loginTimeView;
    public ImageView profileImageView;
    public RecyclerView nestedRecyclerView;
    public ImageView syncStatusView;
    /**
     * Record key and object type given at construction and passed to every CardActionHandler and
     * CardItemAdapter this holder creates.
     */
    public String primaryKeyValue ;
    public String objectTypeName;
    public Context context;
    /**
     * Replaced on every bind, so the click listeners always reach a handler built with the latest
     * context and presenter.
     */
    public ActionListener actionHandler;
    public FormViewPresenter listener;
    /**
     * Child item lists keyed by adapter position; bind replaces both maps with the caller's, and a
     * non-empty horizontal map makes the child list horizontal.
     */
    public HashMap<Integer,ArrayList<JSONObject>> horizontalItems = new HashMap<>();
    public HashMap<Integer,ArrayList<JSONObject>> verticalItems = new HashMap<>();


    /**
     * Each view is looked up once by id, so the inflated item layout must contain all nine ids or
     * the matching field is null.
     */
    public FormFieldViewHolder(View itemView, String primaryKeyValue, String objectType) {
        super(itemView);
        idView=itemView.findViewById(R.id.aof_id);
        userNameView = itemView.findViewById(R.id.userName);
        mobNumberView = itemView.findViewById(R.id.userMobNumber);
        workFlowView = itemView.findViewById(R.id.userWorkFlow);
        dobView = itemView.findViewById(R.id.userDob);
        loginTimeView = itemView.findViewById(R.id.userLoginTime);
        profileImageView = itemView.findViewById(R.id.iv_image_profile);
        nestedRecyclerView = itemView.findViewById(R.id.recycler_listview_hor_ver);
        syncStatusView = itemView.findViewById(R.id.ivSyncStatus);
        this.primaryKeyValue = primaryKeyValue;
        this.objectTypeName = objectType;
    }

    /**
     * The context must be an Activity because it is cast for every business-rule check. A
     * JSONException at any step is only logged and skips every later step, so the remaining views
     * keep whatever this recycled holder showed before.
     */
    public void bind(RecyclerView.ViewHolder holder1, Context context, HashMap<String, JSONObject> viewRefsMap, JSONArray viewDetails, ArrayList<JSONObject> events, FormViewPresenter listener, HashMap<Integer, ArrayList<JSONObject>> horizontalItems,HashMap<Integer,ArrayList<JSONObject>> verticalItems) {
        this.context = context;
        this.listener = listener;
        this.horizontalItems = horizontalItems;
        this.verticalItems = verticalItems;
        actionHandler = new CardActionHandler(context, listener, primaryKeyValue, objectTypeName);
        try {
            // getJSONObject throws JSONException when the slot at this position is not an object,
            // which ends the bind early.
            JSONObject jsonObject = viewDetails.getJSONObject(holder1.getAdapterPosition());
            // A missing reference key becomes an empty object, so the lookups below fall back to
            // optString's empty string and optInt's 0.
            JSONObject refKey1 = viewRefsMap.containsKey("V_REF_KEY_1") ? viewRefsMap.get("V_REF_KEY_1") : new JSONObject();
            String attributeName1 =refKey1.optString("ATTRIBUTE_ID");
            boolean brValue1 = ActionFilter.evaluateBusinessRule((Activity) context, listener.getSelectedValues(), refKey1.optInt("BR_VALIDATION_ID"));
            // A false rule result swaps in FAILURE_ATTRIBUTE_ID. For example, if the rule fails,
            // the view shows the record's value for the failure attribute instead of ATTRIBUTE_ID.
            attributeName1 = !brValue1 ? refKey1.optString("FAILURE_ATTRIBUTE_ID") : attributeName1;
            String label1=Utils.getLocalizedValue(refKey1.optString("COMPONENT_LABEL"),  refKey1.opt("COMPONENT_LABEL_LANGUAGES"));
            String showLabel=refKey1.optString("SHOW_LABEL");
            String attributeValue1=Utils.getNestedValue(jsonObject,attributeName1);
            idView.setText(attributeValue1);
            // SHOW_LABEL is compared ignoring case. Label "Id" with value "42" gives "Id 42".
            if(showLabel.equalsIgnoreCase("Y")){
                idView.setText(label1+" "+attributeValue1);
            }
            // Visibility depends only on the value, so a blank value hides the view even when a
            // label would have been shown.
            if(AppUtils2.isBlankValue(attributeValue1)){
                idView.setVisibility(View.GONE);
            }
            else
            {
                idView.setVisibility(View.VISIBLE);
            }
            // Sync status is looked up on every bind from the record's PRIMARY_KEY_1 and
            // OBJECT_TYPE, reading the REC_SYNC_STATUS column of the query result.
            String query = AppUtils2.buildSyncStatusQuery(jsonObject.optString("PRIMARY_KEY_1"), jsonObject.optString("OBJECT_TYPE"));
            String syncStatusValue = LovRegistry.getInstance(context).getValue(query, "REC_SYNC_STATUS");

            if (AppUtils2.isNullOrEmptyValue(syncStatusValue))
            {
                syncStatusView.setVisibility(View.GONE);
            }
            else
            {
                syncStatusView.setVisibility(View.VISIBLE);
                // Only an exact, case-sensitive "Y" counts as synced. Any other non-empty value,
                // such as "N" or "y", paints the red colour.
                if(syncStatusValue.equals("Y"))
                {
                    syncStatusView.setBackgroundColor(ContextCompat.getColor(context, dataon.decimal.jsfconnectorapp.connector_prod.R.color.colorSyncedRecord));
                }
                else
                {
                    syncStatusView.setBackgroundColor(ContextCompat.getColor(context, dataon.decimal.jsfconnectorapp.connector_prod.R.color.red_list));
                }
            }

            // Keys 2 to 6 repeat the key 1 steps for userNameView, mobNumberView, workFlowView,
            // dobView and loginTimeView in that order.
            JSONObject refKey2 = viewRefsMap.containsKey("V_REF_KEY_2") ? viewRefsMap.get("V_REF_KEY_2") : new JSONObject();
            String attributeName2 =refKey2.optString("ATTRIBUTE_ID");
            boolean brValue2 = ActionFilter.evaluateBusinessRule((Activity) context, listener.getSelectedValues(),refKey2.optInt("BR_VALIDATION_ID"));
            attributeName2 = !brValue2 ? refKey2.optString("FAILURE_ATTRIBUTE_ID") : attributeName2;
            String label2=Utils.getLocalizedValue(refKey2.optString("COMPONENT_LABEL"),  refKey2.opt("COMPONENT_LABEL_LANGUAGES"));
            String showLabel2=refKey2.optString("SHOW_LABEL");
            String attributeValue2=Utils.getNestedValue(jsonObject,attributeName2);
            userNameView.setText(attributeValue2);
            if(showLabel2.equalsIgnoreCase("Y")){
                userNameView.setText(label2+" "+attributeValue2);
            }
            if(AppUtils2.isBlankValue(attributeValue2)){
                userNameView.setVisibility(View.GONE);
            }
            else
            {
                userNameView.setVisibility(View.VISIBLE);
            }

            JSONObject refKey3 = viewRefsMap.containsKey("V_REF_KEY_3") ? viewRefsMap.get("V_REF_KEY_3") : new JSONObject();
            String attributeName3 =refKey3.optString("ATTRIBUTE_ID");
            boolean brValue3 = ActionFilter.evaluateBusinessRule(((Activity) context), listener.getSelectedValues(), refKey3.optInt("BR_VALIDATION_ID"));
            attributeName3 = !brValue3 ? refKey3.optString("FAILURE_ATTRIBUTE_ID") : attributeName3;
            String label3=Utils.getLocalizedValue(refKey3.optString("COMPONENT_LABEL"),  refKey3.opt("COMPONENT_LABEL_LANGUAGES"));
            String showLabel3=refKey3.optString("SHOW_LABEL");
            String attributeValue3=Utils.getNestedValue(jsonObject,attributeName3);
            mobNumberView.setText(attributeValue3);
            if(showLabel3.equalsIgnoreCase("Y")){
                mobNumberView.setText(label3+" "+attributeValue3);
            }
            if(AppUtils2.isBlankValue(attributeValue3)){
                mobNumberView.setVisibility(View.GONE);
            }
            else
            {
                mobNumberView.setVisibility(View.VISIBLE);
            }

            JSONObject refKey4 = viewRefsMap.containsKey("V_REF_KEY_4") ? viewRefsMap.get("V_REF_KEY_4") : new JSONObject();
            String attributeName4 =refKey4.optString("ATTRIBUTE_ID");
            boolean brValue4 = ActionFilter.evaluateBusinessRule(((Activity) context), listener.getSelectedValues(), refKey4.optInt("BR_VALIDATION_ID"));
            attributeName4 = !brValue4 ? refKey4.optString("FAILURE_ATTRIBUTE_ID") : attributeName4;
            String label4=Utils.getLocalizedValue(refKey4.optString("COMPONENT_LABEL"),  refKey4.opt("COMPONENT_LABEL_LANGUAGES"));
            String showLabel4=refKey4.optString("SHOW_LABEL");
            String attributeValue4=Utils.getNestedValue(jsonObject,attributeName4);
            workFlowView.setText(attributeValue4);
            if(showLabel4.equalsIgnoreCase("Y")){
                workFlowView.setText(label4+" "+attributeValue4);
            }
            if(AppUtils2.isBlankValue(attributeValue4)){
                workFlowView.setVisibility(View.GONE);
            }
            else
            {
                workFlowView.setVisibility(View.VISIBLE);
            }
            JSONObject refKey5 = viewRefsMap.containsKey("V_REF_KEY_5") ? viewRefsMap.get("V_REF_KEY_5") : new JSONObject();
            String attributeName5 =refKey5.optString("ATTRIBUTE_ID");
            boolean brValue5 = ActionFilter.evaluateBusinessRule(((Activity) context), listener.getSelectedValues(), refKey5.optInt("BR_VALIDATION_ID"));
            attributeName5 = !brValue5 ? refKey5.optString("FAILURE_ATTRIBUTE_ID") : attributeName5;
            String label5=Utils.getLocalizedValue(refKey5.optString("COMPONENT_LABEL"),  refKey5.opt("COMPONENT_LABEL_LANGUAGES"));
            String showLabel5=refKey5.optString("SHOW_LABEL");
            String attributeValue5=Utils.getNestedValue(jsonObject,attributeName5);
            dobView.setText(attributeValue5);
            if(showLabel5.equalsIgnoreCase("Y")){
                dobView.setText(label5+" "+attributeValue5);
            }
            if(AppUtils2.isBlankValue(attributeValue5)){
                dobView.setVisibility(View.GONE);
            }
            else
            {
                dobView.setVisibility(View.VISIBLE);
            }
            JSONObject refKey6= viewRefsMap.containsKey("V_REF_KEY_6") ? viewRefsMap.get("V_REF_KEY_6") : new JSONObject();
            String attributeName6 =refKey6.optString("ATTRIBUTE_ID");
            boolean brValue6 = ActionFilter.evaluateBusinessRule(((Activity) context), listener.getSelectedValues(), refKey6.optInt("BR_VALIDATION_ID"));
            attributeName6 = !brValue6 ? refKey6.optString("FAILURE_ATTRIBUTE_ID") : attributeName6;
            String label6=Utils.getLocalizedValue(refKey6.optString("COMPONENT_LABEL"),  refKey6.opt("COMPONENT_LABEL_LANGUAGES"));
            String showLabel6=refKey6.optString("SHOW_LABEL");
            String attributeValue6=Utils.getNestedValue(jsonObject,attributeName6);
            loginTimeView.setText(attributeValue6);
            if(showLabel6.equalsIgnoreCase("Y")){
                loginTimeView.setText(label6+" "+attributeValue6);
            }
            if(AppUtils2.isBlankValue(attributeValue6)){
                loginTimeView.setVisibility(View.GONE);
            }
            else
            {
                loginTimeView.setVisibility(View.VISIBLE);
            }
            // Key 7 uses the same rule and failure-attribute choice but has no label, and its
            // value is an image path.
            JSONObject refKey7= viewRefsMap.containsKey("V_REF_KEY_7") ? viewRefsMap.get("V_REF_KEY_7") : new JSONObject();
            String attributeName7 =refKey7.optString("ATTRIBUTE_ID");
            boolean brValue7 = ActionFilter.evaluateBusinessRule(((Activity) context), listener.getSelectedValues(), refKey7.optInt("BR_VALIDATION_ID"));
            attributeName7 = !brValue7 ? refKey7.optString("FAILURE_ATTRIBUTE_ID") : attributeName7;
            // The path is read with optString on the record itself rather than with
            // Utils.getNestedValue, so it must be a top-level field of the record.
            String profilePath=jsonObject.optString(attributeName7);
            if(!AppUtils2.isBlankValue(profilePath)){
                // Paths starting with "http" are loaded through Picasso, with the default
                // avatar as placeholder and error image. Any other path is decoded as a local
                // file.
                if (profilePath.startsWith("http")) {
                    RequestCreator imgRequester = Picasso.get().load(profilePath);
                    imgRequester.placeholder(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.user_profile);
                    imgRequester.error(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.user_profile);
                    imgRequester.into(profileImageView);
                }
                else{
                    // If decoding or processing returns null, the image view is left as it is.
                    Bitmap photo = ImageUtils.decodeFile(profilePath);
                    if (photo != null) {
                        Bitmap  decodedBitmap = ImageUtils.processBitmap(photo);
                        photo = decodedBitmap;
                    }
                    if (photo != null)
                    {
                        profileImageView.setImageBitmap(photo);
                    }
                }
            }
            else
            {
                // A blank path always shows the default avatar decoded from resources.
                profileImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.user_profile));
            }

            // The adapter position is read when the click happens, not at bind time. Every event
            // whose LV_ACTION_TYPE matches fires, in list order.
            holder1.itemView.setOnClickListener(new ItemClickListener() {
                @Override
                public void onDoubleClick(View v) {
                    for (int i = 0; i < events.size(); i++) {
                        JSONObject event = events.get(i);
                        if (event.optString("LV_ACTION_TYPE").equals("DOUBLE CLICK")) {
                            try {
                                // viewDetails.get throws JSONException for an out-of-range
                                // position; it is logged and the loop goes on to the next event.
                                actionHandler.onDoubleClick(holder1.getAdapterPosition(), event, viewDetails.get(holder1.getAdapterPosition()));
                            } catch (JSONException e) {
                                Logger.logException(e);
                            }
                        }
                    }
                }

                @Override
                public void onSingleClick(View v) {

                    for (int i = 0; i < events.size(); i++) {
                        JSONObject event = events.get(i);
                        if (event.optString("LV_ACTION_TYPE").equals("SINGLE CLICK")) {
                            try {
                                actionHandler.onSingleClick(holder1.getAdapterPosition(), event, viewDetails.get(holder1.getAdapterPosition()));
                            } catch (JSONException e) {
                                Logger.logException(e);
                            }
                        }
                    }
                }
            });


            // Returning true consumes the long press, so Android does not also deliver a click for
            // it.
            holder1.itemView.setOnLongClickListener(v -> {
                for (int i = 0; i < events.size(); i++) {
                    JSONObject event = events.get(i);
                    if (event.optString("LV_ACTION_TYPE").equals("LONG PRESS")) {
                        // dispatchAction logs its own JSONException, so one failing event does not
                        // stop later matching events.
                        dispatchAction(holder1.getAdapterPosition(), event, viewDetails);
                    }
                }
                return true;
            });

            // This checks whether either map has entries at all, not whether one exists for this
            // row, so the list handed to CardItemAdapter can be null.
            if (verticalItems.size() > 0 || horizontalItems.size() > 0) {

                int position = getAdapterPosition();
                // A stored array position takes precedence over the adapter position
                JSONObject jobj = new JSONObject(viewDetails.get(holder1.getAdapterPosition()).toString());
                int arrayPos = jobj.optInt("ARRAY_POSITION", -1);
                if (arrayPos >= 0) {
                    position = arrayPos;
                }
                nestedRecyclerView.setVisibility(View.VISIBLE);
                // The chosen position goes only to CardItemAdapter; setupChildList still picks the
                // item list by getAdapterPosition().
                setupChildList(nestedRecyclerView, viewDetails.get(holder1.getAdapterPosition()), position);
            } else {
                nestedRecyclerView.setVisibility(View.GONE);
            }

        }
        catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Horizontal wins whenever horizontalItems has any entry, even if verticalItems also has
     * entries; with both maps empty the result is vertical.
     */
    public final int getLayoutOrientation(){
        return (horizontalItems.size() > 0 ) ? RecyclerView.HORIZONTAL:RecyclerView.VERTICAL;
    }




    /**
     * The same position selects the record from viewDetails; an out-of-range position raises
     * JSONException, which is logged and not rethrown.
     */
    public final void dispatchAction(int position, JSONObject event, JSONArray viewDetails) {
        try {
            actionHandler.onLongPress(position, event, viewDetails.get(position));
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Each call installs a new layout manager and adapter. The items come from the map that
     * matches the orientation, keyed by getAdapterPosition().
     */
    public final void setupChildList(RecyclerView recyclerView, Object viewData, int position) {
        int orientation = getLayoutOrientation();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, orientation, false);
        recyclerView.setLayoutManager(layoutManager);
        // HashMap.get returns null when the map holds no list for this position, and that null is
        // passed to the adapter unchanged.
        recyclerView.setAdapter((orientation == RecyclerView.HORIZONTAL)
                ? new CardItemAdapter(context, horizontalItems.get(getAdapterPosition()), listener, viewData,primaryKeyValue,objectTypeName,position)
                : new CardItemAdapter(context, verticalItems.get(getAdapterPosition()), listener, viewData,primaryKeyValue,objectTypeName,position));

    }

}
