/*
 * Shows a paged, pull-to-refresh list of the orders whose status is "2", flattening every order's
 * detail lines into one row list. loadData posts a JSON request with OkHttp, and its callback hops
 * to the UI thread where getResult parses the page, appends the orders and calls initCartItem.
 * initCartItem flattens the new details and records each row's owning order index in carLitMap.
 * OrderAdapter then draws one row per detail, with the dealer header on an order's first row and
 * the totals bar on its last. Submitting or deleting an order reloads the list from page one, and
 * the static instance and baseActivity are shared through newInstance.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
 * 已确认
 */
public class SureFragment extends Fragment {
    /**
     * Single shared fragment: newInstance creates it only once, and getInstance returns null until
     * newInstance has run.
     */
    private static SureFragment instance;
    /**
     * Overwritten on every newInstance call; used for inflating rows, posting to the UI thread,
     * toasts and the progress bar, so it must be set before any row is drawn or any response
     * arrives.
     */
    private static MyselfOrderActivity baseActivity;
    private PullToRefreshListView home_listview_news;
    protected ListView actualListView;
    protected OrderAdapter orderAdapter;
    private View rootView;
    /**
     * When true, the next loadData asks for page 1 and the next getResult clears all lists before
     * appending; getResult sets it back to false.
     */
    protected boolean refresh = false;
    /**
     * Orders in the order the server returned them, null until the first page arrives; the values
     * stored in carLitMap are indices into this list.
     */
    protected List<OrderList> orderList;
    /**
     * One entry per order detail across all loaded orders; its size is the adapter's row count.
     */
    protected List<OrderDetail> orderDetailList = new ArrayList<>();
    /**
     * Labels indexed by the order status code, "0" to "3".
     */
    protected String[] styles={"未提交","未确认","已确认","已关闭"};
    /**
     * Status filter sent with every list request.
     */
    protected String status="2";
    /**
     * Appends the details of orders from index first onward; cur starts at the current row count
     * so the keys continue where earlier pages stopped. Example: empty lists, first = 0, order A
     * with two details and B with one give rows 0 and 1 mapped to 0 and row 2 mapped to 1; A's
     * rows are start and end, and B's single row is both.
     */
    public void initCartItem(int first) {
        int cur = orderDetailList.size();
        for (int i = first; i < orderList.size(); i++) {
            int j = 0;
            for (OrderDetail bean : orderList.get(i).getDetail() ) {
                carLitMap.put(cur++, i);
                j++;
                bean.getIntegralTotal();
                // j is counted from 1 before this test, so the first detail of each order is the
                // start row.
                if(j==1){
                    bean.setStart(true);
                }else{
                    bean.setStart(false);
                }
                // An order with one detail has j equal to the size at once, so that row is both
                // start and end.
                if(j==orderList.get(i).getDetail().size()){
                    bean.setEnd(true);
                }else{
                    bean.setEnd(false);
                }
                orderDetailList.add(bean) ;
            }
        }
    }
    /**
     * Row position to owning order index; cleared together with the rows on refresh so the two
     * stay aligned.
     */
    Map<Integer, Integer> carLitMap = new HashMap<>();

    public static SureFragment getInstance() {
        return instance;
    }

    protected boolean isDestroy = false;

    /**
     * Reloads page 1 only while the view exists; the first call after onDestroyView does not load,
     * it just clears isDestroy so the following call will.
     */
    public void refresh() {
        if (!isDestroy) {
            refresh = true;
            loadData("http://erp.example/erp/app/api");
        } else {
            isDestroy = false;
        }
    }

    /**
     * Stores the activity each time but builds the fragment only on the first call, so every
     * caller gets the same object.
     */
    public static SureFragment newInstance(MyselfOrderActivity activity) {
        baseActivity = activity;
        if (instance == null) {
            instance = new SureFragment();
        }
        return instance;
    }


    /**
     * Inflates the order list layout and keeps the pull-to-refresh list; onCreateView caches the
     * returned view.
     */
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_fragment_orders, container, false);
        home_listview_news = (PullToRefreshListView) view.findViewById(R.id.home_listview_news);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; onDestroyView takes it out of its old parent so it
        // can be attached again.
        if (rootView == null) {
            rootView = initView(inflater, container);
        }
        // A new adapter is made for each view creation, but it reads the shared lists, so rows
        // loaded earlier show at once.
        orderAdapter = new OrderAdapter();
        actualListView = home_listview_news.getRefreshableView();
        actualListView.setAdapter(orderAdapter);
        actualListView.setVerticalScrollBarEnabled(false);
        // The arguments pick only the end (footer) loading layout, so these labels apply to
        // pulling up for more.
        home_listview_news.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.home_pull_sljzgd));
        home_listview_news.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.home_pull_zzjz));
        home_listview_news.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.home_pull_fkyjz));
        home_listview_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listview) {
                // A header pull restarts from page 1 and clears the list on arrival; a footer pull
                // asks for currentPage, which getResult has already advanced past the last
                // non-empty page.
                if (home_listview_news.isHeaderShown()) {
                    currentPage=1;
                    refresh = true;
                    loadData("http://erp.example/erp/app/api");
                }
                if (home_listview_news.isFooterShown()) {
                    loadData("http://erp.example/erp/app/api");
                }
            }
        });
        return rootView;
    }
    /**
     * Rows come straight from orderDetailList by position, with carLitMap giving the order each
     * row belongs to.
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
            // Views and their children are looked up once per inflated row and kept in the tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.item_allorderlist, null);
                holder = new ViewHolder();
                holder.lineBlod = convertView.findViewById(R.id.lineBlod);
                holder.imgGoods = (ImageView) convertView.findViewById(R.id.img_goods);
                holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
                holder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
                holder.txtJxs = (TextView) convertView.findViewById(R.id.txt_jxs);
                holder.jxsInfo = (RelativeLayout) convertView.findViewById(R.id.jxsInfo);
                holder.qty=(TextView) convertView.findViewById(R.id.qty);
                holder.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
                holder.layout_bar=(RelativeLayout) convertView.findViewById(R.id.layout_bar);
                holder.txt_creatDate=(TextView) convertView.findViewById(R.id.txt_creatDate);
                holder.commit_txt=(TextView) convertView.findViewById(R.id.commit_txt);
                holder.txt_style=(TextView) convertView.findViewById(R.id.txt_style);
                holder.delete_txt=(TextView) convertView.findViewById(R.id.delete_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A position with no map entry keeps order 0 and an empty status.
            int idx=0;
            String style="";
            if(position<carLitMap.size()) {
                idx = carLitMap.get(position);
                if(idx==0){
                    holder.lineBlod.setVisibility(View.GONE);
                }
                // The very first row shows the dealer header without a separator; later rows show
                // both only when they start a new order and hide both otherwise.
                if(position==0){
                    holder.jxsInfo.setVisibility(View.VISIBLE);
                    holder.lineBlod.setVisibility(View.GONE);
                }else {
                    if (orderDetailList.get(position).isStart()) {
                        holder.jxsInfo.setVisibility(View.VISIBLE);
                        holder.lineBlod.setVisibility(View.VISIBLE);
                    } else {
                        holder.jxsInfo.setVisibility(View.GONE);
                        holder.lineBlod.setVisibility(View.GONE);
                    }
                }
                // Status comes from the owning order, not from the detail.
                style=orderList.get(idx).getStatus();
                // Only an order's last row shows the bar with the total and the actions; the text
                // set from the detail is replaced a few lines below by the order's own integral
                // total.
                if(orderDetailList.get(position).isEnd()) {
                    holder.tv_price.setText(""+orderDetailList.get(position).getIntegralTotal());
                    holder.layout_bar.setVisibility(View.VISIBLE);
                    // Status "0" shows submit and delete, each with a listener bound to this row's
                    // position; any other status hides both.
                    if(style.equals("0")){
                        holder.commit_txt.setVisibility(View.VISIBLE);
                        holder.commit_txt.setOnClickListener(new ClickLisetener(position));
                        holder.delete_txt.setVisibility(View.VISIBLE);
                        holder.delete_txt.setOnClickListener(new ClickLisetener(position));
                    }else{
                        holder.commit_txt.setVisibility(View.GONE);
                        holder.delete_txt.setVisibility(View.GONE);
                    }
                    holder.tv_price.setText(""+orderList.get(idx).getIntegralTotal());
                }else{
                    holder.layout_bar.setVisibility(View.GONE);
                }

            }
            RelativeLayout view = holder.jxsInfo;
            // Dealer name and creation date come from the owning order and are written on every
            // row, even where the header is hidden.
            holder.txtJxs.setText(orderList.get(idx).getKhmc());
            holder.txt_creatDate.setText(orderList.get(idx).getCreatetime());
            // Only codes "0" to "3" set the label; an empty status leaves it unchanged.
            if(!StringUtils.isEmpty(style)) {
                if (style.equals("0")) {
                    holder.txt_style.setText(styles[0]);
                } else if (style.equals("1")) {
                    holder.txt_style.setText(styles[1]);
                } else if (style.equals("2")) {
                    holder.txt_style.setText(styles[2]);
                } else if (style.equals("3")) {
                    holder.txt_style.setText(styles[3]);
                }
            }
            holder.tvGoodsName.setText(orderDetailList.get(position).getGoodsName());
            holder.tvGoodsPrice.setText(""+orderDetailList.get(position).getIntegral());
            holder.qty.setText(""+orderDetailList.get(position).getQty());
            // The product image is loaded into the row's image view through UILUtils.
            UILUtils.displayImage(baseActivity, orderDetailList.get(position).getImageUrl(), holder.imgGoods);
            return convertView;
        }
        //商品项
        class ViewHolder {
            /**
             * Separator drawn above an order's header.
             */
            View lineBlod;
            ImageView imgGoods;
            TextView tvGoodsName;
            TextView tvGoodsPrice;
            RelativeLayout jxsInfo;//经销商的布局
            TextView txtJxs;
            TextView qty;
            TextView tv_price;
            RelativeLayout layout_bar;
            TextView txt_creatDate;
            TextView commit_txt;
            TextView txt_style;
            TextView delete_txt;
        }

        /**
         * Holds the row position so the click can find that row's detail code; one class serves
         * both buttons.
         */
        private class ClickLisetener implements View.OnClickListener {
            int position;
            public ClickLisetener(int position){
                this.position=position;
            }
            @Override
            public void onClick(View view) {
                // The clicked view's id chooses between submitting and deleting the order.
                switch (view.getId()) {
                    case R.id.commit_txt:
                        submitData(orderDetailList.get(position).getCode());
                        break;
                    case R.id.delete_txt:
                        deleteData("http://erp.example/erp/app/api",orderDetailList.get(position).getCode());
                        break;
                }
            }
        }
    }
/**
 * 提交订单
 *
 * @param code
 */
private void submitData(String code) {
    // Sends uid and order code as a JSON string built by HttpTools with this request's service
    // code, carried in the form field content; the callback runs on an OkHttp background thread,
    // so all UI work is posted to the activity.
    Map<String, Object> params = new HashMap<>();
    params.put("uid", GlobalStatic.getUid(baseActivity));
    params.put("code", code);
    // 生成请求json
    String mReqJson = HttpTools.getRequestJson(params, "APP00016", "Android");
    Log.i("ReqJson", mReqJson);
    // 生成RequestBody对象作为post请求的参数
    FormBody requestBody = new FormBody.Builder().add("content", mReqJson).build();
    // 创建Request对象
    Request request = new Request.Builder().url("http://erp.example/erp/app/api").post(requestBody).build();
    // 创建一个OkHttpClient对象
    OkHttpClient okHttpClient = new OkHttpClient();
    // 通过new call()的方法来创建Call对象
    Call call = okHttpClient.newCall(request);
    // 通过Call的enqueue方法发送异步请求
    call.enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // A network failure is only logged; no message reaches the user.
            Log.i("login failed", StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response)
                throws IOException {
            try {
                // The body is read once and must hold a header object whose succflag equals "1"
                // for success.
                JSONObject jsonObject = new JSONObject(response.body().string());
                Log.i("FUNLIST", jsonObject.toString());
                String header = jsonObject.getString("header");
                final JSONObject jsonHead = new JSONObject(header);
                String succ = jsonHead.getString("succflag");
                // The data string is handed to RtnResult on the UI thread, because it shows a
                // dialog.
                if (succ.equals("1")) {
                    final String allData = jsonObject.getString("data");
                    Runnable mRunnableGetFuncList = new Runnable() {
                        @Override
                        public void run() {
                            RtnResult(allData);
                        }
                    };
                    baseActivity.runOnUiThread(mRunnableGetFuncList);
                } else {
                    // errorMsg is read inside the runnable, so a missing key is caught there and
                    // only printed.
                    Runnable runnableError = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MyToastUtil.toastShortShow(baseActivity, jsonHead.getString("errorMsg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    baseActivity.runOnUiThread(runnableError);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Parses the data with fastjson and checks only the first list entry. On success a dialog
        // that cannot be cancelled appears, and its OK button reloads the list from page 1;
        // otherwise that entry's message is shown.
        private void RtnResult(String allData) {
            CommitOrderResponse myself = new CommitOrderResponse();
            myself = JSON.parseObject(allData, CommitOrderResponse.class);
            if (myself.getList().get(0).getSuccess()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(baseActivity);
                dialog.setMessage("兑换成功！");
                dialog.setTitle("提示");
                dialog.setCancelable(false);//是否可以用取消键取消dialog
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refresh = true;
                        loadData("http://erp.example/erp/app/api");
                    }
                });
                dialog.create().show();
            } else {
                MyToastUtil.toastShortShow(baseActivity, myself.getList().get(0).getMessage());
            }
        }
    });
}
    /**
     * 删除订单
     * @param url
     * @param code
     */
    private void deleteData(String url,String code) {
        // Same request and callback shape as submitData with a different service code and a
        // caller-given URL; success shows a toast and reloads from page 1.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", GlobalStatic.getUid(baseActivity));
        params.put("code", code);
        // 生成请求json
        String mReqJson = HttpTools.getRequestJson(params, "APP00015", "Android");
        Log.i("ReqJson", mReqJson);
        // 生成RequestBody对象作为post请求的参数
        FormBody requestBody = new FormBody.Builder().add("content", mReqJson).build();
        // 创建Request对象
        Request request = new Request.Builder().url(url).post(requestBody).build();
        // 创建一个OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient();
        // 通过new call()的方法来创建Call对象
        Call call = okHttpClient.newCall(request);
        // 通过Call的enqueue方法发送异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("login failed", StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.i("FUNLIST", jsonObject.toString());
                    String header = jsonObject.getString("header");
                    final JSONObject jsonHead = new JSONObject(header);
                    String succ = jsonHead.getString("succflag");
                    if (succ.equals("1")) {
                        Runnable mRunnableGetFuncList = new Runnable() {
                            @Override
                            public void run() {
                                MyToastUtil.toastShortShow(baseActivity, "删除成功");
                                refresh = true;
                                loadData("http://erp.example/erp/app/api");
                            }
                        };
                        baseActivity.runOnUiThread(mRunnableGetFuncList);
                    } else {
                        Runnable runnableError = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyToastUtil.toastShortShow(baseActivity, jsonHead.getString("errorMsg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        baseActivity.runOnUiThread(runnableError);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 普通列表接口访问数据
     *
     * @param url
     */
    private void loadData(String url) {
        // Asks for one page of orders with the fixed status; every outcome except a JSON parse
        // error hides the progress bar and ends the pull indicator, success by way of getResult.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", GlobalStatic.getUid(baseActivity));
        params.put("status", status);// 订单状态0:未提交；1:未确认；2:已确认；3:已关闭
        if (refresh)
            currentPage = 1; // a refresh empties the list, so it loads from the first page again
        params.put("page_number", currentPage);
        // Pages are 30 orders long.
        params.put("page_size", pageSize);// page size

        // 生成请求json
        String mReqJson = HttpTools.getRequestJson(params, "APP00017", "Android");
        Log.i("ReqJson", mReqJson);
        // 生成RequestBody对象作为post请求的参数
        FormBody requestBody = new FormBody.Builder().add("content", mReqJson).build();
        // 创建Request对象
        Request request = new Request.Builder().url(url).post(requestBody).build();
        // 创建一个OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient();
        // 通过new call()的方法来创建Call对象
        Call call = okHttpClient.newCall(request);
        // 通过Call的enqueue方法发送异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("login failed", StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
                // Views may only be changed on the main thread, so the failure UI is posted there.
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        baseActivity.progressBar_cart.setVisibility(View.GONE);
                        home_listview_news.onRefreshComplete();
                        MyToastUtil.toastShortShow(baseActivity, "网络连接失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.i("FUNLIST", jsonObject.toString());
                    String header = jsonObject.getString("header");
                    final JSONObject jsonHead = new JSONObject(header);
                    String succ = jsonHead.getString("succflag");
                    // Only succflag "1" leads to getResult; any other value shows the server's
                    // errorMsg.
                    if (succ.equals("1")) {
                        final String allData = jsonObject.getString("data");
                        Runnable mRunnableGetFuncList = new Runnable() {
                            @Override
                            public void run() {
                                getResult(allData);
                            }
                        };
                        baseActivity.runOnUiThread(mRunnableGetFuncList);
                    } else {
                        Runnable runnableError = new Runnable() {
                            @Override
                            public void run() {
                                baseActivity.progressBar_cart.setVisibility(View.GONE);
                                home_listview_news.onRefreshComplete();
                                try {
                                    MyToastUtil.toastShortShow(baseActivity, jsonHead.getString("errorMsg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        baseActivity.runOnUiThread(runnableError);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Next page to request, starting at 1; advanced only after a page that held orders.
     */
    private int currentPage = 1;
    private int pageSize = 30;
    /**
     * Example: refresh false, 30 orders already shown as 75 rows, and a page of 30 more arrives;
     * first becomes 30, the new orders are appended, initCartItem(30) adds rows from key 75, and
     * currentPage goes from 2 to 3.
     */
    protected void getResult(String mStrData) {

        // All three lists are cleared together so row positions and order indices start again from
        // zero.
        if (refresh) {
            orderDetailList.clear() ;
            carLitMap.clear() ;
            if(orderList!=null){
                orderList.clear();
            }
            refresh = false;
        }
        OrderListResponse myself=new OrderListResponse();
        myself= JSON.parseObject(mStrData, OrderListResponse.class);
        // first must be taken before addAll, so initCartItem flattens only the newly added orders.
        int first = orderList == null ? 0 : orderList.size(); // a next page adds to the orders shown
        if (orderList == null) orderList = new ArrayList<>();
        orderList.addAll(myself.getList());
        // An empty page shows a toast and leaves currentPage unchanged, so the next footer pull
        // asks for the same page.
        if(myself.getList().isEmpty()){
            MyToastUtil.toastShortShow(baseActivity, "没有更多数据");
        }
        initCartItem(first);
        // The adapter is told to redraw only after both lists and the map hold the new page.
        orderAdapter.notifyDataSetChanged();
        baseActivity.progressBar_cart.setVisibility(View.GONE);
        home_listview_news.onRefreshComplete(); // the pull that asked for this page is done
        if (myself.getList().size() > 0) {
            currentPage += 1;
        }
    }

    /**
     * The first load runs with refresh set, so page 1 is requested and any rows kept from an
     * earlier view are replaced.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        refresh = true;
        loadData("http://erp.example/erp/app/api");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Makes the next refresh() call skip its load once; the cached rootView is then taken out
        // of its parent.
        isDestroy = true;
        super.onDestroyView();
        if (rootView.getParent() != null) // the fragment library has taken the view out of its container already
            ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
}
