/*
 * Shows a purchase-quantity popup pinned to the bottom of the screen, and gets its image URL,
 * points text and maximum quantity from an OnItemClickListener. The constructor inflates the
 * layout, hooks the four clickable views to onClick and builds the PopupWindow.
 * setOnItemClickListener must be called before showAsDropDown, any click or any dismiss, because
 * each of them calls the listener. The chosen count lives only as text in pop_num. OK hands that
 * text to add2Cart and closes the popup, and every close ends in destroyPopWindow.
 */
package com.solsarel.aj.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solsarel.aj.R;
import com.solsarel.aj.util.UILUtils;

@SuppressLint("CommitPrefEdits")
public class BabyPopWindow implements PopupWindow.OnDismissListener, android.view.View.OnClickListener{
	

	
	private PopupWindow popupWindow;
	private TextView pop_add;
	private TextView pop_reduce ;
	private TextView pop_num;
	private TextView pop_ok;
	private ImageView pop_del;
	private ImageView adapter_grid_pic;
	private TextView tvIntegral;
	private Context context;


	private final int ADDORREDUCE=1;
	private OnItemClickListener listener;
	
	private String str_color="";
	private String str_type="";
	

	public BabyPopWindow(Context context) {
		this.context=context;
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_popwindow, null);
		pop_add=(TextView) view.findViewById(R.id.pop_add);
		pop_reduce =(TextView) view.findViewById(R.id.pop_reduce);
		pop_num=(TextView) view.findViewById(R.id.pop_num);
		pop_ok=(TextView) view.findViewById(R.id.pop_ok);
		pop_del = (ImageView) view.findViewById(R.id.pop_del);
		adapter_grid_pic=(ImageView) view.findViewById(R.id.iv_adapter_grid_pic);
		tvIntegral=(TextView) view.findViewById(R.id.Tv_integral);
		
		pop_add.setOnClickListener(this);
		pop_reduce.setOnClickListener(this);
		pop_ok.setOnClickListener(this);
		pop_del.setOnClickListener(this);
		

		// Full screen width, height wrapped to the content.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
		// A ColorDrawable of color 0 is fully transparent, so only the inflated layout's own
		// background shows.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);

	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public static interface OnItemClickListener {
		
		public String getTotalNum();
		public String getImgUrl();
		public String getIntegral();
		public void add2Cart(String nums);
		public void onClickOKPop();
		public void destroyPopWindow();
	}
	
	/**
	 * Runs on every dismissal, whether it comes from dissmiss() or from an outside touch, so
	 * destroyPopWindow fires once per close.
	 */
	@Override
	public void onDismiss() {
		listener.destroyPopWindow();
	}

	/**
	 * Despite the name, this anchors the popup at the bottom of the parent's window. Focus and
	 * outside-touch are set after showing, and update() applies them to the visible popup.
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		String url=listener.getImgUrl();
		UILUtils.displayImage(context, url, adapter_grid_pic);
		
		String integral=listener.getIntegral();
		tvIntegral.setText(integral);
		
	}
	
	public void dissmiss(){
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Delete notifies the listener and closes without adding anything to the cart.
		case R.id.pop_del:{
			listener.onClickOKPop();
			dissmiss();
		}break;
		case R.id.pop_reduce:{
			// pop_num must hold an integer string. The count stops at 1: "3" becomes "2", while
			// "1" shows the minimum-quantity toast.
			if(!pop_num.getText().toString().equals("1")){
				String num_reduce=""+(Integer.valueOf(pop_num.getText().toString())-1);
				pop_num.setText(num_reduce);
			}else{
				Toast.makeText(context, "购买数量不能低于1件", Toast.LENGTH_SHORT).show();;
			}
			
		}break;
		case R.id.pop_add:{
			String totalNum=listener.getTotalNum();
			// The limit check is string equality with getTotalNum. With total "5", text "4"
			// becomes "5", and at "5" the maximum toast shows.
			if(!pop_num.getText().toString().equals(totalNum)){
				String num_add=""+(Integer.valueOf(pop_num.getText().toString())+1);
				pop_num.setText(num_add);
			}else{
				Toast.makeText(context, "不能超过最大产品数量", Toast.LENGTH_SHORT).show();;
			}
			
		}break;
		// OK first notifies the listener, then passes the current count text to add2Cart, then
		// dismisses, which also triggers destroyPopWindow.
		case R.id.pop_ok:{
			listener.onClickOKPop();
			listener.add2Cart(pop_num.getText().toString());
			dissmiss();
		}break;
		}
	}





	

}
