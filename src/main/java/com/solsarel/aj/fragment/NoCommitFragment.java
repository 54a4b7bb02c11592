/*
 * Shows the user's orders for one status as a pull-to-refresh list, and lets the user submit or
 * delete an order. onActivityCreated and the reload paths call loadData, which posts a form
 * request with OkHttp; on a success header, the callback moves to the UI thread and calls
 * getResout. getResout parses the orders, and initCartItem flattens their details into
 * orderDetailList and carLitMap, which OrderAdapter renders one row per detail. The submit and
 * delete buttons call submitData or deleteData, and each of these reloads with refresh set after
 * the server accepts the request. The activity is held in a static field, and newInstance keeps a
 * single shared fragment.
 */
package com.solsarel.aj.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsarel.aj.R;
import com.solsarel.aj.activity.MyselfOrderActivity;
import com.solsarel.aj.model.OrderDetail;
import com.solsarel.aj.model.OrderList;
import com.solsarel.aj.response.CommitOrderResponse;
import com.solsarel.aj.response.OrderListResponse;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.util.UILUtils;
import com.solsarel.aj.utils.HttpTools;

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
 * 
 * 
 * 未提交的商品
 *
 */

public class NoCommitFragment extends Fragment {
    /**
     * Inflated only on the first onCreateView and reused afterwards; onDestroyView detaches it
     * from its old parent so a later onCreateView can return it again.
     */
    private View rootView;

    private PullToRefreshListView home_listview_news;
    protected ListView actualListView;
    protected OrderAdapter orderAdapter;
    /**
     * Static, so it is shared by every use of this class; newInstance overwrites it on each call.
     * Supplies the uid, the layout inflater, the UI thread for callbacks, toasts and
     * progressBar_cart.
     */
    private static MyselfOrderActivity baseActivity;
    /**
     * Latest list of orders parsed from the server, each with its own detail list; getResout
     * replaces it on every successful load, and getView indexes it by the value from carLitMap.
     */
    protected List<OrderList> orderList;
    /**
     * Sent as page_number and page_size, but this class only reads both fields, so each load asks
     * for page 1 with 30 rows.
     */
    private int currentPage = 1;
    private int pageSize = 30;
    /**
     * When true, the next getResout empties orderDetailList, carLitMap and orderList before adding
     * new rows, then clears the flag. Every load path in this class sets it first.
     */
    protected boolean refresh = false;
    /**
     * Flattened adapter data: one entry per order detail across all orders, in server order.
     */
    protected List<OrderDetail> orderDetailList = new ArrayList<>();
    /**
     * Labels indexed by the status code, so status "2" shows styles[2].
     */
    protected String[] styles = {"未提交","未确认","已确认","已关闭"};
    /**
     * Filter value sent to the server by loadData; getView declares its own local status that
     * hides this field.
     */
    protected String status = "0";

    Map<Integer, Integer> carLitMap = new HashMap<Integer, Integer>(); //条目位置 -> 订单下标


    /**
     * Rebuilds the rows from orderList, which must be non-null. Each detail gets a running row
     * index mapped to its order's index, and is marked start when it is first in its order and end
     * when it is last. Example: orders with 2 and 1 details give rows 0, 1, 2 mapped to orders 0,
     * 0, 1. Row 0 is start, row 1 is end, and row 2 is both start and end. The index restarts at 0
     * on each call, so the lists are expected to be empty beforehand.
     */
    public void initCartItem() {
        int index=0;
        for (int layer = 0; layer < orderList.size(); layer++) {
            int mark = 0;
            for (OrderDetail info : orderList.get(layer).getDetail()) {
                carLitMap.put(index++, layer);
                mark++;
                info.getIntegralTotal();

                if (mark==1){
                    info.setStart (true);
                }else {
                    info.setStart (false);
                }
                // Compares the 1-based counter with the detail count, so a one-detail order sets
                // both start and end on the same row.
                if (mark == orderList.get(layer).getDetail().size()) {
                    info.setEnd(true);
                } else {
                    info.setEnd(false);
                }
                orderDetailList.add(info);
            }
        }
    }

    /**
     * Shared fragment created lazily by newInstance; getInstance returns null until newInstance
     * has run.
     */
    private static NoCommitFragment instance = null;

    public static NoCommitFragment getInstance() {
        return instance;
    }

    /**
     * Set by onDestroyView and read by refresh to skip one load after the view is torn down.
     */
    protected boolean isDestroy = false;

    /**
     * Loads again with refresh set unless the view has been destroyed. In that case the call only
     * resets isDestroy, so the next call performs the load.
     */
    public void refresh() {
        if (!isDestroy) {
            refresh = true;
            String surl = "http://shop.example/erp/app/api";
            loadData(surl);
        }else {
            isDestroy = false;
        }
    }

    /**
     * Records the activity on every call but creates the fragment only the first time. Later calls
     * return the same object, now tied to the newer activity.
     */
    public static NoCommitFragment newInstance(MyselfOrderActivity activity) {
        baseActivity = activity;
        if (instance == null) {
            instance = new NoCommitFragment();
        }
        return instance;
    }

    /**
     * Inflates with attachToRoot false because the fragment host adds the returned view to the
     * container itself.
     */
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View fagment_view = inflater.inflate(R.layout.fragment_fragment_orders, container, false);
        home_listview_news = (PullToRefreshListView) fagment_view.findViewById(R.id.home_listview_news);
        return fagment_view;
    }

    /**
     * A new adapter is set on the inner ListView on each call, even when rootView is reused. The
     * three labels apply only to the end (pull-up) loading layout, since the proxy is requested
     * with includeStart false and includeEnd true.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle imageInfoBundle) {
        if (rootView == null) {
            rootView = initView(inflater, container);
        }
        orderAdapter = new OrderAdapter();

        actualListView = home_listview_news.getRefreshableView();
        actualListView.setAdapter(orderAdapter);
        home_listview_news.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.home_pull_sljzgd));
        home_listview_news.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.home_pull_zzjz));
        home_listview_news.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.home_pull_fkyjz));
        return rootView;
    }

    /**
     * Posts request APP00016 with the uid and the order code. A success header has its data parsed
     * by RtnResult; otherwise the header's errorMsg is toasted. A network failure is only logged.
     */
    private void submitData(String code){
        Map<String, Object> map = new HashMap<>();
        map.put("uid", GlobalStatic.getUid(baseActivity));
        map.put("code",code);
        // The uid, code and request id are wrapped into one JSON string that travels in the form
        // field "content", the same envelope every request here uses.
        String ReqJson = HttpTools.getRequestJson(map, "APP00016", "Android");
        Log.i("ReqJson", ReqJson);
        FormBody formBody = new FormBody.Builder()
                .add("content", ReqJson)
                .build();
        String url = "http://shop.example/erp/app/api";
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread, so every dialog or toast is
        // posted through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException arg1) {
                Log.i("login failed", StringUtils.isEmpty(arg1.getMessage()) ? "" : arg1.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    Log.i("FUNLIST", object.toString());
                    String s = object.getString("header");
                    final JSONObject jsonHead = new JSONObject(s);
                    // Only the string "1" in succflag counts as success; any other value falls
                    // through to the errorMsg toast.
                    if (jsonHead.getString("succflag").equals("1")) {
                        final String allData = object.getString("data");
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RtnResult(allData);
                            }
                        });
                    } else {
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyToastUtil.toastShortShow(baseActivity, jsonHead.getString("errorMsg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs on the UI thread and looks only at the first entry of the returned list. A true
            // success shows a confirmation dialog; otherwise that entry's message is toasted.
            private void RtnResult(String data) {
                CommitOrderResponse orderListResponse = new CommitOrderResponse();
                orderListResponse = JSON.parseObject(data, CommitOrderResponse.class);
                if ( orderListResponse.getList().get(0).getSuccess()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                    builder.setMessage("兑换成功！");
                    builder.setTitle("提示");
                    // Not cancelable, so the only way out is the button, whose click reloads the
                    // list with refresh set.
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            refresh = true;
                            String surl = "http://shop.example/erp/app/api";
                            loadData(surl);
                        }
                    });
                    builder.create().show();
                }else {
                    MyToastUtil.toastShortShow (baseActivity,orderListResponse.getList().get(0).getMessage());
                }

            }
        });
    }

    /**
     * Posts request APP00015 with the uid and the order code to the given url. On success it
     * toasts and reloads with refresh set, and it reads no data from the response. On error it
     * toasts the header's errorMsg.
     */
    private void deleteData(String url,String code){
        Map<String, Object> map = new HashMap<>();
        map.put("uid", GlobalStatic.getUid(baseActivity));
        map.put("code",code);
        String ReqJson = HttpTools.getRequestJson(map, "APP00015", "Android");
        Log.i("ReqJson", ReqJson);
        FormBody formBody = new FormBody.Builder()
                .add("content", ReqJson)
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException arg1) {
                Log.i("login failed", StringUtils.isEmpty(arg1.getMessage()) ? "" : arg1.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    Log.i("FUNLIST", object.toString());
                    String s = object.getString("header");
                    final JSONObject jsonHead = new JSONObject(s);
                    if (jsonHead.getString("succflag").equals("1")) {
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyToastUtil.toastShortShow(baseActivity, "删除成功");
                                refresh = true;
                                String surl = "http://shop.example/erp/app/api";
                                loadData(surl);
                            }
                        });
                    } else {
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyToastUtil.toastShortShow(baseActivity, jsonHead.getString("errorMsg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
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
     * Posts request APP00017 with the uid, status and paging values. A network failure hides the
     * progress bar and toasts a load-failed message. A success header hands the data string to
     * getResout on the UI thread.
     */
    private void loadData(String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", GlobalStatic.getUid(baseActivity));
        map.put("status", status);
        map.put("page_number",currentPage);
        map.put("page_size",pageSize);
        String ReqJson = HttpTools.getRequestJson(map, "APP00017", "Android");
        Log.i("ReqJson", ReqJson);
        FormBody formBody = new FormBody.Builder()
                .add("content", ReqJson)
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException arg1) {
                Log.i("login failed", StringUtils.isEmpty(arg1.getMessage()) ? "" : arg1.getMessage());
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        baseActivity.progressBar_cart.setVisibility(View.GONE);
                        MyToastUtil.toastShortShow(baseActivity, "加载失败，请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    Log.i("FUNLIST", object.toString());
                    String s = object.getString("header");
                    final JSONObject jsonHead = new JSONObject(s);
                    if (jsonHead.getString("succflag").equals("1")) {
                        final String allData = object.getString("data");
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getResout(allData);
                            }
                        });
                    } else {
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyToastUtil.toastShortShow(baseActivity, jsonHead.getString("errorMsg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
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
     * Must run on the UI thread, because it changes the adapter's backing list and then calls
     * notifyDataSetChanged. With refresh set, it first drops the old rows so they are not mixed
     * with the new ones.
     */
    protected void getResout(String data) {
        if (refresh) {
            orderDetailList.clear();
            carLitMap.clear();
            // orderList is still null before the first successful load.
            if (orderList!=null){
                orderList.clear();
            }
            refresh = false;
        }
        OrderListResponse orderListResponse = new OrderListResponse();
        orderListResponse = JSON.parseObject(data, OrderListResponse.class);
        // The response's list becomes the live orderList, which getView reads by index after this
        // point.
        orderList = orderListResponse.getList();
        initCartItem();
        orderAdapter.notifyDataSetChanged();
        baseActivity.progressBar_cart.setVisibility(View.GONE);
    }

    /**
     * First load of the list; refresh is set so any rows left from an earlier view are cleared.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        refresh = true;
        String surl = "http://shop.example/erp/app/api";
        loadData(surl);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Makes the next refresh call skip its load.
        isDestroy = true;
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) // the fragment library has taken the view out of its container already
            parent.removeView(rootView);
    }

    /**
     * Renders one row per order detail. The order header (customer, date, status) is shown on the
     * first row of each order, and the footer (order total plus buttons) on its last row.
     */
    class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts detail rows, not orders, so an order with three details takes three rows.
            return orderDetailList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.item_allorderlist, null);
                holder = new ViewHolder();
                holder.lineBlod = convertView.findViewById(R.id.lineBlod);
                holder.imgGoods = (ImageView) convertView.findViewById(R.id.img_goods);
                holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
                holder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
                holder.txtJxs = (TextView) convertView.findViewById(R.id.txt_jxs);
                holder.jxsInfo = (RelativeLayout) convertView.findViewById(R.id.jxsInfo);
                holder.qty = (TextView) convertView.findViewById(R.id.qty);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.layout_bar = (RelativeLayout) convertView.findViewById(R.id.layout_bar);
                holder.txt_creatDate = (TextView) convertView.findViewById(R.id.txt_creatDate);
                holder.commit_txt = (TextView) convertView.findViewById(R.id.commit_txt);
                holder.txt_style = (TextView) convertView.findViewById(R.id.txt_style);
                holder.delete_txt= (TextView) convertView.findViewById(R.id.delete_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Defaults for a row with no carLitMap entry: the row reads order 0 and shows no
            // status text.
            int layer=0;
            String status="";
            if (position < carLitMap.size()) {
                layer = carLitMap.get(position);
                if (layer == 0){
                    holder.lineBlod.setVisibility (View.GONE);
                }

                // Row 0 always shows the header with no divider. Later rows show the header and
                // divider only when they start a new order. With rows mapped 0, 0, 1, row 1 hides
                // both and row 2 shows both.
                if (position != 0) {
                    if (orderDetailList.get(position).isStart()) {
                        holder.jxsInfo.setVisibility(View.VISIBLE);
                        holder.lineBlod.setVisibility(View.VISIBLE);
                    } else {
                        holder.jxsInfo.setVisibility(View.GONE);
                        holder.lineBlod.setVisibility(View.GONE);
                    }
                } else {
                    holder.jxsInfo.setVisibility(View.VISIBLE);
                    holder.lineBlod.setVisibility(View.GONE);
                }

                status=orderList.get(layer).getStatus ();
                // The footer appears only on an order's last row. tv_price first gets the detail's
                // total and is then overwritten with the order's total.
                if (orderDetailList.get(position).isEnd()) {
                    holder.tv_price.setText("" + orderDetailList.get(position).getIntegralTotal());
                    holder.layout_bar.setVisibility(View.VISIBLE);
                    // Buttons are shown only for status "0". A new listener bound to this row's
                    // position is set on each bind because row views are recycled.
                    if (status.equals ("0")){
                        holder.commit_txt.setVisibility (View.VISIBLE);
                        holder.commit_txt.setOnClickListener (new ClickLisetener (position));
                        holder.delete_txt.setVisibility (View.VISIBLE);
                        holder.delete_txt.setOnClickListener (new ClickLisetener (position));
                    }else {
                        holder.commit_txt.setVisibility (View.GONE);
                        holder.delete_txt.setVisibility (View.GONE);
                    }
                    holder.tv_price.setText("" + orderList.get(layer).getIntegralTotal());
                } else {
                    holder.layout_bar.setVisibility(View.GONE);
                }
            }

            // Header fields are set on every row, even when jxsInfo is hidden, so a recycled view
            // never keeps another order's text.
            holder.txtJxs.setText(orderList.get(layer).getKhmc());
            holder.txt_creatDate.setText (orderList.get(layer).getCreatetime());
            // Maps status "0" to "3" onto styles; an empty status or any other value leaves
            // txt_style with whatever text it already had.
            if (!StringUtils.isEmpty (status)){
                if (status.equals ("0")){
                    holder.txt_style.setText (styles[0]);
                }else if (status.equals ("1")){
                    holder.txt_style.setText (styles[1]);
                }else if (status.equals ("2")){
                    holder.txt_style.setText (styles[2]);
                }else if (status.equals ("3")){
                    holder.txt_style.setText (styles[3]);
                }
            }

            holder.tvGoodsName.setText(orderDetailList.get(position).getGoodsName());
            holder.tvGoodsPrice.setText("" + orderDetailList.get(position).getIntegral());
            holder.qty.setText(""+orderDetailList.get(position).getQty());
            UILUtils.displayImage(baseActivity, orderDetailList.get(position).getImageUrl(), holder.imgGoods);
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Holds a row's child views in the view's tag, so findViewById runs once per inflated row
         * rather than on each bind.
         */
        class ViewHolder {
            ImageView imgGoods;
            TextView tvGoodsName;
            TextView tvGoodsPrice;
            TextView txtJxs;
            TextView qty;
            TextView tv_price;
            TextView commit_txt;
            TextView txt_style;
            RelativeLayout jxsInfo;
            RelativeLayout layout_bar;
            View lineBlod;
            TextView txt_creatDate;
            TextView delete_txt;
        }

        /**
         * Shared by both buttons; onClick switches on the clicked view's id. It sends the code of
         * the detail at the row where the buttons sit, which is the last row of that order.
         */
        private class ClickLisetener implements View.OnClickListener {
            int position;

            public ClickLisetener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.commit_txt:
                        submitData (orderDetailList.get (position).getCode ());
                        break;
                    case R.id.delete_txt:
                        deleteData("http://shop.example/erp/app/api",orderDetailList.get (position).getCode ());
                        break;
                }
            }
        }
    }
}
