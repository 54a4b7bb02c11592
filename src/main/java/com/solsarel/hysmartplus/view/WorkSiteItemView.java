/*
 * Renders one work-site row: an address, a comment, a phone number, a name and a grid of its child
 * pictures. build() constructs the view and forces onFinishInflate, so the layout is inflated and
 * the child views are looked up before setItemView fills them from a WorkSiteDetail. Row and
 * picture actions go out through WorkSiteInterface. A picture tap opens HPictureActivity with the
 * whole children list and the tapped position. The camera option drives an overlay and buttons
 * owned by MainActivity, and rebinds their listeners on each tap. Click handlers read
 * mainActivity, workSiteDetail and children, so setItemView must run before any interaction.
 */
package com.solsarel.hysmartplus.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.aj.MainActivity;
import com.solsarel.aj.R;
import com.solsarel.hysmartplus.activity.HPictureActivity;
import com.solsarel.hysmartplus.adapter.HGridPicAdapter;
import com.solsarel.hysmartplus.fragment.WorkSiteFragment;
import com.solsarel.hysmartplus.model.Children;
import com.solsarel.hysmartplus.model.WorkSiteDetail;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class WorkSiteItemView extends LinearLayout  {

    protected Context context;
	protected TextView title, custom,telephone,custom_name;
	protected LinearLayout linear_info,linear_cama,linear_dele;
	protected MyDefineGridView  dayplan_noScrollgridview;
    /**
     * Static, so it is shared by every row and overwritten by each setItemView call.
     */
    protected static DisplayMetrics display;
    protected HGridPicAdapter hGridPicAdapter;
    private WorkSiteInterface workSiteInterface;
    protected MainActivity mainActivity;
	protected WorkSiteFragment workSiteFragment;

	private RelativeLayout out_layout;
	private Button take_button, album_button, cancel_button;
	
	protected List<Children> children;
    protected WorkSiteDetail workSiteDetail;



    /**
     * Guards inflation so the layout is added only once, even when onFinishInflate is called both
     * by build() and by the framework.
     */
    private boolean alreadyInflated_ = false;

	public WorkSiteItemView(Context context,WorkSiteInterface workSiteInterface) {
		super(context);
		this.workSiteInterface=workSiteInterface;
		this.context = context;
	}

    /**
     * The constructor alone leaves every child-view field null. Calling onFinishInflate here
     * inflates item_worksite_list and binds those fields.
     */
    public static WorkSiteItemView build(Context context,WorkSiteInterface workSiteInterface) {
        WorkSiteItemView workSiteItemView = new WorkSiteItemView(context, workSiteInterface);
        workSiteItemView.onFinishInflate();
        return workSiteItemView;
    }
	
	/**
	 * workSiteDetail must be non-null, since getAddress is called on it before paintGridView's own
	 * null check is reached.
	 */
	public void setItemView(WorkSiteDetail workSiteDetail,MainActivity mainActivity,WorkSiteFragment workSiteFragment) {

		this.workSiteDetail = workSiteDetail;
        this.workSiteFragment=workSiteFragment;
        this.mainActivity=mainActivity;
        display = mainActivity.getResources().getDisplayMetrics();
        Calendar calendar = Calendar.getInstance();

        title.setText(workSiteDetail.getAddress());
        custom.setText(workSiteDetail.getComment());
        telephone.setText(workSiteDetail.getUserTel());
        custom_name.setText(workSiteDetail.getUserName());
        paintGridView(dayplan_noScrollgridview, workSiteDetail);
        // The long-press handler indexes this list by grid position, so it must be the same list
        // the grid adapter was built from.
        children=workSiteDetail.getChildren();

	}
    private void paintGridView(MyDefineGridView dayplan_noScrollgridview,WorkSiteDetail workSiteDetail) {
        if(workSiteDetail!=null){
            // With no children a fresh adapter is not made, so hGridPicAdapter is cleared to null.
            if(workSiteDetail.getChildren().size()>0){
                hGridPicAdapter=new HGridPicAdapter(workSiteDetail.getChildren(),context);
                hGridPicAdapter.notifyDataSetChanged();
            }else{
                hGridPicAdapter=null;
            }
            dayplan_noScrollgridview.setVisibility(VISIBLE);
            dayplan_noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
            dayplan_noScrollgridview.setAdapter(hGridPicAdapter);
            // Stores the detail as the grid's tag, so code that holds only the grid view can reach
            // its record.
            dayplan_noScrollgridview.setTag(workSiteDetail);
        }else{
            // Without a detail the grid is hidden entirely, not just emptied.
            dayplan_noScrollgridview.setVisibility(GONE);
        }
    }
	
	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			// Passing this as the root attaches the inflated layout as children of this
			// LinearLayout.
			inflate(getContext(), R.layout.item_worksite_list, this);
			this.onViewChanged(this);
			
		}
		super.onFinishInflate();
	}

	/**
	 * Looks up each child view and wires clicks. The handlers read fields at click time, so they
	 * always act on the detail from the latest setItemView.
	 */
	public void onViewChanged(View hasViews) {
		title = (TextView) hasViews.findViewById(R.id.title);
		custom = (TextView) hasViews.findViewById(R.id.custom);
		dayplan_noScrollgridview = (MyDefineGridView) hasViews.findViewById(R.id.dayplan_noScrollgridview);
        linear_cama=(LinearLayout)hasViews.findViewById(R.id.linear_cama);
        linear_dele=(LinearLayout)hasViews.findViewById(R.id.linear_dele);
        telephone=(TextView) hasViews.findViewById(R.id.telephone);
        custom_name=(TextView) hasViews.findViewById(R.id.custom_name);
        linear_info=(LinearLayout)hasViews.findViewById(R.id.linear_info);
        // Setting even an empty listener marks the info area clickable, so its taps are consumed
        // here and do nothing.
        linear_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });
        // The null checks let this work with layouts that omit the camera or delete areas.
        if(linear_cama != null){
            linear_cama.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    linear_cama();
                }

            });
        }
        if(linear_dele != null){
            linear_dele.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    workSiteInterface.showDeleDialog(workSiteDetail);
                }

            });
        }

        if(dayplan_noScrollgridview!=null){
            dayplan_noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GridViewItemClick(position);
                }
            });
            dayplan_noScrollgridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes the long press, so the normal item click does not
                    // also open the picture viewer.
                    workSiteInterface.showPicDeleDialog(children.get(position));
                    return true;
                }
            });
            
        }

	}



	
//GridView点击事件
    public void GridViewItemClick(int position) {

        // The cast to Serializable requires the runtime list to be serializable, for example an
        // ArrayList; otherwise it throws ClassCastException.
        Intent intent = new Intent(mainActivity, HPictureActivity.class);
        Bundle bd = new Bundle();
        bd.putInt("position",position);
        bd.putSerializable("pics",(Serializable) children);
        intent.putExtras(bd);
        mainActivity.startActivity(intent);
    }


    /**
     * Slides in MainActivity's shared photo overlay and reassigns its button listeners, so
     * whichever row tapped last decides which detail gets the picture. Every button and the
     * background play popup_out and hide the overlay.
     */
    protected void linear_cama() {
        out_layout =  mainActivity.getPhotoLayout();
        out_layout.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.popup_in));
        out_layout.setVisibility(View.VISIBLE);
        take_button =  mainActivity.getTackButton();
        album_button =  mainActivity.getAlbumButton();
        cancel_button =  mainActivity.getCancelButton();
        // Tapping the overlay background closes it without choosing a source.
        out_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                out_layout.startAnimation(AnimationUtils.loadAnimation(
                        context, R.anim.popup_out));
                out_layout.setVisibility(View.GONE);

            }
        });

        take_button.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                out_layout.startAnimation(AnimationUtils.loadAnimation(
                        context, R.anim.popup_out));
                out_layout.setVisibility(View.GONE);
                // The overlay is hidden before delegating, so it is gone while the camera flow
                // runs.
                workSiteInterface.setCameraPic(workSiteDetail);

            }
        });

        album_button.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                out_layout.startAnimation(AnimationUtils.loadAnimation(
                        context, R.anim.popup_out));
                out_layout.setVisibility(View.GONE);
                // Same as the camera path, but hands the detail to the album-picking callback.
                workSiteInterface.setPhotoPic(workSiteDetail);

            }
        });

        cancel_button.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                out_layout.startAnimation(AnimationUtils.loadAnimation(
                        context, R.anim.popup_out));
                out_layout.setVisibility(View.GONE);
            }
        });
    }
	
	/**
	 * Callbacks the hosting screen implements to perform deletes and picture capture for a given
	 * row's detail or child picture.
	 */
	public  interface  WorkSiteInterface{
		 void showDeleDialog(WorkSiteDetail workSiteDetail);
         void setCameraPic(WorkSiteDetail workSiteDetail);
         void setPhotoPic(WorkSiteDetail workSiteDetail);
        void showPicDeleDialog(Children children);
	}

}
