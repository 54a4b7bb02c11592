/*
 * Full-screen pager for site photos. afterViews reads a start index "position" and a serialisable
 * "pics" list of Children from the intent. It builds their file paths in the same order, creates
 * one indicator dot per path and hands the paths to PosterPagerAdapter. Tapping a page closes the
 * screen; long-pressing records that page's ImageView and slides in a popup whose download button
 * saves the view as a JPEG and media-scans it. The title's delete button posts the current child's
 * id and closes on a success reply.
 */
package com.solsarel.hysmartplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.ccw.abase.kit.ResKit;
import com.ccw.abase.kit.common.T;
import com.solsarel.aj.R;
import com.solsarel.hysmartplus.adapter.PosterPagerAdapter;
import com.solsarel.hysmartplus.model.Children;
import com.solsarel.model.response.WxWorkResponse;
import com.solsarel.util.GlobalStatic;
import com.solsarel.util.MyToastUtil;
import com.solsarel.util.StringUtils;
import com.solsarel.utils.MediaScanner;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HPictureActivity extends Activity {
	protected TextView left_text,title_text,right_text;
	protected RelativeLayout img_relativ,pop_parent;
	protected LinearLayout linear_popup;
	protected Button download,cancel;
	/**
	 * Current page index, first taken from the intent, then updated by onPageSelected; initPoints
	 * uses it to pick the highlighted dot.
	 */
	public int position=0;
	protected String url;
	private ResKit resKit = new ResKit();
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;
	protected boolean finish=true;
	private List<ImageView> points;
	protected ViewPager item_grida_vp;
	protected LinearLayout item_points;
	protected PosterPagerAdapter posterPager;
	private List<String> posterImage;
	protected String picId;
	protected List<Children> children;
	/**
	 * Set only by the long-press callback; dayplay_download_imag reads it, and the download button
	 * sits in the popup that the long-press opens.
	 */
	protected ImageView choseImage;
	public boolean isClose=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hpicture);
		// Views, listeners and the adapter are set up before afterViews, so the pager already has
		// its adapter when the list is appended.
		onViewChanged();
	}


	
	
	public void onViewChanged() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("工地照片");
		left_text = (TextView) findViewById(R.id.left_text);
		img_relativ = (RelativeLayout) findViewById(R.id.img_relativ);
		pop_parent = (RelativeLayout) findViewById(R.id.pop_parent);
		download = (Button) findViewById(R.id.download);
		cancel = (Button) findViewById(R.id.cancel);
		linear_popup = (LinearLayout) findViewById(R.id.linear_popup);
		item_grida_vp = (ViewPager) findViewById(R.id.item_grida_vp);
		item_points = (LinearLayout) findViewById(R.id.item_points);
		
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setText("删除");
		right_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PicDeleDialog();
			}
		});
		
		left_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		if(img_relativ!=null){
			img_relativ.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					img_relativ();
				}

			});
		}
		if(pop_parent!=null){
			pop_parent.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					pop_parent();
				}
			});
		}
		if(download!=null){
			download.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dayplay_download_imag();
					// The image is saved first, then the popup is hidden with the same exit
					// animation as cancel.
					pop_parent();
				}

			});
		}
		if(cancel!=null){
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					cancel();
				}
			});
		}

		// Page tap closes the screen; long-press opens the save popup for that image.
		posterPager=new PosterPagerAdapter(HPictureActivity.this,new PosterPagerAdapter.PosterPicInterface() {
			@Override
			public void onClickPosterPicItem(int position) {
				finish();
			}

			@Override
			public void onLongClickPosterPicItem(ImageView imageView) {
				choseImage = imageView;
				// The old drawing cache is cleared so the later buildDrawingCache captures the
				// image as currently shown.
				imageView.destroyDrawingCache();
				pop_parent.setVisibility(View.VISIBLE);
				linear_popup.startAnimation(AnimationUtils.loadAnimation(
						HPictureActivity.this, R.anim.popup_in));

			}
		});
		initPoster();


		afterViews();
	}
	/**
	 * Plays the exit animation on the popup body, then hides the whole overlay; cancel does the
	 * same.
	 */
	protected void pop_parent() {
		linear_popup.startAnimation(AnimationUtils.loadAnimation(
				HPictureActivity.this, R.anim.popup_out));
		pop_parent.setVisibility(View.GONE);
	}

	protected void cancel() {
		linear_popup.startAnimation(AnimationUtils.loadAnimation(
				HPictureActivity.this, R.anim.popup_out));
		pop_parent.setVisibility(View.GONE);
	}
	private void initPoster() {
		item_grida_vp.setAdapter(posterPager);
		item_grida_vp.setOnPageChangeListener(new PosterPageChange());
	}

	/**
	 * 初始化point
	 */
	private void initPoints() {
		// Adds one dot per path and highlights index position % size; for example, 5 images with
		// position 2 highlight the third dot. With an empty list the loop never runs, so the
		// modulo is never evaluated.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(4, 15, 4, 15);
		item_points.removeAllViews();
		for (int i = 0; i < posterImage.size(); i++) {

			ImageView point = new ImageView(this);

			if (i == position % posterImage.size()) {
				point.setBackgroundResource(R.drawable.home_feature_point_cur);
			} else {
				point.setBackgroundResource(R.drawable.home_feature_point);
			}
			point.setLayoutParams(lp);

			// points must already exist; afterViews creates it before calling this method.
			points.add(point);

			item_points.addView(point);
		}
	}
	protected void PicDeleDialog() {
        RequestParams params = new RequestParams();
		// The pager's current index is used directly in children, which relies on afterViews
		// building the pages in the same order as children.
		picId = children.get(item_grida_vp.getCurrentItem()).getId()+"";
		params.addBodyParameter("openId", "");
        params.addBodyParameter("uid",GlobalStatic.getUid(this)+"");
		params.addBodyParameter("id",picId);
        AHttp http=new AHttp();
        http.send(HttpRequest.HttpMethod.POST,"http://wx-cloud.example/wxDev/file/deleteDropowerDetail" ,
        		params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("requstSuc,reply: " + responseInfo.result);
                if (!StringUtils.isEmpty(responseInfo.result)) {
					WxWorkResponse wXResponse= JSON.parseObject(responseInfo.result, WxWorkResponse.class);
					// Success is recognised only by the reply's msg being exactly "成功"; any other
					// msg shows a failure toast, and network failure is only logged.
					if(wXResponse.getMsg().equals("成功")){
						finish();
					}else{
						MyToastUtil.toastShortShow(HPictureActivity.this, "删除失败！");
					}
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.i(error.getExceptionCode() + ":" + msg);
            }
        });
    }

	protected void img_relativ(){
		if(finish){
		finish();
		
		}else{
			finish = true;
		}
	}
	/**
	 * The file name is the time formatted as yyyyMMddHHmmss, so two saves in the same second use
	 * the same name. createNewFile then leaves the file in place and the stream overwrites it.
	 */
	protected void dayplay_download_imag() {
		File sdCardDir = Environment.getExternalStorageDirectory();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        String fileName = simpleDateFormat.format(date);
		choseImage.buildDrawingCache();
		Bitmap bitmap = choseImage.getDrawingCache();
		FileOutputStream fos;
		try {
			String path =  sdCardDir.toString() + "/" + "honyaraj_img";
			File destDir = new File(path);
			// Nothing is written, and no message appears, unless the folder exists or can be
			// created.
			if (destDir.isDirectory()||destDir.mkdirs()){

			File outputImage = new File(destDir, fileName + ".jpg");
			outputImage.createNewFile();
			fos = new FileOutputStream(outputImage);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			MediaScanner mediaScanner = new MediaScanner(HPictureActivity.this);
			// The MIME type is looked up for "jpg" and passed to the scanner with the file so the
			// media index picks up the new picture.
			String mimeType = new String(MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg"));
			mediaScanner.scanFile(outputImage, mimeType);
			choseImage.destroyDrawingCache();
			T.ShortToast("保存成功！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * The extras must contain "position" and "pics", and position must be a valid index into pics,
	 * because it is read right away for url.
	 */
	public void afterViews() {
		Intent j_intent= getIntent();
		Bundle bundle = j_intent.getExtras();
		position = bundle.getInt("position");
		children=(List<Children>) bundle.getSerializable("pics");
		url=children.get(position).getFileRealPath();
		points = new ArrayList<ImageView>();
		posterImage = new ArrayList<String>();
		for(int i=0;i<children.size();i++){
			posterImage.add(children.get(i).getFileRealPath());
		}
		initPoints();
		item_grida_vp.setCurrentItem(position);
		posterPager.appendList(posterImage, item_grida_vp, 0);
	}
	class PosterPageChange implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int posi) {
			position = posi;
			for (int i = 0; i < points.size(); i++) {
				points.get(i).setBackgroundResource(R.drawable.home_feature_point);
			}
			// The highlighted dot depends on the dot count. With 3 dots it is (position+1)%3, so
			// page 2 lights dot 0. With 6 it is (position+4)%6, so page 0 lights dot 4. Otherwise
			// it is position % size.
			if(points.size()==3) {
				points.get((position + 1) % points.size()).setBackgroundResource(R.drawable.home_feature_point_cur);
			}else if(points.size()==6){
				points.get((position + points.size() - 2) % points.size()).setBackgroundResource(R.drawable.home_feature_point_cur);
			}else{
				points.get((position) % points.size()).setBackgroundResource(R.drawable.home_feature_point_cur);
			}
		}
	}
}
