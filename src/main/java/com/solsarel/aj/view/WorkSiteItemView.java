/*
 * Implements one row of a work site list. build() creates the view and calls onFinishInflate,
 * which inflates the row layout once; onViewChanged then finds the child views and attaches click
 * handlers. setItemView fills the texts and the picture grid from a WorkSiteDetail and stores the
 * activity and fragment. The handlers read workSiteDetail, mainActivity and children, so
 * setItemView must run before any tap. Camera, album, delete and remark saving go to the
 * WorkSiteInterface callback, while picture viewing and the external link are started through
 * mainActivity.
 */
package com.solsarel.aj.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.activity.HPictureActivity;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.adapter.HGridPicAdapter;
import com.solsarel.aj.fragment.WorkSiteFragment;
import com.solsarel.aj.model.Children;
import com.solsarel.aj.model.WorkSiteDetail;
import com.solsarel.aj.util.StringUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class WorkSiteItemView extends LinearLayout {

	/**
	 * Receives the row's actions: taking or choosing a photo, deleting, deleting a picture and
	 * saving a remark.
	 */
	private WorkSiteInterface workSiteInterface;

	protected TextView title;
	protected TextView custom;
	protected MyDefineGridView dayplan_noScrollgridview;
	protected LinearLayout linear_cama;
	protected LinearLayout linear_dele;
	protected LinearLayout linear_sy;
	protected LinearLayout linear_info;
	protected TextView sysj;
	protected TextView bysj;
	protected TextView ksyl;
	protected TextView jsyl;
	protected TextView yj;
	protected TextView jg;
	protected TextView id_id;
	protected TextView status;
	protected TextView validate;
	protected TextView custom_name;
	protected TextView telephone;
	protected TextView fixed_txt;

	/**
	 * Stays null until setItemView runs, and every click handler dereferences it.
	 */
	protected WorkSiteDetail workSiteDetail;
	protected WorkSiteFragment workSiteFragment;
	protected HGridPicAdapter hGridPicAdapter;
	protected ChangePopWindow changePopWindow;

	private Button take_button;
	private Button album_button;
	private Button cancel_button;
	/**
	 * This is the same list that is passed to the grid adapter, so a grid position indexes
	 * straight into it.
	 */
	protected List<Children> children;
	private RelativeLayout out_layout;

	protected MainActivity mainActivity;
	protected Context context;
	/**
	 * This field is static, so every row shares the display metrics from the most recent
	 * setItemView call.
	 */
	protected static DisplayMetrics display;

	/**
	 * onFinishInflate can be called both by build and by the framework, and this flag limits it to
	 * a single inflate.
	 */
	private boolean alreadyInflated_ = false;

	public WorkSiteItemView(Context context, WorkSiteInterface workSiteInterface) {
		super(context);
		this.workSiteInterface = workSiteInterface;
		this.context = context;
	}

	/**
	 * The constructor does not inflate anything, so this calls onFinishInflate by hand to create
	 * and bind the child views before the row is returned.
	 */
	public static WorkSiteItemView build(Context context,
			WorkSiteInterface workSiteInterface) {
		WorkSiteItemView i = new WorkSiteItemView(context, workSiteInterface);
		i.onFinishInflate();
		return i;
	}

	public void setItemView(WorkSiteDetail workSiteDetail,
			MainActivity mainActivity, WorkSiteFragment workSiteFragment) {
		this.workSiteDetail = workSiteDetail;
		this.workSiteFragment = workSiteFragment;
		this.mainActivity = mainActivity;
		display = mainActivity.getResources().getDisplayMetrics();

		Calendar.getInstance();

		title.setText(workSiteDetail.getAddress());
		sysj.setText(workSiteDetail.getSysj());
		bysj.setText(workSiteDetail.getBysj());
		ksyl.setText(workSiteDetail.getKsyl());
		jsyl.setText(workSiteDetail.getJsyl());
		yj.setText(workSiteDetail.getYj());
		// getId is an int here, and appending "" makes it text, so setText shows the number
		// instead of treating it as a string resource id.
		id_id.setText(workSiteDetail.getId()+"");
		jg.setText(workSiteDetail.getJg());

		// When StringUtils.isEmpty reports the status empty, the field gets an empty string
		// instead of the raw value.
		status.setText(StringUtils.isEmpty(workSiteDetail.getStatus()) ? ""
				: workSiteDetail.getStatus());
		validate.setText(StringUtils.isEmpty(workSiteDetail.getValidate()) ? ""
				: workSiteDetail.getValidate());

		custom.setText(workSiteDetail.getComment());
		telephone.setText(workSiteDetail.getUserTel());
		custom_name.setText(workSiteDetail.getUserName());

		paintGridView(dayplan_noScrollgridview, workSiteDetail);
		this.children = workSiteDetail.getChildren();
	}

	/**
	 * The grid is shown only when there is a detail with at least one child. For example, 3
	 * pictures get an adapter over those 3 and a visible grid, and 0 pictures give GONE.
	 */
	private void paintGridView(MyDefineGridView gridView,
			WorkSiteDetail workSiteDetail) {

		if (workSiteDetail != null) {

			if (workSiteDetail.getChildren().size() > 0) {
				hGridPicAdapter = new HGridPicAdapter(
						workSiteDetail.getChildren(), context);
				hGridPicAdapter.notifyDataSetChanged();
				gridView.setVisibility(View.VISIBLE);
				// A ColorDrawable of 0 is fully transparent, so pressing a cell shows no
				// highlight.
				gridView.setSelector(new ColorDrawable(0));
				gridView.setAdapter(hGridPicAdapter);
				gridView.setTag(workSiteDetail);
			} else {
				gridView.setVisibility(View.GONE);
			}
		} else {
			gridView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			// With this view as root, inflate attaches the layout inside this row and returns the
			// row itself, so the lookups below search the inflated children.
			onViewChanged(inflate(getContext(), R.layout.item_worksite_list,
					this));
		}
		super.onFinishInflate();
	}

	/**
	 * Only linear_cama, linear_dele and the grid are checked for null. Every other lookup must be
	 * present in the layout or the next call on it throws.
	 */
	public void onViewChanged(View view) {
		title = (TextView) view.findViewById(R.id.title);
		custom = (TextView) view.findViewById(R.id.custom);
		dayplan_noScrollgridview = (MyDefineGridView) view
				.findViewById(R.id.dayplan_noScrollgridview);
		linear_cama = (LinearLayout) view.findViewById(R.id.linear_cama);
		linear_dele = (LinearLayout) view.findViewById(R.id.linear_dele);

		sysj = (TextView) view.findViewById(R.id.sysj);
		bysj = (TextView) view.findViewById(R.id.bysj);
		ksyl = (TextView) view.findViewById(R.id.ksyl);
		jsyl = (TextView) view.findViewById(R.id.jsyl);
		yj = (TextView) view.findViewById(R.id.yj);
		jg = (TextView) view.findViewById(R.id.jg);
		id_id=(TextView) view.findViewById(R.id.id_id);
		fixed_txt=(TextView) view.findViewById(R.id.fixed_txt);
		// setFlags replaces all paint flags with underline only, so anti-aliasing has to be
		// switched back on afterwards.
		fixed_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		fixed_txt.getPaint().setAntiAlias(true);
		status = (TextView) view.findViewById(R.id.status);
		validate = (TextView) view.findViewById(R.id.validate);

		linear_sy = (LinearLayout) view.findViewById(R.id.linear_sy);
		linear_sy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These values are read at tap time, so the link always carries the row's current
				// detail.
				int dh = workSiteDetail.getId();
				String userName = workSiteDetail.getUserName();
				String usertel = workSiteDetail.getUserTel();
				String address = workSiteDetail.getAddress();
				try {
					// Query values are encoded, so a name or address holding '&', '=', '#' or
					// spaces keeps the parameters intact for the receiving app.
					Intent it = new Intent("android.intent.action.VIEW",
							Uri.parse("smart://pressure?dh="+dh+"&username="+Uri.encode(userName)+"&usertel="+Uri.encode(usertel)+"&address="+Uri.encode(address)));
					// When no app resolves the intent, startActivity throws, and the catch sends
					// the user to the web page instead.
					mainActivity.startActivity(it);
				} catch (Exception e) {
					// No app handles the smart:// link, open the download page instead
					Uri uri = Uri.parse("http://service.app-download.example/ui/erweima/index.html?packageName=com.smarttest.app.hongyan");
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					mainActivity.startActivity(intent);
				}
			}
		});

		fixed_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String remarks = workSiteDetail.getComment();
				// Opens the remark editor prefilled with the current comment; saving is handled by
				// onClickListener.
				showEditPopWin(remarks);
			}
		});
		telephone = (TextView) view.findViewById(R.id.telephone);
		custom_name = (TextView) view.findViewById(R.id.custom_name);

		linear_info = (LinearLayout) view.findViewById(R.id.linear_info);
		// The empty listener makes this area clickable, so taps on it are consumed here and do
		// nothing.
		linear_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		if (linear_cama != null) {
			linear_cama.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					linear_cama();
				}
			});

		}

		if (linear_dele != null) {
			linear_dele.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					workSiteInterface.showDeleDialog(workSiteDetail);
				}
			});

		}

		if (dayplan_noScrollgridview != null) {
			dayplan_noScrollgridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							GridViewItemClick(position);
						}
					});
			dayplan_noScrollgridview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Returning true marks the long press as handled, so no regular item
							// click follows it.
							workSiteInterface.showPicDeleDialog(children
									.get(position));
							return true;
						}
					});
		}

	}

	/**
	 * Opens the picture viewer at the tapped position with the whole list. The cast requires the
	 * list's runtime class to be Serializable.
	 */
	public void GridViewItemClick(int position) {
		Intent intent = new Intent(mainActivity, HPictureActivity.class);
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putSerializable("pics", (Serializable) children);
		intent.putExtras(b);
		mainActivity.startActivity(intent);

	}

	/**
	 * The photo popup belongs to the activity and is shared by all rows. Its listeners are reset
	 * on every call, so the buttons act on the row that opened it last.
	 */
	protected void linear_cama() {
		out_layout = mainActivity.getPhotoLayout();
		out_layout.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.popup_in));
		out_layout.setVisibility(View.VISIBLE);
		take_button = mainActivity.getTackButton();
		album_button = mainActivity.getAlbumButton();
		cancel_button = mainActivity.getCancelButton();
		out_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				out_layout.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.popup_out));
				out_layout.setVisibility(View.GONE);
			}
		});

		// Take and album both hide the popup with the popup_out animation first and then hand the
		// detail to the callback, which picks the photo source.
		take_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				out_layout.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.popup_out));
				out_layout.setVisibility(View.GONE);
				workSiteInterface.setCameraPic(workSiteDetail);
			}
		});

		album_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				out_layout.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.popup_out));
				out_layout.setVisibility(View.GONE);
				workSiteInterface.setPhotoPic(workSiteDetail);
			}
		});

		cancel_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				out_layout.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.popup_out));
				out_layout.setVisibility(View.GONE);
			}
		});

	}


	/**
	 * A new popup is created on each call and kept in changePopWindow so the save handler can read
	 * its text field. It is shown centred over fragment_content.
	 */
	public void showEditPopWin(String remarks) {
		changePopWindow = new ChangePopWindow(mainActivity, onClickListener,
				remarks);
		changePopWindow.showAtLocation((View) mainActivity
				.findViewById(R.id.fragment_content), Gravity.CENTER, 0, 0);
	}

	/**
	 * Only btn_save_pop is acted on. It sends the trimmed text and the id as a string, for example
	 * id 42 becomes "42", then closes the popup. Any other view id leaves the popup open.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_save_pop) {
				String comments = changePopWindow.text_info.getText().toString().trim();				
				workSiteInterface.SaveChangeRemark(comments, workSiteDetail.getId()+"");
				changePopWindow.dismiss();

			}

		}
	};

	/**
	 * Implemented by the screen that owns the list, which performs the actions the row cannot do
	 * itself.
	 */
	public interface WorkSiteInterface {
		public void setCameraPic(WorkSiteDetail workSiteDetail);

		public void setPhotoPic(WorkSiteDetail workSiteDetail);

		public void showDeleDialog(WorkSiteDetail workSiteDetail);

		public void showPicDeleDialog(Children children);
		
		public void SaveChangeRemark(String comment,String dh);

	}

}
