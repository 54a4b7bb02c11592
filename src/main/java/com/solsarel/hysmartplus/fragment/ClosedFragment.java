/*
 * Shows closed orders (status "3") fetched from an HTTP API, one list row per order line item.
 * loadData posts a request coded APP00017. getResout parses the reply, and initCartItem flattens
 * each order's details into orderDetailList. carLitMap records which order each flat row belongs
 * to. The adapter uses each detail's start and end flags to show an order header on the first row
 * and a footer with total and actions on the last. Submit (APP00016) and delete (APP00015) post by
 * order code and then reload with refresh set. One shared instance and the last activity passed to
 * newInstance are held in static fields.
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
import com.solsarel.hysmartplus.model.OrderDetail;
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

public class ClosedFragment extends AFragment {
    private PullToRefreshListView home_listview_news;
    private View rootView;
    protected ListView actualListView;
    /**
     * Page number and size are sent with every list request.
     */
    private int currentPage = 1;
    private int pageSize = 30;
    protected OrderAdapter orderAdapter;
    protected List<OrderList> orderList;
    protected boolean refresh = false;
    /**
     * One entry for each order detail across all loaded orders. The adapter rows are this list, in
     * order.
     */
    protected List<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
    protected String styles[] = {"未提交","未确认","已确认","已关闭"};//0未提交,1未确认，2已确认，3已关闭
    /**
     * Status code sent to the server to pick which orders to list; "3" matches the last entry of
     * styles.
     */
    protected String status = "3";
    protected boolean isDestroy = false;
    /**
     * Maps a flat row position to the index of its order in orderList. For example, orders with 2
     * and 1 details give {0→0, 1→0, 2→1}.
     */
    Map<Integer, Integer> carLitMap = new HashMap<Integer, Integer>();

    /**
     * Walks orders in sequence and numbers their details from position 0. Each detail is marked
     * start when it is the first of its order and end when it is the last. With 2 and 1 details,
     * row 0 is start, row 1 is end, and row 2 is both. k counts within the current order so these
     * flags reset per order.
     */
    public void initCartItem() {
        int position = 0;
        for (int i = 0; i < orderList.size(); i++) {
            int k = 0;
            int tolIntegral = 0;
            for (OrderDetail orderDetail : orderList.get(i).getDetail()) {
                carLitMap.put(position, i);
                position++;
                k++;
                tolIntegral += orderDetail.getIntegralTotal();
                if (k == 1) {
                    orderDetail.setStart(true);
                } else {
                    orderDetail.setStart(false);
                }
                if (k == orderList.get(i).getDetail().size()) {
                    orderDetail.setEnd(true);
                } else {
                    orderDetail.setEnd(false);
                }
                orderDetailList.add(orderDetail);
            }
        }
    }

    public static ClosedFragment getInstance() {
        return ClosedFragment.instance;
    }

    /**
     * Once the view has been destroyed, one call to refresh only clears the flag and loads
     * nothing. The next call loads again.
     */
    public void refresh() {
        if (!isDestroy) {
            this.refresh = true;
            loadData("http://api.example/erp/app/api");
        } else {
            isDestroy = false;
        }
    }

    private static ClosedFragment instance = null;
    private static MyselfOrderActivity baseActivity;

    /**
     * Always hands back the same fragment once it exists. It overwrites the static activity
     * reference each time, and that activity is then used for inflating rows, toasts, dialogs, the
     * uid and the progress bar.
     */
    public static ClosedFragment newInstance(MyselfOrderActivity baseactivity) {
        baseActivity = baseactivity;
        if (instance == null) {
            instance = new ClosedFragment();
        }
        return instance;
    }

    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_fragment_orders, container, false);
        home_listview_news = (PullToRefreshListView) view.findViewById(R.id.home_listview_news);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is built once and kept across view recreation. onDestroyView takes it out
        // of its old parent so it can be returned here again.
        if (rootView == null) {
            rootView = initView(inflater, container);
        }
        // A new adapter is made for each view creation. It reads the fragment's shared lists, so
        // no data is lost when it is replaced.
        orderAdapter = new OrderAdapter();
        actualListView = home_listview_news.getRefreshableView();
        actualListView.setAdapter(orderAdapter);

        // The (false, true) arguments set only the labels of the loading layout at the end of the
        // list, not the start.
        home_listview_news.getLoadingLayoutProxy(false, true).setPullLabel(
                getResources().getString(R.string.home_pull_sljzgd));
        home_listview_news.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getResources().getString(R.string.home_pull_zzjz));
        home_listview_news.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getResources().getString(R.string.home_pull_fkyjz));

        return rootView;
    }

    class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per order detail, not per order.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView == null) {
                view = baseActivity.getLayoutInflater().inflate(
                        R.layout.item_allorderlist, null);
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
                holder.delete_txt = (TextView) view.findViewById(R.id.delete_txt);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            int title = 0;
            String style = "";
            // Only rows present in carLitMap get header and footer handling. Otherwise title stays
            // 0 and style stays empty, so order 0's dealer and date are shown and the status text
            // is left as it was.
            if (position < carLitMap.size()) {
                title = carLitMap.get(position);
                if (title == 0) {
                    holder.lineBlod.setVisibility(View.GONE);
                }
                // The dealer header shows on the first detail of each order. The divider above it
                // shows on every such row except row 0, which always has the header and no
                // divider.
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
                style = orderList.get(title).getStatus();
                // Only the last detail of an order shows the footer bar. tv_price ends up showing
                // the order's total, because the setText below replaces the detail's own total.
                if (orderDetailList.get(position).isEnd()) {
                    holder.tv_price.setText(orderDetailList.get(position).getIntegralTotal() + "");
                    holder.layout_bar.setVisibility(View.VISIBLE);
                    // Submit and delete are offered only for status "0". New listeners are
                    // attached on each bind because recycled views may now show a different
                    // position.
                    if (style.equals("0")) {//未提交
                        holder.commit_txt.setVisibility(View.VISIBLE);
                        holder.commit_txt.setOnClickListener(new ClickLisetener(position));
                        holder.delete_txt.setVisibility(View.VISIBLE);
                        holder.delete_txt.setOnClickListener(new ClickLisetener(position));
                    } else {
                        holder.commit_txt.setVisibility(View.GONE);
                        holder.delete_txt.setVisibility(View.GONE);
                    }
                    holder.tv_price.setText(orderList.get(title).getIntegralTotal() + "");
                } else {
                    holder.layout_bar.setVisibility(View.GONE);
                }
            }
            RelativeLayout jxsInfo = holder.jxsInfo;
            holder.txtJxs.setText(orderList.get(title).getKhmc());
            holder.txt_creatDate.setText(orderList.get(title).getCreatetime());
            // Maps the status code to its label by index in styles. Any other code leaves the text
            // a recycled view already had.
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
            holder.tvGoodsName.setText(orderDetailList.get(position).getGoodsName());
            holder.tvGoodsPrice.setText(orderDetailList.get(position).getIntegral() + "");//商品单价
            holder.qty.setText("" + orderDetailList.get(position).getQty());
            UILUtils.displayImage(baseActivity, orderDetailList.get(position).getImageUrl(), holder.imgGoods);
            return view;
        }


        class ViewHolder {
            TextView commit_txt;
            TextView delete_txt;
            ImageView imgGoods;
            TextView tvGoodsName;
            TextView tvGoodsPrice;
            TextView txtJxs;
            RelativeLayout jxsInfo;
            TextView qty;
            TextView txt_style;
            TextView txt_creatDate;
            RelativeLayout layout_bar;
            TextView tv_price;
            View lineBlod;
        }

        private class ClickLisetener implements View.OnClickListener {
            int position;

            public ClickLisetener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                // Both actions send the code of the detail at this row, which is sent to the
                // server as the order code.
                switch (view.getId()) {
                    case R.id.commit_txt://提交
                        submitData(orderDetailList.get(position).getCode());
                        break;
                    case R.id.delete_txt://删除
                        deleteData("http://api.example/erp/app/api", orderDetailList.get(position).getCode());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Wraps the uid and order code into request JSON under APP00016 and posts it as the "content"
     * form field. A reply with succflag 1 goes to RtnResult; any other reply shows the server's
     * error message.
     */
    private void submitData(String orderCode) {
        Map<String, Object> Contentmap = new HashMap<String, Object>();
        Contentmap.put("uid", GlobalStatic.getUid(baseActivity));
        Contentmap.put("code", orderCode);//订单code
        String param = HttpTools.getRequestJson(Contentmap, "APP00016", "Android");
        Log.i("ReqJson", param);
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", param);
        AHttp http = new AHttp();
        http.send(HttpRequest.HttpMethod.POST, "http://api.example/erp/app/api", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!StringUtils.isEmpty(responseInfo.result)) {
                    Response<String> response = new Response<String>();
                    Log.i("requstSuc,reply: ", responseInfo.result);
                    // The data part is parsed loosely here, then written back to JSON text so
                    // RtnResult can parse it again as a typed CommitOrderResponse.
                    response = JSON.parseObject(responseInfo.result, Response.class);
                    if (response.getHeader().getSuccflag() == 1) {
                        String message = JSON.toJSONString(response.getData());
                        RtnResult(message);
                    } else {
                        MyToastUtil.toastShortShow(baseActivity, response.getHeader().getErrorMsg());
                    }
                }
            }

            private void RtnResult(String Data) {

                CommitOrderResponse commitOrderresponse = new CommitOrderResponse();
                commitOrderresponse = JSON.parseObject(Data,
                        CommitOrderResponse.class);

                // Only the first entry of the returned list decides whether a success dialog or an
                // error toast is shown.
                Boolean ifSuccess = commitOrderresponse.getList().get(0).getSuccess();
                if (ifSuccess) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                    builder.setMessage("兑换成功！");
                    builder.setTitle("提示");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the dialog reloads with refresh set, so the list is
                            // rebuilt from scratch and shows the order's new status.
                            refresh = true;
                            loadData("http://api.example/erp/app/api");
                        }
                    });
                    builder.create().show();
                } else {
                    //失败
                    MyToastUtil.toastShortShow(baseActivity, commitOrderresponse.getList().get(0).getMessage());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request is only logged, with no message to the user.
                Log.i("requstErr,reply: ", msg);
            }
        });
    }

    /**
     * Uses the same request format as submitData, with code APP00015. On success it shows a toast
     * and reloads the list with refresh set.
     */
    private void deleteData(String registerUrl, String Code) {
        Map<String, Object> Contentmap = new HashMap<String, Object>();
        Contentmap.put("uid", GlobalStatic.getUid(baseActivity));
        Contentmap.put("code", Code);
        String param = HttpTools.getRequestJson(Contentmap, "APP00015", "Android");
        Log.i("ReqJson", param);
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", param);
        AHttp http = new AHttp();
        http.send(HttpRequest.HttpMethod.POST, registerUrl, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!StringUtils.isEmpty(responseInfo.result)) {
                    Response<String> response = new Response<String>();
                    Log.i("requstSuc,reply: ", responseInfo.result);
                    response = JSON.parseObject(responseInfo.result, Response.class);
                    if (response.getHeader().getSuccflag() == 1) {
                        MyToastUtil.toastShortShow(baseActivity, "删除成功");
                        refresh = true;
                        loadData("http://api.example/erp/app/api");
                    } else {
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
     * Asks for orders with this fragment's status, page and page size under APP00017. A successful
     * reply goes on to getResout as a JSON string.
     */
    private void loadData(String registerUrl) {
        Map<String, Object> Contentmap = new HashMap<String, Object>();
        Contentmap.put("uid", GlobalStatic.getUid(baseActivity));
        Contentmap.put("status", status);
        Contentmap.put("page_number", currentPage);
        Contentmap.put("page_size", pageSize);
        String param = HttpTools.getRequestJson(Contentmap, "APP00017", "Android");
        Log.i("ReqJson", param);
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", param);
        AHttp http = new AHttp();
        http.send(HttpRequest.HttpMethod.POST, registerUrl, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!StringUtils.isEmpty(responseInfo.result)) {
                    Response<String> response = new Response<String>();
                    Log.i("requstSuc,reply: ", responseInfo.result);
                    response = JSON.parseObject(responseInfo.result, Response.class);
                    if (response.getHeader().getSuccflag() == 1) {
                        String message = JSON.toJSONString(response.getData());
                        getResout(message);
                    } else {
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
     * When refresh is set, all three collections are emptied first, so initCartItem rebuilds rows
     * and carLitMap from position 0. Then orderList is replaced by the new reply's list,
     * flattened, and the adapter is told to redraw. Last, the host activity's progress bar is
     * hidden.
     */
    protected void getResout(String jsonString) {
        if (refresh) {
            orderDetailList.clear();
            carLitMap.clear();
            if (orderList != null) {
                orderList.clear();
            }
            refresh = false;
        }
        OrderListResponse listResponse = new OrderListResponse();
        listResponse = JSON.parseObject(jsonString,
                OrderListResponse.class);
        orderList = listResponse.getList();
        initCartItem();
        orderAdapter.notifyDataSetChanged();
        baseActivity.progressBar_cart.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first load uses refresh so any leftover rows from an earlier view of this shared
        // instance are cleared.
        refresh = true;
        loadData("http://api.example/erp/app/api");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The flag makes the next refresh() skip one load. The root view is then taken out of its
        // parent so onCreateView can reuse it.
        isDestroy = true;
        super.onDestroyView();
        (((ViewGroup) rootView.getParent())).removeView(rootView);
    }
}
