/*
 * Confirms a points-exchange order. Cart items from the launching intent are grouped by their khdm
 * value, flattened into one list with a subtotal per group, and shown in a list. Tapping pay posts
 * the goods ids to create orders, collects the returned order codes into a comma list and reveals
 * a confirmation panel; tapping submit there posts those codes to complete the exchange. State
 * shared across these steps lives in cartItems, jxsModels, carLitMap and codes, and onCreate must
 * build jxsModels before initCartItem reads it.
 */
package com.solsarel.hysmartplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.hysmartplus.model.CartItem;
import com.solsarel.hysmartplus.model.OrderList;
import com.solsarel.hysmartplus.model.UserIntegral;
import com.solsarel.hysmartplus.response.CommitOrderResponse;
import com.solsarel.hysmartplus.response.OrderCommitResponse;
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

/**
 * 确认兑换界面,关于提交订单
 */
public class VerifyOrderActivity extends Activity implements View.OnClickListener {


    private TextView left_text;
    private TextView title_text;
    private RelativeLayout btn_pay;
    private RelativeLayout real_support;
    private TextView tv_suporder;
    private ListView listView_order;
    private VerifyOrderAdapter mAdapter;
    /**
     * Flat display list, filled by initCartItem in group order; the adapter and getGoodsId both
     * read it.
     */
    private List<CartItem> cartItems = new ArrayList<CartItem>();
    /**
     * One entry per distinct khdm, built by initData from the intent's cart list.
     */
    private List<JxsModel> jxsModels = new ArrayList<JxsModel>();
    /**
     * Comma-separated order codes from the latest create-order reply; submitData sends them.
     */
    private StringBuilder codes = new StringBuilder();
    private Button cancel_button;
    private Button submit_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_require_order);
        initWidget();
        initView();
        initCartItem();
    }

    /**
     * Maps each flat list position to the index of its group in jxsModels; filled alongside
     * cartItems, so both hold the same number of entries.
     */
    Map<Integer, Integer> carLitMap = new HashMap<>();

    /**
     * 初始化控件
     */
    private void initWidget() {
        left_text = (TextView) findViewById(R.id.left_text);
        title_text = (TextView) findViewById(R.id.title_text);
        listView_order = (ListView) findViewById(R.id.listView_order);
        tv_suporder = (TextView) findViewById(R.id.tv_suporder);
        btn_pay = (RelativeLayout) findViewById(R.id.btn_pay);
        real_support = (RelativeLayout) findViewById(R.id.real_support);
        cancel_button = (Button) findViewById(R.id.cancel_button);
        submit_button= (Button) findViewById(R.id.submit_button);

        left_text.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        real_support.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
        submit_button.setOnClickListener(this);
    }


    protected String getGoodsId() {
        // Joins the goods ids of all flat items with commas, e.g. ids 11, 12, 20 give "11,12,20";
        // an empty cart gives an empty string.
        StringBuilder goods = new StringBuilder();
        for (CartItem cartitem : cartItems) {
            if (!StringUtils.isEmpty(goods.toString())) {
                goods.append(",");
            }
            goods.append(cartitem.getGoodsId());
        }
        return goods.toString();
    }

    /**
     * 获取到code做组装用于交换礼品用
     */
    protected void getCode(String code) {

        // A comma is added only when codes already holds text, so codes "A" then "B" become "A,B".
        if (!StringUtils.isEmpty(codes.toString())) {
            codes.append(",");
        }
        codes.append(code);
    }

    /**
     * 创建兑换订单的规则,主要访问网络达到到服务器访问创建订单的接口
     */
    protected void creatOrder() {
        // Order-creation request: uid plus the joined goods ids, wrapped by HttpTools under API
        // code APP00014 and sent as the form field content.
        Map<String, Object> data = new HashMap<>();
        data.put("uid", GlobalStatic.getUid(this));
        data.put("goodsId", getGoodsId());
        String requestData = HttpTools.getRequestJson(data, "APP00014", "Android");

        Log.i("ReqJson", requestData);
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", requestData);
        AHttp http = new AHttp();
        http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/erp/app/api", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // An empty body is ignored. On succflag 1 the data part is re-serialised
                        // to JSON and parsed by getResout; any other flag shows the server error
                        // and closes the screen.
                        if (!StringUtils.isEmpty(responseInfo.result)) {
                            Response response = new Response();
                            Log.i("requstSuc,reply: ", responseInfo.result);
                            response = JSON.parseObject(responseInfo.result, Response.class);
                            if (response.getHeader().getSuccflag() == 1) {
                                getResout(JSON.toJSONString(response.getData()));
                            } else {
                                MyToastUtil.toastShortShow(VerifyOrderActivity.this, response.getHeader().getErrorMsg());
                                finish();
                            }

                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure is only logged; the screen stays open and pay can be
                        // tapped again.
                        Log.i("requstErr,reply: ", msg);
                    }
                });

    }

    /**
     * 解析创建订单的结果,积分不足时提示,并收集订单代码
     */
    protected void getResout(String jsonString) {
        OrderCommitResponse orderCommitResponse = new OrderCommitResponse();
        orderCommitResponse = JSON.parseObject(jsonString, OrderCommitResponse.class);
        // Clearing first means a repeated create-order reply replaces the earlier codes instead of
        // appending to them.
        codes.setLength(0);
        for (OrderList orderList : orderCommitResponse.getList()) {
            UserIntegral userIntegral = orderList.getUserIntegral();
            // When an order's integral total exceeds the user's current points, a non-cancelable
            // dialog closes the screen on OK, yet the code is still collected. Each short order
            // shows its own dialog.
            if (orderList.getIntegralTotal() > userIntegral.getCurrentIntegral()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("兑换订单已经生成，但是您的积分不足，请检查积分！");
                builder.setTitle("提示");
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                builder.create().show();
            }
            // 获取到订单的代码
            getCode(orderList.getCode());

        }
        // Revealing the panel lets the user submit the collected codes or cancel.
        real_support.setVisibility(View.VISIBLE);

    }

    protected void initView() {
        title_text.setText(getResources().getString(R.string.verify_order));
        Intent intent = getIntent();
        // Expects a serializable cart list under "cartItem"; initData removes items from this same
        // list while grouping.
        List<CartItem> cartItem = (List<CartItem>) intent.getExtras().getSerializable("cartItem");
        initData(cartItem);
        // The adapter reads cartItems, which initCartItem fills after initView returns in
        // onCreate.
        mAdapter = new VerifyOrderAdapter();
        listView_order.setAdapter(mAdapter);
    }


    public void initCartItem() {
        // position counts across all groups, so it equals the item's index in cartItems. Example:
        // groups with integral totals [30, 20] and [40] map positions 0 and 1 to group 0 and
        // position 2 to group 1; item 1 is marked end with total 50 and item 2 end with total 40.
        int position = 0;
        int tolIntegral;
        for (int i = 0; i < jxsModels.size(); i++) {
            tolIntegral = 0;
            int k = 0;
            for (CartItem cartItem : jxsModels.get(i).getCartItem()) {
                carLitMap.put(position, i);
                position += 1;
                k += 1;
                tolIntegral += cartItem.getIntegralTotal();
                // k reaching the group size marks the group's last item, which carries the group
                // subtotal shown in the list.
                if (k == jxsModels.get(i).getCartItem().size()) {
                    cartItem.setEnd(true);
                    cartItem.setTolIntegral(tolIntegral);
                } else {
                    cartItem.setEnd(false);
                }
                cartItems.add(cartItem);
            }
        }

    }

    /**
     * @param inCarts
     * @desc 根据经销商代码拆分品牌组件
     */
    private void initData(List<CartItem> inCarts) {
        // Repeatedly takes the khdm of the last remaining item, moves every item with that khdm
        // into a new group, and stops when the input is empty; scanning backwards keeps removals
        // from shifting unvisited indexes. Example: khdm A, B, A give groups [third, first] then
        // [second].
        String khdm = "";
        while (inCarts.size() > 0) {
            List<CartItem> cartModel = new ArrayList<>();
            for (int i = inCarts.size() - 1; i >= 0; i--) {
                CartItem cartItem = inCarts.get(i);
                if (StringUtils.isEmpty(khdm)) {
                    khdm = cartItem.getKhdm();
                }
                if (khdm.equals(cartItem.getKhdm())) {
                    cartModel.add(cartItem);
                    inCarts.remove(i);
                }
            }
            JxsModel jxs = new JxsModel();
            jxs.setCartItem(cartModel);
            // Resetting khdm makes the next pass pick the khdm of the last item left.
            khdm = null;
            jxsModels.add(jxs);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_text:
                finish();

                break;
            case R.id.btn_pay:// 提交按钮
                creatOrder();
                break;
            case R.id.real_support:// 点击后隐藏
                real_support.setVisibility(View.GONE);
                break;
            // Cancel, like the back text, closes the screen without sending anything.
            case R.id.cancel_button:
                finish();
                break;
            case R.id.submit_button:
                submitData();
                break;
            default:
                break;
        }
    }

    private void submitData() {
        // Completion request: uid plus the comma-joined codes collected by getResout, under API
        // code APP00016; before any order is created, codes is empty.
        Map<String, Object> data = new HashMap<>();
        data.put("uid", GlobalStatic.getUid(this));
        data.put("code", codes.toString());
        String requestData = HttpTools.getRequestJson(data, "APP00016", "Android");

        Log.i("ReqJson", requestData);
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", requestData);
        AHttp http = new AHttp();
        http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/erp/app/api", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (!StringUtils.isEmpty(responseInfo.result)) {
                            Response response = new Response();
                            Log.i("requstSuc,reply: ", responseInfo.result);
                            response = JSON.parseObject(responseInfo.result, Response.class);
                            // Same envelope handling as creatOrder: succflag 1 hands the data to
                            // RtnResult, other flags show the error and close.
                            if (response.getHeader().getSuccflag() == 1) {
                                RtnResult(JSON.toJSONString(response.getData()));
                            } else {
                                MyToastUtil.toastShortShow(VerifyOrderActivity.this, response.getHeader().getErrorMsg());
                                finish();
                            }

                        }
                    }

                    // Only the first entry of the reply list decides the outcome: success shows a
                    // dialog whose OK closes the screen, otherwise its message is toasted and the
                    // screen stays open for another try.
                    private void RtnResult(String jsonString) {

                        CommitOrderResponse commitOrderResponse = new CommitOrderResponse();
                        commitOrderResponse = JSON.parseObject(jsonString, CommitOrderResponse.class);
                        if (commitOrderResponse.getList().get(0).getSuccess()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VerifyOrderActivity.this);
                            builder.setMessage("兑换成功！");
                            builder.setTitle("提示");
                            builder.setCancelable(false);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            builder.create().show();

                        } else {
                            MyToastUtil.toastShortShow(VerifyOrderActivity.this,
                                    commitOrderResponse.getList().get(0).getMessage());

                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.i("requstErr,reply: ", msg);
                        // Unlike creatOrder, a transport failure here closes the screen.
                        finish();
                    }
                });

    }


    /**
     * Renders cartItems one row each, using carLitMap to find the row's group: the group header
     * shows on group-first rows, a divider sits above headers of later groups, and a subtotal bar
     * shows on each group's last row.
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
            // Rows are inflated once and their views cached in a ViewHolder tag, so every
            // visibility below must be set explicitly for recycled rows.
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.item_orderlist, null);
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
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position < carLitMap.size()) {
                String goodsId;
                int numTitle = carLitMap.get(position);
                // goodsId is that of the group's first item, used to decide whether this row
                // starts its group.
                goodsId = jxsModels.get(numTitle).getCartItem().get(0).getGoodsId();
                holder.lineBlod.setVisibility(View.VISIBLE);
                holder.jxsInfo.setVisibility(View.VISIBLE);
                // The first group has no divider above its header.
                if (numTitle == 0) {
                    holder.lineBlod.setVisibility(View.GONE);
                }
                // Only the group's last row shows the subtotal bar, with the total stored by
                // initCartItem.
                if (cartItems.get(position).isEnd()) {
                    holder.tv_price.setText(cartItems.get(position).getTolIntegral() + "");
                    holder.layout_bar.setVisibility(View.VISIBLE);
                } else {
                    holder.layout_bar.setVisibility(View.GONE);
                }
                // Position 0 always keeps its header; later rows keep it only when their goods id
                // matches the group's first item, otherwise header and divider are hidden. With
                // groups [11, 12] and [20], rows 0 and 2 show headers, row 1 does not.
                if (position != 0) {
                    if (cartItems.get(position).getGoodsId().equals(goodsId)) {
                        holder.jxsInfo.setVisibility(View.VISIBLE);
                    } else {
                        holder.jxsInfo.setVisibility(View.GONE);
                        holder.lineBlod.setVisibility(View.GONE);
                    }
                }
            }
            // The khmc text, goods name, unit integral, quantity and image are set for every row
            // regardless of the header logic above.
            holder.txtJxs.setText(cartItems.get(position).getKhmc());
            holder.tvGoodsName.setText(cartItems.get(position).getGoodsName());
            holder.tvGoodsPrice.setText(cartItems.get(position).getIntegral() + "");
            holder.qty.setText(cartItems.get(position).getQty() + "");
            UILUtils.displayImage(VerifyOrderActivity.this, cartItems.get(position).getImageUrl(), holder.imgGoods);
            return convertView;
        }

    }

    class ViewHolder {
        ImageView imgGoods;
        TextView tvGoodsName;
        TextView tvGoodsPrice;
        TextView txtJxs;
        View lineBlod;
        RelativeLayout jxsInfo;
        TextView tv_price;
        TextView qty;
        RelativeLayout layout_bar;
    }


    /**
     * Holds one group's cart items, all sharing a khdm, as built by initData.
     */
    class JxsModel {
        private List<CartItem> cartItem = new ArrayList<CartItem>();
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

    }
}
