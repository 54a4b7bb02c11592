/*
 * Lists the user's orders, one row per order detail, and lets the user submit or delete orders
 * that are still new. Each page fetched by loadData is flattened by initCartItem into
 * orderDetailList, and carLitMap maps every row back to its order in orderList. OrderAdapter draws
 * a header on an order's first row and a total bar with action buttons on its last. Submitting and
 * deleting post their own requests; on success they set refresh and call loadData again, so
 * getResout clears the three collections before rebuilding them. One instance is kept in a static
 * field together with the owning activity, which supplies the user id, toasts and the progress
 * bar.
 */
package com.solsarel.hysmartplus.fragment;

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

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.ccw.abase.core.fragment.AFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsarel.aj.R;
import com.solsarel.hysmartplus.activity.MyselfOrderActivity;
import com.solsarel.hysmartplus.model.OrderList;
import com.solsarel.hysmartplus.response.CommitOrderResponse;
import com.solsarel.hysmartplus.response.OrderListResponse;
import com.solsarel.model.response.Response;
import com.solsarel.util.GlobalStatic;
import com.solsarel.util.MyToastUtil;
import com.solsarel.util.StringUtils;
import com.solsarel.util.UILUtils;
import com.solsarel.utils.HttpTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class AllOrderFragment extends AFragment {


    /**
     * The shared instance.
     */

    private static AllOrderFragment instance = null;
    /**
     * Set on every newInstance call and used for the uid, toasts, inflation and image loading;
     * because it is static it refers to the activity passed last.
     */
    private static MyselfOrderActivity baseActivity;


    private PullToRefreshListView home_listview_news;


    /**
     * Page number and page size sent with each list request.
     */
    private int currentPage = 1;

    private int pageSize = 30;

    /**
     * When true, the next getResout clears all order data before adding the new page; every reload
     * path sets it just before calling loadData.
     */
    protected boolean refresh = false;

    /**
     * Holds every detail of every loaded order, in order, one entry per list row; OrderAdapter
     * indexes it by row position.
     */
    protected List<com.solsarel.hysmartplus.model.OrderDetail> orderDetailList = new ArrayList<com.solsarel.hysmartplus.model.OrderDetail>();//打包后的详单

    /**
     * The orderList.
     */

    protected List<OrderList> orderList;


    protected ListView actualListView;

    /**
     * Status labels indexed by the numeric status codes "0" to "3".
     */
    protected String[] styles = {"未提交", "未确认", "已确认", "已关闭"};


    private View rootView;

    protected OrderAdapter orderAdapter;

    /**
     * Sent unchanged as the status parameter of each list request, asking for all four states
     * listed here.
     */
    protected String status = "0,1,2,3";//状态 0：新建   1：待确认  2：确认   3：关闭

    /**
     * Set by onDestroyView so that the next refresh() call only resets it instead of loading.
     */
    protected boolean isDestroy = false;

    /**
     * Maps each row position in orderDetailList to the index of its order in orderList;
     * initCartItem writes its keys starting from 0.
     */
    Map<Integer, Integer> carLitMap = new HashMap<Integer, Integer>();


    // 打包数据
    public void initCartItem() {
        // Running row index across all orders, used as the carLitMap key.
        int cishu = 0;
        for (int i = 0; i < orderList.size(); i++) {
            int k = 0;
            int tolIntegral = 0;
            for (com.solsarel.hysmartplus.model.OrderDetail detail : orderList.get(i).getDetail()) {
                carLitMap.put(cishu, i);
                cishu++;
                k++;
                tolIntegral = tolIntegral + detail.getIntegralTotal();

                // Marks the first and last detail of each order for the adapter; for orders with 2
                // and 1 details the rows become 0 (start), 1 (end) and 2 (start and end), and
                // carLitMap becomes {0→0, 1→0, 2→1}.
                if (k == 1)
                    detail.setStart(true);
                else detail.setStart(false);

                if (k == orderList.get(i).getDetail().size()) {
                    detail.setEnd(true);
                } else detail.setEnd(false);

                orderDetailList.add(detail);
            }
        }
    }


    /**
     * Creates the instance.
     *
     * @param baseactivity the baseactivity
     * @return the my order fragment
     */
    public static AllOrderFragment newInstance(MyselfOrderActivity baseactivity) {
        // Every call replaces the stored activity, but the fragment is created only once, so later
        // calls return the same fragment.
        baseActivity = baseactivity;
        if (instance == null)
            instance = new AllOrderFragment();
        return instance;
    }


    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_fragment_orders, container, false);
        home_listview_news = (PullToRefreshListView) view.findViewById(R.id.home_listview_news);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated only once and kept across view recreations; onDestroyView
        // detaches it from its parent so it can be returned here again.
        if (rootView == null) {
            rootView = initView(inflater, container);
        }

        // A new adapter is set on each view creation; it reads the fragment's lists directly
        // rather than holding its own copy.
        orderAdapter = new OrderAdapter();
        actualListView = home_listview_news.getRefreshableView();
        actualListView.setAdapter(orderAdapter);

        // These labels apply to the loading layout at the end of the list, selected by
        // getLoadingLayoutProxy(false, true).
        home_listview_news.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.home_pull_sljzgd));// 刚下拉时，显示的提示
        home_listview_news.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.home_pull_zzjz));// 刷新时
        home_listview_news.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.home_pull_fkyjz));// 下来达到一定距离时，显示的提示

        return rootView;

    }


    private void submitData(String code) {

        /*****组装请求参数*****/
        Map<String, Object> params = new HashMap<String, Object>();
        // The request body is the uid and the code, wrapped by HttpTools with service code
        // APP00016 and sent as the single form field content.
        params.put("uid", GlobalStatic.getUid(baseActivity));
        params.put("code", code);
        String reqJson = HttpTools.getRequestJson(params, "APP00016", "Android");

        Log.i(
                "ReqJson", reqJson);
        RequestParams content = new RequestParams();
        content.addBodyParameter("content", reqJson);

        AHttp ahp = new AHttp();
        ahp.send(HttpRequest.HttpMethod.POST, "http://api.example/erp/app/api", content, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!StringUtils.isEmpty(responseInfo.result)) {
                    Response<Object> response = new Response<Object>();
                    Log.i("requstSuc,reply: ", responseInfo.result);
                    response = JSON.parseObject(responseInfo.result, Response.class);
                    // Only a header succflag of 1 counts as success; the data part is
                    // re-serialized to JSON so it can be parsed into a typed response.
                    if (response.getHeader().getSuccflag() == 1) {
                        RtnResult(JSON.toJSONString(response.getData()));

                    } else {
                        //请求不成功
                        MyToastUtil.toastShortShow(baseActivity, response.getHeader().getErrorMsg());
                    }
                }

            }

            private void RtnResult(String jsonString) {

                CommitOrderResponse response = new CommitOrderResponse();
                response = JSON.parseObject(jsonString, CommitOrderResponse.class);
                // Only the first entry of the result list decides between the success dialog and
                // the error message.
                if (response.getList().get(0).getSuccess()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                    builder.setMessage("兑换成功！");
                    builder.setTitle("提示");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The reload happens only after the user confirms the dialog,
                                    // which cannot be cancelled; setting refresh makes getResout
                                    // replace the rows instead of adding to them.
                                    refresh = true;
                                    loadData("http://api.example/erp/app/api");
                                }
                            });
                    builder.create().show();
                } else {
                    MyToastUtil.toastShortShow(baseActivity, response.getList().get(0).getMessage());
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failures are only logged; the user sees nothing.
                Log.i("requstErr,reply: ", msg);
            }

        });


    }

    public static AllOrderFragment getInstance() {

        return instance;
    }

    /**
     * Reloads from scratch unless the view was destroyed since the last call; in that case it only
     * clears isDestroy, so the next call loads again.
     */
    public void refresh() {
        if (!isDestroy) {
            refresh = true;
            loadData("http://api.example/erp/app/api");
        } else {
            isDestroy = false;
        }
    }

    /**
     * Uses the same request shape as submitData but with service code APP00015; a successful reply
     * shows a toast and reloads the whole list.
     */
    private void deleteData(String request_gold_order_url, String gold_code) {

        /*****组装请求参数*****/
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", GlobalStatic.getUid(baseActivity));
        params.put("code", gold_code);
        String reqJson = HttpTools.getRequestJson(params, "APP00015", "Android");

        Log.i(
                "ReqJson", reqJson);
        RequestParams content = new RequestParams();
        content.addBodyParameter("content", reqJson);

        AHttp ahp = new AHttp();
        ahp.send(HttpRequest.HttpMethod.POST, request_gold_order_url, content, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!StringUtils.isEmpty(responseInfo.result)) {
                    Response<Object> response = new Response<Object>();
                    Log.i("requstSuc,reply: ", responseInfo.result);
                    response = JSON.parseObject(responseInfo.result, Response.class);
                    if (response.getHeader().getSuccflag() == 1) {

                        MyToastUtil.toastShortShow(baseActivity, "删除成功");
                        refresh = true;
                        loadData("http://api.example/erp/app/api");


                    } else {
                        //请求不成功
                        MyToastUtil.toastShortShow(baseActivity, response.getHeader().getErrorMsg());
                    }
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("requstErr,reply: ", msg);
            }

        });


    }

    /**
     * Requests page currentPage of size pageSize for every status in status, under service code
     * APP00017. A successful reply goes to getResout, an error header to a toast, and a network
     * failure only to the log.
     */
    private void loadData(String request_gold_order_url) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", GlobalStatic.getUid(baseActivity));
        params.put("status", status);
        params.put("page_number", currentPage);
        params.put("page_size", pageSize);
        String reqJson = HttpTools.getRequestJson(params, "APP00017", "Android");

        Log.i(
                "ReqJson", reqJson);
        RequestParams content = new RequestParams();
        content.addBodyParameter("content", reqJson);
        AHttp ahp = new AHttp();

        ahp.send(HttpRequest.HttpMethod.POST, request_gold_order_url, content,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (!StringUtils.isEmpty(responseInfo.result)) {
                            Response<Object> response = new Response<Object>();
                            Log.i("requstSuc,reply: ", responseInfo.result);
                            response = JSON.parseObject(responseInfo.result, Response.class);
                            if (response.getHeader().getSuccflag() == 1) {
                                getResout(JSON.toJSONString(response.getData()));
                            } else {
                                //请求不成功
                                MyToastUtil.toastShortShow(baseActivity, response.getHeader().getErrorMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.i("requstErr,reply: ", msg);
                    }

                });
    }

    protected void getResout(String jsonString) {
        // Clearing here rather than in loadData keeps the old rows on screen until the new reply
        // arrives. refresh is reset, so a later call made without setting it again keeps the
        // existing rows and adds the new ones.
        if (refresh) {
            orderDetailList.clear();
            carLitMap.clear();
            if (orderList != null) {
                orderList.clear();
            }
            refresh = false;
        }
        OrderListResponse response = new OrderListResponse();
        response = JSON.parseObject(jsonString, OrderListResponse.class);
        // orderList is replaced by the page just received; initCartItem then flattens it into
        // orderDetailList and carLitMap before the adapter is told to redraw.
        orderList = response.getList();
        initCartItem();
        orderAdapter.notifyDataSetChanged();
        // Hides the activity's progress bar once the received data has been handed to the list.
        baseActivity.progressBar_cart.setVisibility(View.GONE);


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The first load after the activity exists starts with refresh set, so the collections
        // begin empty.
        refresh = true;
        loadData("http://api.example/erp/app/api");
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        // Makes the next refresh() call skip its load. rootView is then detached because
        // onCreateView returns the same view again, and a view that still has a parent cannot be
        // added to a new one.
        isDestroy = true;
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);


    }


    /**
     * Draws one row per entry in orderDetailList; getItem and getItemId return fixed placeholder
     * values.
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
            final ViewHolder holder;
            // View-holder reuse: row views are inflated once and their children stored in the tag,
            // so the branches below set visibility explicitly to undo what a recycled row showed.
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
            String style = "";
            int numTitle = 0;
            if (position < carLitMap.size()) {
                // numTitle is the index of this row's order; a row with no carLitMap entry keeps
                // index 0.
                numTitle = carLitMap.get(position);

                if (numTitle == 0)
                    holder.lineBlod.setVisibility(View.GONE);

                // The header block jxsInfo appears on each order's first row. The separator
                // lineBlod appears there too, except at position 0, the top of the list.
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

                // The order status is a string code, used for the action buttons and for the
                // status label.
                style = orderList.get((numTitle)).getStatus();

                // Only an order's last row shows the bar with the total. Only orders with status
                // "0" get the submit and delete actions, each bound to this row's position.
                if (orderDetailList.get(position).isEnd()) {
                    holder.tv_price.setText(orderDetailList.get(position).getIntegralTotal() + "");
                    holder.layout_bar.setVisibility(View.VISIBLE);
                    if (style.equals("0")) {
                        holder.commit_txt.setVisibility(View.VISIBLE);
                        holder.commit_txt.setOnClickListener(new ClickLisetener(position));
                        holder.delete_txt.setVisibility(View.VISIBLE);
                        holder.delete_txt.setOnClickListener(new ClickLisetener(position));

                    } else {
                        holder.commit_txt.setVisibility(View.GONE);
                        holder.delete_txt.setVisibility(View.GONE);
                    }
                    // The order's total overwrites the detail total set above, so the bar shows
                    // the value for the whole order.
                    holder.tv_price.setText(orderList.get((numTitle)).getIntegralTotal() + "");

                } else {

                    holder.layout_bar.setVisibility(View.GONE);
                }
            }

            // Customer name and creation date come from the row's order, so every row of one order
            // shows the same values.
            holder.txtJxs.setText(orderList.get((numTitle)).getKhmc());

            holder.txt_creatDate.setText(orderList.get((numTitle)).getCreatetime());


            // Codes "0" to "3" pick the matching label from styles; an empty status leaves the
            // label untouched.
            if (!StringUtils.isEmpty(style)) {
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

            // Goods name, price, quantity and image come from the row's own detail.
            holder.tvGoodsName.setText(orderDetailList.get(position).getGoodsName());
            holder.tvGoodsPrice.setText(orderDetailList.get(position).getIntegral() + "");
            holder.qty.setText(orderDetailList.get(position).getQty() + "");

            UILUtils.displayImage(baseActivity, orderDetailList.get(position).getImageUrl(), holder.imgGoods);


            return convertView;
        }

        class ViewHolder {
            View lineBlod;
            ImageView imgGoods;
            TextView tvGoodsPrice;
            TextView tvGoodsName;
            TextView txtJxs;
            RelativeLayout jxsInfo;
            RelativeLayout layout_bar;
            TextView qty;
            TextView tv_price;
            TextView txt_creatDate;
            TextView commit_txt;
            TextView txt_style;
            TextView delete_txt;

        }

        /**
         * Holds the row position at bind time. The same class serves both buttons and tells them
         * apart by view id, passing the code of that row's detail to submitData or deleteData.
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
                        deleteData("http://api.example/erp/app/api", orderDetailList.get(position).getCode());
                        break;
                    default:
                        break;
                }

            }
        }
    }


}
