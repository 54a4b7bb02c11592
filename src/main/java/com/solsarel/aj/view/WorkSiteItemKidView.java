/*
 * A list row, built on LinearLayout, that inflates item_worksite_list into itself, shows one
 * WorkSiteDetail's fields and pictures, and passes user actions back out. build creates the row
 * and calls onFinishInflate by hand, which inflates the layout once and wires every listener
 * through onViewChanged. setItemView must run before any tap, because the listeners read the
 * workSiteDetail and children fields it sets. Photo, delete, picture-delete and remark-save
 * actions go to the WorkSiteInterface given at construction, and the camera sheet and its buttons
 * are borrowed from the host WorkSiteListActivity.
 */
package com.solsarel.aj.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.solsarel.aj.activity.WorkSiteListActivity;
import com.solsarel.aj.adapter.HGridPicAdapter;
import com.solsarel.aj.model.Children;
import com.solsarel.aj.model.WorkSiteDetail;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.StringUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * 自定义的工勘的ItemView
 */
public class WorkSiteItemKidView extends LinearLayout {
	/**
	 * Thumbnail grid for the detail's children; it is hidden when there are none.
	 */
	protected MyDefineGridView dayplan_noScrollgridview;
	protected LinearLayout linear_sy;
	protected LinearLayout linear_info;
	protected LinearLayout linear_cama;
	protected LinearLayout linear_dele;
	protected TextView title;
	protected TextView sysj;
	protected TextView bysj;
	protected TextView ksyl;
	protected TextView jsyl;
	protected TextView yj;
	protected TextView jg;
	protected TextView id_id;
	protected TextView gclx_info;
	protected TextView syfs_info;
	protected TextView telephone;
	protected TextView custom;
	protected TextView custom_name;
	/**
	 * Detail last bound by setItemView; every click handler reads it, so it must be set before the
	 * row receives taps.
	 */
	protected WorkSiteDetail workSiteDetail;
	protected HGridPicAdapter hGridPicAdapter;
	protected WorkSiteListActivity context;
	/**
	 * The same list as workSiteDetail.getChildren(); both grid listeners use it to turn a clicked
	 * position into a picture.
	 */
	protected List<Children> children;
	protected TextView fixed_txt;
	protected TextView status;
	protected TextView validate;
	/**
	 * Static, so all rows share it, and each setItemView call overwrites it.
	 */
	protected static DisplayMetrics display;
	/**
	 * Remark-edit popup; showEditPopWin replaces it on each call, and the save handler reads its
	 * text field.
	 */
	protected ChangePopWindow changePopWindow;
	private WorkSiteInterface workSiteInterface;// 上级接口
	/**
	 * Guards inflation so it runs once, even though build calls onFinishInflate directly and the
	 * framework may call it too.
	 */
	private boolean alreadyInflated_ = false;
	private Button take_button;
	private Button album_button;
	private Button cancel_button;
	private RelativeLayout out_layout;

	/**
	 * Callbacks implemented by the host; the row does no saving, deleting or photo handling
	 * itself.
	 */
	public interface WorkSiteInterface {

		void setCameraPic(WorkSiteDetail workSiteDetail);

		void setPhotoPic(WorkSiteDetail workSiteDetail);
		
		void showDeleDialog(WorkSiteDetail detail);

		void showPicDeleDialog(Children child);

		/**
		 * The remark arrives trimmed, and dayId is the detail's int id turned into a decimal
		 * string.
		 */
		void SaveChangeRemark(String remark, String dayId);
	}

	/**
	 * Only stores its arguments; the child views do not exist until onFinishInflate inflates the
	 * layout.
	 */
	public WorkSiteItemKidView(WorkSiteListActivity context,
			WorkSiteInterface interface1) {
		super(context);
		this.workSiteInterface = interface1;
		this.context = context;
	}

	/**
	 * A view created in code is not inflated from XML, so onFinishInflate is not called
	 * automatically; calling it here fills in the child views before the row is returned.
	 */
	public static WorkSiteItemKidView build(WorkSiteListActivity context,
			WorkSiteInterface interface1) {
		WorkSiteItemKidView view = new WorkSiteItemKidView(context, interface1);
		view.onFinishInflate();
		return view;
	}

	/**
	 * 设置Item的View
	 */
	public void setItemView(WorkSiteDetail workSiteDetail) {
		// Stored first so that listeners wired earlier in onViewChanged act on this detail.
		this.workSiteDetail = workSiteDetail;
		display = context.getResources().getDisplayMetrics();
		Calendar.getInstance();
		title.setText(workSiteDetail.getAddress());
		sysj.setText(workSiteDetail.getSysj());
		bysj.setText(workSiteDetail.getBysj());
		ksyl.setText(workSiteDetail.getKsyl());
		jsyl.setText(workSiteDetail.getJsyl());
		yj.setText(workSiteDetail.getYj());
		// Appending "" turns the int id into a String; TextView.setText(int) would treat the
		// number as a resource id instead.
		id_id.setText(workSiteDetail.getId()+"");
		jg.setText(workSiteDetail.getJg());
		gclx_info.setText(workSiteDetail.getGcType());
		syfs_info.setText(workSiteDetail.getSyfs());
		// When StringUtils.isEmpty reports the status empty, an empty string is shown instead;
		// validate on the next line works the same way.
		status.setText(StringUtils.isEmpty(workSiteDetail.getStatus())?"":workSiteDetail.getStatus());
		validate.setText(StringUtils.isEmpty(workSiteDetail.getValidate())?"":workSiteDetail.getValidate());
		custom.setText(workSiteDetail.getComment());
		telephone.setText(workSiteDetail.getUserTel());
		custom_name.setText(workSiteDetail.getUserName());
		// The grid reads daysPlan.getChildren() itself, so assigning the children field afterwards
		// does not affect the painting.
		paintGridView(dayplan_noScrollgridview,workSiteDetail);
		children = workSiteDetail.getChildren();
	}

	/**
	 * 描绘GridView
	 * 
	 * @param gridView
	 * @param daysPlan
	 */
	private void paintGridView(MyDefineGridView gridView, WorkSiteDetail daysPlan) {
		// Three cases: a null detail hides the grid, an empty child list hides it, and a list of,
		// say, 3 pictures shows it with 3 cells.
		if (daysPlan!=null) {
			if (daysPlan.getChildren().size() > 0) {
				// Each bind builds a fresh adapter over the current list, not reusing the previous
				// one.
				hGridPicAdapter = new HGridPicAdapter(daysPlan.getChildren(),
						context);
				hGridPicAdapter.notifyDataSetChanged();
				gridView.setVisibility(View.VISIBLE);
				// A transparent selector removes the default highlight drawn on a pressed cell.
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gridView.setAdapter(hGridPicAdapter);
				gridView.setTag(daysPlan);
			} else {
				gridView.setVisibility(View.GONE);
			}
		}else{
			gridView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFinishInflate() {
		// Inflating with this as the root attaches the layout's views directly into this
		// LinearLayout.
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			View view = inflate(getContext(), R.layout.item_worksite_list, this);
			onViewChanged(view);
		}
		super.onFinishInflate();
	}

	public void onViewChanged(View view) {
		title = (TextView) view.findViewById(R.id.title);
		custom = (TextView) view.findViewById(R.id.custom);
		dayplan_noScrollgridview = ((MyDefineGridView) view
				.findViewById(R.id.dayplan_noScrollgridview));
		linear_cama = (LinearLayout) view.findViewById(R.id.linear_cama);
		linear_dele = (LinearLayout) view.findViewById(R.id.linear_dele);
		sysj = (TextView) view.findViewById(R.id.sysj);
		bysj = (TextView) view.findViewById(R.id.bysj);
		ksyl = (TextView) view.findViewById(R.id.ksyl);
		jsyl = (TextView) view.findViewById(R.id.jsyl);
		yj = (TextView) view.findViewById(R.id.yj);
		jg = (TextView) view.findViewById(R.id.jg);
		syfs_info = (TextView) view.findViewById(R.id.syfs_info);
		gclx_info = (TextView) view.findViewById(R.id.gclx_info);
		id_id = (TextView) view.findViewById(R.id.id_id);
		// 文字下划线
		fixed_txt = (TextView) view.findViewById(R.id.fixed_txt);
		// setFlags replaces all paint flags with the underline flag alone, so anti-aliasing is
		// switched back on by the next line.
		fixed_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		fixed_txt.getPaint().setAntiAlias(true);// 抗锯齿
		status = (TextView) view.findViewById(R.id.status);
		validate = (TextView) view.findViewById(R.id.validate);
		
		linear_sy = (LinearLayout) view.findViewById(R.id.linear_sy);
		linear_sy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copied into finals so the nested dialog listeners below can use them.
				final int id = workSiteDetail.getId();
				final String username = workSiteDetail.getUserName();
				final String usertel = workSiteDetail.getUserTel();
				final String address = workSiteDetail.getAddress();
				// A saved value of "0" means the user agreed before, so the external app is opened
				// without asking.
				String sygoto = GlobalStatic.getSYgoto(context);
				if (sygoto.equals("0")) {
					// startActivity throws when no installed app handles the custom scheme; the
					// catch then opens a web page for getting that app.
					try {
						Uri uri = Uri.parse("smart://pressure?dh=" + id+"&username="+username+"&usertel="+usertel+"&address="+address);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					} catch (Exception e) {
						Uri uri = Uri
								.parse("http://service.example/ui/erweima/index.html?packageName=com.smarttest.app.hongyan");
						Intent web = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(web);
					}
				}else{
					// Any other saved value asks the user first.
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("提示");
					builder.setMessage("是否打开示例试压软件？")
							.setCancelable(true)
							.setPositiveButton("同意",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											try {
												Uri uri = Uri.parse("smart://pressure?dh=" + id+"&username="+username+"&usertel="+usertel+"&address="+address);
												Intent intent = new Intent(Intent.ACTION_VIEW, uri);
												context.startActivity(intent);
												// The flag is saved only after startActivity returns
												// normally, so a failed launch keeps asking next
												// time.
												GlobalStatic.saveSYgoto(context, "0");
											} catch (Exception e) {
												// If the launch fails, a second dialog offers to
												// open the download page.
												final AlertDialog.Builder builder2 = new AlertDialog.Builder(
														context);
												builder2.setTitle("没有安装提示");
												builder2.setMessage("是否下载示例试压软件？")
														.setCancelable(true)
														.setPositiveButton("同意",
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog,
																			int which) {
																		Uri uri = Uri
																				.parse("http://service.example/ui/erweima/index.html?packageName=com.smarttest.app.hongyan");
																		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
																		context.startActivity(intent);
																	}
																})
														.setNegativeButton("取消", new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog,
																			int which) {
																	}
																});
												builder2.create().show();
											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
					builder.create().show();
				}
			}
		});

		fixed_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入备注修改界面
				String remark = workSiteDetail.getComment();
				showEditPopWin(remark);
			}
		});
		
		telephone = (TextView) view.findViewById(R.id.telephone);
		telephone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, using whatever
				// number the telephone view currently shows.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+telephone.getText()));
				context.startActivity(intent);
			}
		});
		custom_name = (TextView) view.findViewById(R.id.custom_name);
		linear_info = (LinearLayout) view.findViewById(R.id.linear_info);
		// The empty listener makes the info area clickable, so taps on it are used up here.
		linear_info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// 拍照
		if (linear_cama != null) {
			linear_cama.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					linear_cama();
				}
			});
		}
		// 删除
		if (linear_dele != null) {
			linear_dele.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					workSiteInterface.showDeleDialog(workSiteDetail);
				}
			});
		}
		// gridview的点击响应(只有点击的时候)
		if (dayplan_noScrollgridview != null) {
			dayplan_noScrollgridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The position indexes children, the same list the adapter shows.
							GridViewItemClick(position);
						}
					});
			// 长按监听
			dayplan_noScrollgridview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
 
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
								// Returning true consumes the long press, so no item click follows
								// it.
								workSiteInterface.showPicDeleDialog(children.get(position));
							return true;
						}
					});
		}
	}

	/** gridview的点击响应 */
	public void GridViewItemClick(int position) {
		Intent intent = new Intent(context, HPictureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		// The whole list goes under "pics" with the tapped index under "position"; the cast throws
		// ClassCastException if the list object is not Serializable.
		bundle.putSerializable("pics", (Serializable) children);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** 点击相机后的相关处理 */
	protected void linear_cama() {
		// The sheet belongs to the activity and is shared by every row, so its listeners are set
		// again on each tap to point at this row's detail.
		out_layout = context.getPhotoLayout();
		out_layout.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.popup_in));
		out_layout.setVisibility(View.VISIBLE);

		take_button = context.getTackButton();
		album_button = context.getAlbumButton();
		cancel_button = context.getCancelButton();

		// A tap on the sheet outside its buttons just hides it.
		out_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				out_layout.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.popup_out));
				out_layout.setVisibility(View.GONE);
			}
		});

		// 拍照
		take_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				out_layout.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.popup_out));
				out_layout.setVisibility(View.GONE);
				workSiteInterface.setCameraPic(workSiteDetail);
			}
		});

		// 从相册中选择
		album_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				out_layout.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.popup_out));
				out_layout.setVisibility(View.GONE);
				workSiteInterface.setPhotoPic(workSiteDetail);
			}
		});
		// 取消
		cancel_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				out_layout.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.popup_out));
				out_layout.setVisibility(View.GONE);
			}
		});
	}

	// 点击Btn弹出修改备注的Pop
	public void showEditPopWin(String remark) {
		// A new popup is made on each call, and all of them share the single onClickListener
		// below.
		changePopWindow = new ChangePopWindow(context, onClickListener,remark);
		// 显示窗口
		changePopWindow.showAtLocation((View) context.findViewById(R.id.fragment_content),
				Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/**
	 * One listener serves the popup; only the save button's id is handled, and the popup is
	 * dismissed only after a save.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			// 点击了保存
			if (v.getId() == R.id.btn_save_pop) {
				// The remark is trimmed before saving, so "  abc " is saved as "abc".
				String change_remark = changePopWindow.text_info.getText()
						.toString().trim();
				workSiteInterface.SaveChangeRemark(change_remark, workSiteDetail.getId()+"");
				changePopWindow.dismiss();
			}
		}
	};
}
