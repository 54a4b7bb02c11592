/*
 * Shows a server-fetched order list with one row per line item, and lets the user commit or delete
 * an order from that order's last row. loadData posts a list request with the status filter and
 * paging values. getResout parses the reply and calls initCartItem, which flattens the orders into
 * orderDetailList and records in carLitMap which order owns each row; OrderAdapter then redraws
 * from those lists. OkHttp callbacks arrive off the UI thread and pass through runOnUi, which
 * drops them once onDetach has cleared the static activity reference. A successful commit or
 * delete reloads the list with refresh set, so the old rows are cleared before the new ones are
 * added.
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

public class NoSureFragment extends Fragment {
    /**
     * Static, so every instance shares it; newInstance sets it, onDetach clears it, and runOnUi
     * checks it so late network callbacks do nothing after detach.
     */
    private static MyselfOrderActivity baseActivity;
    private PullToRefreshListView home_listview_news;
    private View rootView;
    protected ListView actualListView;
    protected OrderAdapter orderAdapter;
    /**
     * Sent as page_number by loadData; no shown code changes it or pageSize, so each load asks for
     * page 1 with 30 orders.
     */
    private int currentPage = 1;
    private int pageSize = 30;
    /**
     * When true, the next getResout empties orderDetailList, carLitMap and orderList before adding
     * parsed rows, so a reload replaces rather than appends; getResout then resets it to false.
     */
    protected boolean refresh = false;
    /**
     * Orders from the last response, in server order; carLitMap values are indexes into this list.
     */
    protected List<OrderList> orderList;
    /**
     * Every line item of every order, flattened in order; its size is the adapter's row count.
     */
    protected List<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
    private static NoSureFragment instance;
    /**
     * Labels picked by getView from an order's status code, "0" selecting index 0 through "3"
     * selecting index 3.
     */
    protected String[] styles = {"未提交", "未确认", "已确认", "已关闭"};
    /**
     * Status filter sent with every list request from this fragment.
     */
    protected String status = "1";
    /**
     * Set in onDestroyView and consumed by the next refresh() call, which then skips loading once.
     */
    protected boolean isDestroy = false;

    /**
     * Returns the shared fragment made by newInstance, or null if newInstance has not run yet.
     */
    public static NoSureFragment getInstance() {
        return instance;
    }

    /**
     * The activity is checked before posting and again when the task runs, because onDetach may
     * null it in between; if it is null at either point the task is silently dropped.
     */
    private void runOnUi(final Runnable task) {
        MyselfOrderActivity activity = baseActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (baseActivity != null) {
                        task.run();
                    }
                }
            });
        }
    }

    /**
     * Reloads from scratch, unless the view was destroyed since the last call; then this call only
     * clears isDestroy, so the call after it loads again.
     */
    public void refresh() {
        if (!isDestroy) {
            refresh = true;
            loadData("http://www.shop.example/erp/app/api");
        } else {
            isDestroy = false;
        }

    }

    /**
     * Stores the activity on every call but creates the fragment only once; later calls return the
     * same object with the newer activity set.
     */
    public static NoSureFragment newInstance(MyselfOrderActivity activity) {
        baseActivity = activity;
        if (instance == null) {
            instance = new NoSureFragment();
        }
        return instance;
    }

    /**
     * Keys run 0, 1, 2 … in row order; getView looks up the order index here to read order-level
     * fields such as status, date and total.
     */
    Map<Integer, Integer> carLitMap = new HashMap<Integer, Integer>();//列表行 -> 所属订单下标

    /**
     * Flattens orders into rows and marks the first and last line item of each order; for two
     * orders with 2 and 1 items, rows 0, 1, 2 map to orders 0, 0, 1, row 0 is start, row 1 is end,
     * and row 2 is both.
     */
    public void initCartItem() {
        int count = 0;
        for (int j = 0; j < orderList.size(); j++) {
            // 1-based position of the current item within its order, so 1 marks the start and the
            // detail list size marks the end.
            int jxsKey = 0;
            for (OrderDetail orderDetail : orderList.get(j).getDetail()) {
                carLitMap.put(count++, j);
                jxsKey++;
                orderDetail.getIntegralTotal();
                if (jxsKey == 1) {
                    orderDetail.setStart(true);
                } else {
                    orderDetail.setStart(false);
                }
                if (jxsKey == orderList.get(j).getDetail().size()) {
                    orderDetail.setEnd(true);
                } else {
                    orderDetail.setEnd(false);
                }
                orderDetailList.add(orderDetail);

            }

        }
    }

    /**
     * Called only while rootView is null, so the layout and its pull-to-refresh list reference are
     * created once per view lifetime.
     */
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_fragment_orders, container, false);
        home_listview_news = (PullToRefreshListView) view.findViewById(R.id.home_listview_news);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = initView(inflater, container);
        }
        // A fresh adapter is built on every call; it reads the fragment's lists directly, so rows
        // already loaded show at once.
        orderAdapter = new OrderAdapter();
        actualListView = home_listview_news.getRefreshableView();
        actualListView.setAdapter(orderAdapter);
        // The (false, true) proxy targets only the loading layout at the end of the list, so these
        // labels apply to pulling up from the bottom.
        home_listview_news.getLoadingLayoutProxy(false, true)
                .setPullLabel(getResources().getString(R.string.home_pull_sljzgd));
        home_listview_news.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel(getResources().getString(R.string.home_pull_zzjz));
        home_listview_news.getLoadingLayoutProxy(false, true)
                .setReleaseLabel(getResources().getString(R.string.home_pull_fkyjz));

        return rootView;
    }

    /**
     * Asks the server to commit the order with this code, then on success shows a dialog whose
     * button reloads the list.
     */
    private void submitData(String code) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", GlobalStatic.getUid(baseActivity));
        map.put("code", code);

        // Wraps the fields in the request envelope with this interface code; the server replies
        // with a JSON object holding a header with succflag, and either data or errorMsg.
        String reqJsonStr = HttpTools.getRequestJson(map, "APP00016", "Android");
        Log.i("ReqJson", reqJsonStr);
        FormBody formBody = new FormBody.Builder()
                .add("content", reqJsonStr)
                .build();

        Request request = new Request.Builder()
                .url("http://www.shop.example/erp/app/api")
                .post(formBody)
                .build();

        OkHttpClient mOkHttpClient = new OkHttpClient();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the call asynchronously; both callbacks run on an OkHttp worker thread,
        // hence the runOnUi hops below.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure here is only logged: no toast is shown and the list is not
                // reloaded.
                Log.i("login failed", StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject mObject = new JSONObject(response.body().string());
                    Log.i("FUNLIST", mObject.toString());
                    String header = mObject.getString("header");
                    final JSONObject headerobject = new JSONObject(header);
                    String succflag = headerobject.getString("succflag");
                    // Only the exact string "1" counts as success; any other value shows the
                    // server's errorMsg on the UI thread.
                    if (succflag.equals("1")) {
                        final String allData = mObject.getString("data");
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                RtnResult(allData);
                            }
                        });
                    } else {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyToastUtil.toastShortShow(baseActivity, headerobject.getString("errorMsg"));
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

            // Runs on the UI thread through runOnUi, which lets it build a dialog; the result is
            // decided by the success flag of the first element in the parsed list.
            private void RtnResult(String allData) {
                CommitOrderResponse orderResponse = new CommitOrderResponse();
                orderResponse = JSON.parseObject(allData, CommitOrderResponse.class);
                if (orderResponse.getList().get(0).getSuccess()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                    builder.setMessage("兑换成功！");
                    builder.setTitle("提示");
                    // Not cancelable, so the dialog closes only through the button that triggers
                    // the reload.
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
                    MyToastUtil.toastShortShow(baseActivity, orderResponse.getList().get(0).getMessage());
                }
            }
        });

    }

    /**
     * Asks the server to delete the order with this code; on success it shows a toast and reloads
     * the list with refresh set.
     */
    private void deleteData(String url, String code) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", GlobalStatic.getUid(baseActivity));
        map.put("code", code);

        String reqJsonStr = HttpTools.getRequestJson(map, "APP00015", "Android");
        Log.i("ReqJson", reqJsonStr);
        FormBody formBody = new FormBody.Builder()
                .add("content", reqJsonStr)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        OkHttpClient mOkHttpClient = new OkHttpClient();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // As with commit, a transport failure is only logged.
                Log.i("login failed", StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject mObject = new JSONObject(response.body().string());
                    Log.i("FUNLIST", mObject.toString());
                    String header = mObject.getString("header");
                    final JSONObject headerobject = new JSONObject(header);
                    String succflag = headerobject.getString("succflag");
                    if (succflag.equals("1")) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                MyToastUtil.toastShortShow(baseActivity, "删除成功");
                                refresh = true;
                                loadData("http://www.shop.example/erp/app/api");
                            }
                        });
                    } else {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyToastUtil.toastShortShow(baseActivity, headerobject.getString("errorMsg"));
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
     * 请求网络数据
     *
     * @param url
     */
    private void loadData(String url) {
        // Request fields for the order list: user id, the fragment's status filter, and the paging
        // pair.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", GlobalStatic.getUid(baseActivity));
        map.put("status", status);
        map.put("page_number", currentPage);
        map.put("page_size", pageSize);

        // Same envelope and reply format as commit and delete, with the list interface code.
        String reqJsonStr = HttpTools.getRequestJson(map, "APP00017", "Android");
        Log.i("ReqJson", reqJsonStr);
        FormBody formBody = new FormBody.Builder()
                .add("content", reqJsonStr)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        OkHttpClient mOkHttpClient = new OkHttpClient();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure the activity's progress bar is hidden and a network error
                // toast is shown.
                Log.i("login failed", StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
                runOnUi(new Runnable() {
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
                    JSONObject mObject = new JSONObject(response.body().string());
                    Log.i("FUNLIST", mObject.toString());
                    String header = mObject.getString("header");
                    final JSONObject headerobject = new JSONObject(header);
                    String succflag = headerobject.getString("succflag");
                    if (succflag.equals("1")) {
                        // The data string is handed to getResout on the UI thread, since it
                        // touches the adapter and views.
                        final String allData = mObject.getString("data");
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                getResout(allData);

                            }
                        });
                    } else {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyToastUtil.toastShortShow(baseActivity, headerobject.getString("errorMsg"));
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
     * Runs on the UI thread; with refresh set it clears the old rows first, then parses the page
     * and rebuilds the flattened rows.
     */
    protected void getResout(String response) {
        if (refresh) {
            orderDetailList.clear();
            carLitMap.clear();
            // orderList is null before the first successful load, hence the guard.
            if (orderList != null) {
                orderList.clear();
            }
            refresh = false;
        }
        OrderListResponse orderListResponse = new OrderListResponse();
        orderListResponse = JSON.parseObject(response, OrderListResponse.class);
        // orderList now points at the parsed page, so carLitMap values built next index into this
        // list.
        orderList = orderListResponse.getList();
        initCartItem();
        // Redraws from the rebuilt lists; the activity's progress bar is then hidden.
        orderAdapter.notifyDataSetChanged();
        baseActivity.progressBar_cart.setVisibility(View.GONE);


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // First load for this view, with refresh set so any rows left from an earlier view are
        // cleared.
        refresh = true;
        loadData("http://www.shop.example/erp/app/api");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Makes the next refresh() call skip its load once.
        isDestroy = true;
        super.onDestroyView();
        // Removes the kept view from any parent that still holds it; nulling rootView makes the
        // next onCreateView inflate a new layout.
        if (rootView.getParent() != null) // the fragment library has taken the view out of its container already
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        rootView = null;
    }

    @Override
    public void onDetach() {
        // Cleared only if it is still this fragment's activity, so a newer activity stored by
        // newInstance is kept.
        if (baseActivity == getActivity()) {
            baseActivity = null;
        }
        super.onDetach();
    }

    /**
     * Row count follows orderDetailList; getItem and getItemId return fixed values, and getView
     * reads the fragment's lists directly.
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

        /**
         * Binds one line-item row, adding the order header at the start of each order and the
         * footer bar with total and actions at its end.
         */
        @Override
        public View getView(int position,  View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            // Standard holder pattern: views are looked up once per inflated row and reused
            // through the tag on recycled rows.
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.item_allorderlist, null);
                holder = new ViewHolder();
                holder.lineBlod = view.findViewById(R.id.lineBlod);
                holder.imgGoods = (ImageView) view.findViewById(R.id.img_goods);
                holder.tvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
                holder.tvGoodsPrice = (TextView) view.findViewById(R.id.tv_goods_price);
                holder.txtJxs = (TextView) view.findViewById(R.id.txt_jxs);
                holder.jxsInfo = (RelativeLayout) view.findViewById(R.id.jxsInfo);

                holder.qty = (TextView) view.findViewById(R.id.qty);
                holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
                holder.layout_bar = (RelativeLayout) view.findViewById(R.id.layout_bar);

                holder.txt_creatDate = (TextView) view.findViewById(R.id.txt_creatDate);
                holder.commit_txt = (TextView) view.findViewById(R.id.commit_txt);
                holder.txt_style = (TextView) view.findViewById(R.id.txt_style);
                holder.delete_txt=(TextView)view.findViewById(R.id.delete_txt);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Order index for this row; it stays 0 when the position has no carLitMap entry.
            int showCount=0;
            String styleCOde="";
            if (position < carLitMap.size()) {
                showCount = carLitMap.get(position);
                if (showCount == 0) {
                    holder.lineBlod.setVisibility(View.GONE);
                }
                // Row 0 always shows the order header with no separator; later rows show both only
                // when they start a new order.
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
                styleCOde = orderList.get(showCount).getStatus();
                // The last item of an order shows the footer bar; the displayed total is the
                // order's value, set after the item's value.
                if (orderDetailList.get(position).isEnd()) {
                    holder.tv_price.setText(orderDetailList.get(position).getIntegralTotal() + "");
                    holder.layout_bar.setVisibility(View.VISIBLE);
                    // Commit and delete appear only for status "0"; the else branch hides them
                    // because a recycled row may still show them.
                    if(styleCOde.equals("0")) {
                        holder.commit_txt.setVisibility(View.VISIBLE);
                        // A new listener is set on every bind so the click acts on this row's
                        // position, not the one the view showed before.
                        holder.commit_txt.setOnClickListener(new ClickLisetener(position));
                        holder.delete_txt.setVisibility(View.VISIBLE);
                        holder.delete_txt.setOnClickListener(new ClickLisetener(position));
                    }else
                    {
                        holder.commit_txt.setVisibility(View.GONE);
                        holder.delete_txt.setVisibility(View.GONE);
                    }
                    holder.tv_price.setText(orderList.get(showCount).getIntegralTotal()+"");
                } else {
                    holder.layout_bar.setVisibility(View.GONE);
                }
            }
            RelativeLayout tableInfo = holder.jxsInfo;
            TextView txt_jxs = holder.txtJxs;
            // Header texts are set on every row, even rows where the header is hidden.
            txt_jxs.setText(orderList.get(showCount).getKhmc());
            holder.txt_creatDate.setText(orderList.get(showCount).getCreatetime());
            // Status codes other than "0" to "3" leave the label text unchanged.
            if (!StringUtils.isEmpty(styleCOde)) {
                if (styleCOde.equals("0")) {
                    holder.txt_style.setText(styles[0]);
                } else if (styleCOde.equals("1")) {
                    holder.txt_style.setText(styles[1]);
                } else if (styleCOde.equals("2")) {
                    holder.txt_style.setText(styles[2]);
                } else if (styleCOde.equals("3")) {
                    holder.txt_style.setText(styles[3]);
                }
            }
            // Line-item fields are filled for every row from this row's own detail entry.
            holder.tvGoodsName.setText(orderDetailList.get(position).getGoodsName());
            holder.tvGoodsPrice.setText(orderDetailList.get(position).getIntegral() + "");
            holder.qty.setText(orderDetailList.get(position).getQty() + "");
            UILUtils.displayImage(baseActivity, orderDetailList.get(position).getImageUrl(), holder.imgGoods);
            return view;
        }

        /**
         * Remembers the row position at bind time; on click, that row's detail code is sent to the
         * commit or delete request.
         */
        private class ClickLisetener implements View.OnClickListener {
            int position;

            public ClickLisetener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // The same listener class serves both buttons, so the clicked view's id picks the
                // action; other ids do nothing.
                switch (v.getId()) {
                    case R.id.commit_txt:
                        submitData(orderDetailList.get(position).getCode());
                        break;
                    case R.id.delete_txt:
                        deleteData("http://www.shop.example/erp/app/api",orderDetailList.get(position).getCode());
                        break;
                }

            }
        }

        /**
         * Holds the row's child views found at inflate time, stored as the view tag for reuse.
         */
        class ViewHolder {
            TextView tv_price;
            ImageView imgGoods;
            TextView tvGoodsName;
            TextView tvGoodsPrice;
            TextView txtJxs;
            RelativeLayout jxsInfo;
            View lineBlod;
            TextView qty;
            RelativeLayout layout_bar;

            TextView txt_creatDate;
            TextView commit_txt;
            TextView txt_style;
            TextView delete_txt;
        }
    }
}
