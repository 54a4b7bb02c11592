/*
 * Shows a pull-to-refresh list of orders fetched for status "3", one row per order detail, with a
 * header on the first row of each order and a footer on its last. Each load POSTs a JSON envelope
 * through OkHttp on a background thread, then hops to the UI thread where getResout replaces
 * orderList and initCartItem flattens it into orderDetailList plus carLitMap (row to order index),
 * which OrderAdapter reads. The commit and delete buttons on an order's last row send their own
 * requests and reload the list on success. The fragment and its activity are held in static
 * fields, so newInstance must run before any request.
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

public class ClosedFragment extends Fragment{
    private int currentPage = 1;
    private int pageSize = 30;
    private View rootView;
    private static MyselfOrderActivity baseActivity;
    private PullToRefreshListView home_listview_news;
    protected ListView actualListView;
    protected OrderAdapter orderAdapter;
    protected List<OrderList> orderList;
    protected boolean refresh = false;
    /**
     * Maps each adapter row position to the index of its order in orderList; filled by
     * initCartItem, cleared by getResout on refresh.
     */
    Map<Integer,Integer> carLitMap = new HashMap<Integer, Integer>();
    private static ClosedFragment instance;
    /**
     * Flattened rows: every detail of every order in order, so its size is the adapter's count and
     * its indices match carLitMap's keys.
     */
    protected List<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
    /**
     * Labels chosen by the order status string: "0" to index 0 through "3" to index 3.
     */
    protected String[] styles = {"未提交","未确认","已确认","已关闭"};
    /**
     * Sent as the status filter in every list request.
     */
    protected String status="3";
    /**
     * Set by onDestroyView so that the next refresh() call skips loading once and clears the flag.
     */
    protected boolean isDestroy = false;

    /**
     * Rebuilds the row data from orderList, appending to orderDetailList and numbering rows from
     * 0. For example, orders with 2 and 1 details give rows 0, 1, 2 and carLitMap {0→0, 1→0, 2→1};
     * row 0 is start only, row 1 end only, row 2 both start and end. Numbering restarts at 0 on
     * each call, so the lists must be cleared first, which getResout does when refresh is set.
     */
    public void initCartItem() {
        int selePosi = 0;
        for (int i = 0; i < orderList.size(); i++) {
            int j = 0;
            for (OrderDetail orderDetail : orderList.get(i).getDetail()){
                carLitMap.put(selePosi, i);
                selePosi++;
                j++;
                orderDetail.getIntegralTotal();
                // j counts details within the current order from 1, so j==1 marks the first and
                // j==size the last; a one-detail order gets both flags.
                if (j==1){
                    orderDetail.setStart(true);
                }else {
                    orderDetail.setStart(false);
                }
                if (j==orderList.get(i).getDetail().size()){
                    orderDetail.setEnd(true);
                }else {
                    orderDetail.setEnd(false);
                }
                orderDetailList.add(orderDetail);
            }
        }
    }

    /**
     * Returns the shared fragment, or null until newInstance has run.
     */
    public static ClosedFragment getInstance() {
        return instance;
    }

    /**
     * Public reload hook. After the view was destroyed the first call only clears isDestroy and
     * loads nothing; a later call then reloads.
     */
    public void refresh(){
        if (!isDestroy){
            refresh = true;
            loadData("http://www.shop.example/erp/app/api");
        }else{
            isDestroy = false;
        }
    }
    /**
     * Stores the activity statically on every call, but creates the fragment only once, so later
     * calls return the same fragment now bound to the newest activity.
     */
    public static ClosedFragment newInstance(MyselfOrderActivity baseActivity1){
        baseActivity = baseActivity1;
        if(instance==null){
            instance = new ClosedFragment();
        }
        return instance;
    }

    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Not attached to the container here, since onCreateView returns the view and the fragment
        // system adds it.
        View view = inflater.inflate(R.layout.fragment_fragment_orders, container,false);
        home_listview_news = (PullToRefreshListView) view.findViewById(R.id.home_listview_news);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives onDestroyView, so the layout is inflated only once and the same view
        // tree is returned on later creations.
        if (rootView == null) {
            rootView = initView(inflater, container);
        }

        // A new adapter is set each time the view is created; getResout notifies whichever adapter
        // the field holds last.
        orderAdapter = new OrderAdapter();
        actualListView = home_listview_news.getRefreshableView();
        actualListView.setAdapter(orderAdapter);
        // getLoadingLayoutProxy(false, true) covers only the end loading layout, so these labels
        // apply to the pull-up gesture.
        home_listview_news.getLoadingLayoutProxy(false, true).setPullLabel(
                getResources().getString(R.string.home_pull_sljzgd));
        home_listview_news.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getResources().getString(R.string.home_pull_zzjz));
        home_listview_news.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getResources().getString(R.string.home_pull_fkyjz));
        return rootView;
    }
    /**
     * Sends the commit request for one detail code. The uid and code are wrapped by
     * HttpTools.getRequestJson and posted as the single form field "content"; the call is queued,
     * so results arrive on an OkHttp worker thread.
     */
    private void submitData(String code){
        Map<String, Object> userMap = new HashMap<String, Object>();
        userMap.put("uid",GlobalStatic.getUid(baseActivity));
        userMap.put("code",code);
        String jsonString = HttpTools.getRequestJson(userMap,"APP00016","Android");
        Log.i("ReqJson", jsonString);
        FormBody formBody = new FormBody.Builder().add("content", jsonString).build();
        final Request request = new Request.Builder()
                .url("http://www.shop.example/erp/app/api")
                .post(formBody).build();
        final OkHttpClient client = new OkHttpClient();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; no message reaches the user.
                Log.i("login failed", StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.i("FUNLIST", jsonObject.toString());
                    // The reply holds "header" and "data" as JSON strings; the header is parsed
                    // again to read succflag and errorMsg.
                    String allHeader = jsonObject.getString("header");
                    final JSONObject jsonHead = new JSONObject(allHeader);
                    if (jsonHead.getString("succflag").equals("1")) {
                        final String allData = jsonObject.getString("data");
                        // Dialogs and toasts must run on the UI thread, so the parsed data is
                        // handed to RtnResult through runOnUiThread.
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
                                    MyToastUtil.toastShortShow(baseActivity,jsonHead.getString("errorMsg"));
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

            // Parses data with fastjson and reads only the first list entry, so at least one entry
            // is expected. On success a non-cancelable dialog appears whose OK button reloads the
            // list from scratch; otherwise the entry's message is toasted.
            private void RtnResult(String allData) {
                CommitOrderResponse orderResponse = new CommitOrderResponse();
                orderResponse = JSON.parseObject(allData, CommitOrderResponse.class);
                boolean flag = orderResponse.getList().get(0).getSuccess();
                if (flag) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                    builder.setMessage("兑换成功！");
                    builder.setTitle("提示");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            refresh = true;
                            loadData("http://www.shop.example/erp/app/api");
                        }
                    });
                    builder.create().show();
                } else {
                    MyToastUtil.toastShortShow(baseActivity,orderResponse.getList().get(0).getMessage());
                }
            }
        });
    }
    /**
     * Sends the delete request for one detail code with the same envelope and form field as
     * submitData, but its own request code. The reply's data is not read: a succflag of "1" alone
     * counts as success.
     */
    private void deleteData(final String url, String code){

        Map<String, Object> userMap = new HashMap<String, Object>();
        userMap.put("uid",GlobalStatic.getUid(baseActivity));
        userMap.put("code",code);
        String jsonString = HttpTools.getRequestJson(userMap,"APP00015","Android");
        Log.i("ReqJson", jsonString);
        FormBody formBody = new FormBody.Builder().add("content", jsonString).build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody).build();
        final OkHttpClient client = new OkHttpClient();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("login failed", StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.i("FUNLIST", jsonObject.toString());
                    String allHeader = jsonObject.getString("header");
                    final JSONObject jsonHead = new JSONObject(allHeader);
                    if (jsonHead.getString("succflag").equals("1")) {

                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyToastUtil.toastShortShow(baseActivity,"删除成功");
                                // Reloads with refresh set so the deleted order's rows are cleared
                                // rather than kept.
                                refresh = true;
                                loadData("http://www.shop.example/erp/app/api");
                            }
                        });
                    } else {
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyToastUtil.toastShortShow(baseActivity,jsonHead.getString("errorMsg"));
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
     * Requests one page of orders: uid, status, currentPage and pageSize go into the envelope.
     * currentPage stays 1 and is never changed in this class, so each call fetches the first 30
     * orders.
     */
    private void loadData(final String url){

        Map<String, Object> loginMap = new HashMap<String, Object>();
        loginMap.put("uid",GlobalStatic.getUid(baseActivity));
        loginMap.put("status",status);
        loginMap.put("page_number",currentPage);
        loginMap.put("page_size",pageSize);
        String jsonString = HttpTools.getRequestJson(loginMap,"APP00017","Android");
        Log.i("ReqJson", jsonString);
        FormBody formBody = new FormBody.Builder().add("content", jsonString).build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody).build();
        final OkHttpClient client = new OkHttpClient();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("login failed", StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
                // On failure the activity's progress bar is hidden and a network error toast
                // shown, both on the UI thread.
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
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.i("FUNLIST", jsonObject.toString());
                    String allHeader = jsonObject.getString("header");
                    final JSONObject jsonHead = new JSONObject(allHeader);
                    if (jsonHead.getString("succflag").equals("1")) {
                        final String allData = jsonObject.getString("data");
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
                                    MyToastUtil.toastShortShow(baseActivity,jsonHead.getString("errorMsg"));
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
     * Runs on the UI thread with the reply's data string. When refresh is set, the flattened rows,
     * the row map and the old list are emptied first and the flag reset; then orderList is
     * replaced by the parsed list, rows are rebuilt, the adapter is told to redraw and the
     * progress bar is hidden.
     */
    protected void getResout(String allData) {
        if (refresh) {
            orderDetailList.clear();
            carLitMap.clear();
            if (orderList !=null){
                orderList.clear();
            }
            refresh = false;
        }
        OrderListResponse orderListResponse = new OrderListResponse();
        orderListResponse = JSON.parseObject(allData, OrderListResponse.class);
        // Replaces the reference rather than appending, so orderList always holds only the latest
        // reply.
        orderList = orderListResponse.getList();
        initCartItem();
        orderAdapter.notifyDataSetChanged();
        baseActivity.progressBar_cart.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loads the first page when the host activity is ready, with refresh set so any rows kept
        // from an earlier view are dropped.
        refresh = true;
        loadData("http://www.shop.example/erp/app/api");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Draws one row per entry of orderDetailList, using carLitMap to find the row's order for the
     * header (customer name, date, status) and the footer (total and action buttons).
     */
    class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orderDetailList.size();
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
            // Stays 0 when the position is outside carLitMap, so such a row would show the first
            // order's header text.
            int index = 0;
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(
                        R.layout.item_allorderlist, null);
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
                holder.delete_txt = (TextView) convertView.findViewById(R.id.delete_txt);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String status = "";
            // The lineBlod divider ends up visible only on the first row of every order after the
            // first. Row 0 shows the header without a divider; other rows show header and divider
            // only when they start an order. With the example rows 0, 1, 2 from two orders, row 0
            // has a header, row 1 has neither, and row 2 has both.
            if(position<carLitMap.size()){
                index = carLitMap.get(position);
                if (index == 0){
                    holder.lineBlod.setVisibility(View.GONE);
                }
                if (position!=0){
                    if (orderDetailList.get(position).isStart()){
                        holder.jxsInfo.setVisibility(View.VISIBLE);
                        holder.lineBlod.setVisibility(View.VISIBLE);
                    }else {
                        holder.jxsInfo.setVisibility(View.GONE);
                        holder.lineBlod.setVisibility(View.GONE);
                    }
                }else{
                    holder.jxsInfo.setVisibility(View.VISIBLE);
                    holder.lineBlod.setVisibility(View.GONE);
                }
                status = orderList.get(index).getStatus();
                // The footer bar appears only on an order's last row.
                if (orderDetailList.get(position).isEnd()){
                    //每个供应商订单的总积分
                    holder.tv_price.setText(""+orderDetailList.get(position).getIntegralTotal());
                    holder.layout_bar.setVisibility(View.VISIBLE);
                    // Commit and delete are offered only for status "0"; new listeners carry the
                    // current position because recycled views may have been bound to another row.
                    if (status.equals("0")){//未提交
                        holder.commit_txt.setVisibility(View.VISIBLE);
                        holder.commit_txt.setOnClickListener(new ClickLisetener(position));
                        holder.delete_txt.setVisibility(View.VISIBLE);
                        holder.delete_txt.setOnClickListener(new ClickLisetener(position));
                    }else{
                        holder.commit_txt.setVisibility(View.GONE);
                        holder.delete_txt.setVisibility(View.GONE);
                    }
                    // Replaces the detail-level total set above, so the footer shows the order's
                    // own total.
                    holder.tv_price.setText(""+orderList.get(index).getIntegralTotal());
                }else{
                    holder.layout_bar.setVisibility(View.GONE);
                }
            }
            RelativeLayout visibility = holder.jxsInfo;
            TextView txtJxs = holder.txtJxs;
            txtJxs.setText(orderList.get(index).getKhmc());
            holder.txt_creatDate.setText(orderList.get(index).getCreatetime());
            // Statuses other than "0" to "3", or an empty one, leave the label text the recycled
            // view already had.
            if (!StringUtils.isEmpty(status)){
                if (status.equals("0")){
                    holder.txt_style.setText(styles[0]);
                }else if (status.equals("1")){
                    holder.txt_style.setText(styles[1]);
                }else if (status.equals("2")){
                    holder.txt_style.setText(styles[2]);
                }else if (status.equals("3")){
                    holder.txt_style.setText(styles[3]);
                }

            }
            // These fields come from the detail itself, so they are set on every row, including
            // ones without header or footer.
            holder.tvGoodsName.setText(orderDetailList.get(position).getGoodsName());
            holder.tvGoodsPrice.setText("" + orderDetailList.get(position).getIntegral());
            holder.qty.setText("" + orderDetailList.get(position).getQty());
            UILUtils.displayImage(baseActivity, orderDetailList.get(position).getImageUrl(), holder.imgGoods);
            return convertView;
        }


        /**
         * Caches the row's child views in the view's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView imgGoods;
            TextView tvGoodsName;
            TextView tvGoodsPrice;
            RelativeLayout jxsInfo;
            TextView txtJxs;
            TextView qty;
            TextView tv_price,txt_creatDate,txt_style;
            TextView commit_txt,delete_txt;
            RelativeLayout layout_bar;
            View lineBlod;
        }
        /**
         * One listener class serves both buttons, choosing the action from the clicked view's id
         * and sending the code of the detail at the bound position.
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
                        submitData(orderDetailList.get(position).getCode());
                        break;
                    case R.id.delete_txt:
                        deleteData("http://www.shop.example/erp/app/api",orderDetailList.get(position).getCode());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Marks the view as destroyed for refresh(). rootView is kept for reuse, and Android refuses
     * to add a view that still has a parent, so it is removed from any parent it still has before
     * onCreateView returns it again.
     */
    @Override
    public void onDestroyView() {
        isDestroy = true;
        super.onDestroyView();
        if (rootView.getParent() != null) // the fragment library has taken the view out of its container already
            ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
}
