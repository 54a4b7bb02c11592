/*
 * Shows the cart items passed in the launching intent, grouped by their khdm value with a points
 * subtotal per group, and runs a two-step exchange against the ERP API. initView groups the items
 * into jxsModels, and initCartItem then flattens those groups into cartItems and carLitMap, which
 * the list adapter reads. Tapping btn_pay creates the orders and keeps their codes in codes;
 * tapping submit_button sends those codes for confirmation. Both requests run on OkHttp's
 * background thread and hand their results to the UI thread with runOnUiThread, and a server-side
 * failure shows the error message and closes the screen.
 */
package com.solsarel.aj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solsarel.aj.R;
import com.solsarel.aj.model.CartItem;
import com.solsarel.aj.model.OrderList;
import com.solsarel.aj.model.UserIntegral;
import com.solsarel.aj.response.CommitOrderResponse;
import com.solsarel.aj.response.OrderCommitResponse;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.util.UILUtils;
import com.solsarel.aj.utils.HttpTools;
import com.solsarel.aj.view.SystemBarTintManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all five buttons registered in initWidget and dispatches on the
 * view id in onClick.
 */
public class VerifyOrderActivity extends Activity implements View.OnClickListener {

    private ImageButton back_btn;
    private TextView title_text;
    private ListView listView_order;
    private TextView tv_suporder;
    private RelativeLayout btn_pay;
    private RelativeLayout real_support;
    private Button cancel_button;
    private Button submit_button;
    private VerifyOrderAdapter mAdapter;
    /**
     * Flat list of items in group order and the adapter's data source; it is filled only by
     * initCartItem, so it stays empty until that method runs.
     */
    private List<CartItem> cartItems = new ArrayList<>();
    /**
     * One entry per distinct khdm, built by initData from the intent's items.
     */
    private List<JxsModel> jxsModels = new ArrayList<>();
    /**
     * Comma-separated order codes from the most recent creatOrder response; getResout clears and
     * refills it, and submitData sends it unchanged, so submitting before any order was created
     * sends an empty string.
     */
    private StringBuilder codes=new StringBuilder();
    /**
     * Maps each position in cartItems to the index of its group in jxsModels; for example, groups
     * of 2 and 1 items give {0=0, 1=0, 2=1}.
     */
    Map<Integer, Integer> carLitMap = new HashMap<>();

    /**
     * Sets or clears one flag bit in the window attributes: OR adds the bit, and AND with its
     * complement removes only that bit and leaves the others as they were. setAttributes then
     * hands the edited params back to the window.
     */
    private void setTranslucentStatus(boolean on) {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int translucentFlag = 67108864;
        if (on) {
            params.flags |= translucentFlag;
        } else {
            params.flags &= ~translucentFlag;
        }

        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_require_order);
        initWidget();
        initView();
        // initCartItem must run after initView, because it reads the jxsModels that initView
        // builds through initData.
        initCartItem();
        // On KitKat and later the status bar is first made translucent and tinted through
        // SystemBarTintManager; on Lollipop and later the block below then clears the translucent
        // flag again and colors the status bar directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.head_bg);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lets content lay out behind the status bar while the bar itself is painted with the
            // head_bg color set below.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.head_bg));
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Binds the views from activity_require_order and routes every button's clicks to onClick.
     */
    private void initWidget() {
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        title_text = (TextView) findViewById(R.id.title_text);
        listView_order = (ListView) findViewById(R.id.listView_order);
        tv_suporder = (TextView) findViewById(R.id.tv_suporder);
        btn_pay = (RelativeLayout) findViewById(R.id.btn_pay);
        real_support = (RelativeLayout) findViewById(R.id.real_support);
        cancel_button = (Button) findViewById(R.id.cancel_button);
        submit_button = (Button) findViewById(R.id.submit_button);
        back_btn.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        real_support.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
        submit_button.setOnClickListener(this);
    }

    /**
     * Joins the goodsId of every item in cartItems with commas, in list order; for example, items
     * 12 then 15 give "12,15". A comma is added only after result already holds something.
     */
    protected String getGoodsId(){
        StringBuilder result=new StringBuilder();
        for (CartItem item : cartItems) {
            if (!StringUtils.isEmpty(result.toString())) {
                result.append(",");
            }
            result.append(item.getGoodsId());
        }
        return result.toString();
    }

    /**
     * Appends one order code to codes and puts a comma before it unless codes is still empty.
     */
    protected void getCode(String code){
        if (!StringUtils.isEmpty(codes.toString())) {
            codes.append(",");
        }
        codes.append(code);
    }

    /**
     * Posts the user id and the joined goods ids under service code APP00014, wrapped as the form
     * field content.
     */
    protected void creatOrder(){
        Map<String,Object> params=new HashMap<>();
        params.put("uid", GlobalStatic.getUid(this));
        params.put("goodsId", getGoodsId());
        String reqInfo= HttpTools.getRequestJson(params,"APP00014","Android");
        Log.i("ReqJson",reqInfo);
        FormBody formBody = new FormBody.Builder()
                .add("content",reqInfo)
                .build();
        Request request = new Request.Builder()
                .url("http://erp.example/erp/app/api")
                .post(formBody)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call cPost = okHttpClient.newCall(request);
        // The callback runs off the main thread, so all UI work is posted back with runOnUiThread.
        cPost.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("login failed",StringUtils.isEmpty(e.getMessage())?"":e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Expects a JSON body with a header object that carries succflag and errorMsg
                    // and a data string that holds the order result; a JSON parse error is only
                    // printed.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.i("FUNLIST", jsonObject.toString());
                    String head=jsonObject.getString("header");
                    final JSONObject jsonHead=new JSONObject(head);
                    if (jsonHead.getString("succflag").equals("1")) {
                        final String allData = jsonObject.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getResout(allData);
                            }
                        });
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyToastUtil.toastShortShow(VerifyOrderActivity.this,jsonHead.getString("errorMsg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The screen closes after the server's error is shown.
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the created orders, rebuilds codes from them, and shows real_support so the user can
     * confirm with submit_button.
     */
    protected void getResout(String jsonStr){
        OrderCommitResponse res = new OrderCommitResponse();
        res = JSON.parseObject(jsonStr, OrderCommitResponse.class);
        List<OrderList> resultList=res.getList();
        // Clearing first stops codes from keeping the codes of an earlier creatOrder call.
        codes.setLength(0);
        for (OrderList order : resultList) {
            UserIntegral userIntegral=order.getUserIntegral();
            // An order whose points total exceeds the user's current points opens a non-cancelable
            // dialog whose only button closes the screen; for example, a total of 500 against 300
            // available triggers it. The order's code is still added, real_support is still shown,
            // and one dialog opens for each such order.
            if (order.getIntegralTotal()>userIntegral.getCurrentIntegral()) {
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setMessage("兑换订单已经生成，但是您的积分不足，请检查积分！");
                builder.setTitle("提示");
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VerifyOrderActivity.this.finish();
                    }
                });
                builder.create().show();
            }
            getCode(order.getCode());
        }
        real_support.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the title, reads the Serializable list stored under cartItem in the intent extras,
     * groups it, and attaches the adapter.
     */
    protected void initView() {
        title_text.setText(getResources().getString(R.string.verify_order));
        Intent intent = getIntent();
        List<CartItem> items = (List<CartItem>) intent.getExtras().getSerializable("cartItem");

        // initData removes every element from this list while grouping, so items is empty
        // afterwards.
        initData(items);
        mAdapter = new VerifyOrderAdapter();
        listView_order.setAdapter(mAdapter);
    }

    /**
     * Flattens jxsModels into cartItems and records each flat position's group in carLitMap. It
     * marks the last item of each group as its end and stores the sum of the group's integralTotal
     * on it. For two groups with totals 10, 20 and 5, the end flags come out false, true, true,
     * and the two end items carry 30 and 5.
     */
    public void initCartItem() {
        int index = 0;

        for (int j = 0; j < jxsModels.size(); j++) {
            int count = 0;
            int total=0;
            // This local list shadows the field, which is why the add below goes through
            // this.cartItems.
            List<CartItem> cartItems = jxsModels.get(j).getCartItem();

            for (CartItem cartItem : cartItems) {
                carLitMap.put(index,j);
                index++;

                count++;
                int curItemInteger=cartItem.getIntegralTotal();
                total +=curItemInteger;
                // count reaches the group size only on the group's last item.
                if (count == jxsModels.get(j).getCartItem().size()) {
                    cartItem.setEnd(true);
                    cartItem.setTolIntegral(total);
                } else {
                    cartItem.setEnd(false);
                }
                this.cartItems.add(cartItem);
            }
        }
    }

    /**
     * Splits items into groups that share one khdm. Each pass of the while loop scans from the
     * end, takes the key of the first item it meets, and moves every item with that key into a new
     * group, so items within a group end up in reverse order. Scanning backwards keeps the indices
     * of not-yet-visited items valid while items are removed. For keys A, B, A, the first group
     * holds the items at indices 2 and 0, and the next pass takes B.
     */
    private void initData(List<CartItem> items) {
        String khdm = "";
        while (items.size() > 0) {
            List<CartItem> docs = new ArrayList<>();
            for (int i = items.size() - 1; i >= 0; i--) {
                CartItem item = items.get(i);
                if (StringUtils.isEmpty(khdm)) {
                    khdm = item.getKhdm();
                }
                if (khdm.equals(item.getKhdm())) {
                    docs.add(item);
                    items.remove(i);
                }
            }
            JxsModel jxs = new JxsModel();
            jxs.setCartItem(docs);
            jxsModels.add(jxs);
            khdm = null;
        }
    }

    @Override
    public void onClick(View v) {
        // btn_pay creates the orders, submit_button confirms them with the codes gathered by
        // creatOrder, and a tap on real_support only hides it again.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.cancel_button:
                finish();
                break;
            case R.id.submit_button:
                submitData();
                break;
            case R.id.btn_pay:
                creatOrder();
                break;
            case R.id.real_support:
                real_support.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the user id and the collected order codes under service code APP00016, with the same
     * request shape and error handling as creatOrder.
     */
    private void submitData() {
        Map<String,Object> params=new HashMap<>();
        params.put("uid", GlobalStatic.getUid(this));
        params.put("code", codes.toString());
        String reqInfo= HttpTools.getRequestJson(params,"APP00016","Android");
        Log.i("ReqJson",reqInfo);
        FormBody formBody = new FormBody.Builder()
                .add("content",reqInfo)
                .build();
        Request request = new Request.Builder()
                .url("http://erp.example/erp/app/api")
                .post(formBody)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call cPost = okHttpClient.newCall(request);
        cPost.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("login failed",StringUtils.isEmpty(e.getMessage())?"":e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.i("FUNLIST", jsonObject.toString());
                    String head=jsonObject.getString("header");
                    final JSONObject jsonHead=new JSONObject(head);
                    if (jsonHead.getString("succflag").equals("1")) {
                        final String allData = jsonObject.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RtnResult(allData);
                            }
                        });
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyToastUtil.toastShortShow(VerifyOrderActivity.this,jsonHead.getString("errorMsg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reads only the first entry of the returned list. On success, a non-cancelable dialog
            // closes the screen when the user confirms it; otherwise the server's message is shown
            // as a toast and the screen stays open.
            private void RtnResult(String allData) {
                CommitOrderResponse res = new CommitOrderResponse();
                res = JSON.parseObject(allData, CommitOrderResponse.class);
                CommitOrderResponse.MessageList message=(CommitOrderResponse.MessageList) res.getList().get(0);
                if (message.getSuccess()) {
                    AlertDialog.Builder builder=new AlertDialog.Builder(VerifyOrderActivity.this);
                    builder.setMessage("兑换成功！");
                    builder.setTitle("提示");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VerifyOrderActivity.this.finish();
                        }
                    });
                    builder.create().show();
                }
                else{
                    MyToastUtil.toastShortShow(VerifyOrderActivity.this,message.getMessage());
                }
            }
        });

    }

    /**
     * Adapter over cartItems that draws each item and uses carLitMap and jxsModels to decide which
     * group header, divider and subtotal bar each row shows.
     */
    class VerifyOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cartItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated and its child views looked up only when no recycled view is
            // supplied; recycled rows reuse the holder stored in their tag.
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.item_orderlist, null);
                holder = new ViewHolder();
                holder.lineBlod=(View) convertView.findViewById(R.id.lineBlod);
                holder.imgGoods = (ImageView) convertView.findViewById(R.id.img_goods);
                holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
                holder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
                holder.txtJxs = (TextView) convertView.findViewById(R.id.txt_jxs);
                holder.jxsInfo = (RelativeLayout) convertView.findViewById(R.id.jxsInfo);
                holder.qty = (TextView) convertView.findViewById(R.id.qty);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.layout_bar = (RelativeLayout) convertView.findViewById(R.id.layout_bar);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // carLitMap gets one entry per item added to cartItems, so this check holds for every
            // position counted by getCount.
            if (position < carLitMap.size()) {
                int jxsPosition = carLitMap.get(position);
                // goodsId of the first item in this row's group, compared below to find the row
                // that starts the group.
                String goodsId=jxsModels.get(jxsPosition).getCartItem().get(0).getGoodsId();
                if (jxsPosition == 0) {
                    holder.lineBlod.setVisibility(View.GONE);
                }

                // Only the last row of a group shows the subtotal bar, with the summed points that
                // initCartItem stored.
                if (cartItems.get(position).isEnd()) {
                    holder.tv_price.setText("" + cartItems.get(position).getTolIntegral());
                    holder.layout_bar.setVisibility(View.VISIBLE);
                } else {
                    holder.layout_bar.setVisibility(View.GONE);
                }
                // For rows after the first, the group header shows when the item's goodsId matches
                // the first item of its group; otherwise the header and the divider are hidden.
                // Row 0 keeps whatever header state its view already has.
                if (position != 0) {
                    if (cartItems.get(position).getGoodsId().equals(goodsId)) {
                        holder.jxsInfo.setVisibility(View.VISIBLE);
                    } else {
                        holder.jxsInfo.setVisibility(View.GONE);
                        holder.lineBlod.setVisibility(View.GONE);
                    }
                }
            }
            RelativeLayout jxs=holder.jxsInfo;

            holder.txtJxs.setText(cartItems.get(position).getKhmc());

            holder.tvGoodsName.setText(cartItems.get(position).getGoodsName());
            holder.tvGoodsPrice.setText("" + cartItems.get(position).getIntegral());
            holder.qty.setText("" + cartItems.get(position).getQty());

            UILUtils.displayImage(VerifyOrderActivity.this, cartItems.get(position).getImageUrl(), holder.imgGoods);

            return convertView;
        }

    }

    /**
     * Holds a row's child views so getView looks them up only once per inflated row.
     */
    class ViewHolder {

        ImageView imgGoods;
        TextView tvGoodsName;
        TextView tvGoodsPrice;
        TextView txtJxs;
        TextView qty;
        TextView tv_price;
        RelativeLayout layout_bar;
        RelativeLayout jxsInfo;
        View lineBlod;
    }

    //小计
    class JxsModel {

        private String total;

        public List<CartItem> getCartItem() {
            return cartItem;
        }

        public void setCartItem(List<CartItem> cartItem) {
            this.cartItem = cartItem;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        /**
         * The items of one khdm group, in the order initData collected them.
         */
        private List<CartItem> cartItem = new ArrayList<>();

    }

}
