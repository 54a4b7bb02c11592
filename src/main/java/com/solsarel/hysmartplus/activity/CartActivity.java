/*
 * Displays the user's cart as a flat list of items split into CartList groups, and lets the user
 * tick items, change quantities, delete ticked items and send ticked items on to
 * VerifyOrderActivity. loadCartData posts an APP00012 request, getResult stores the groups in
 * mData, and initCartItem flattens them into cartItem, with carLitMap recording each flat
 * position's group index for the adapter. Selection state is shared by the activity and the
 * adapter in two maps: inCartMap holds ticked items, and inJSXMap holds the keys of groups whose
 * checkbox shows ticked. changeCart posts an APP00013 quantity change, where a quantity of 0
 * deletes the item, and once the last pending deletion succeeds the cart is cleared and reloaded.
 */
package com.solsarel.hysmartplus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.aj.activity.LibNewActivity;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.VerifyOrderActivity;
import com.solsarel.aj.model.CartItem;
import com.solsarel.aj.model.CartList;
import com.solsarel.aj.response.CartResponse;
import com.solsarel.aj.model.response.Response;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.util.ToastUtils;
import com.solsarel.aj.util.UILUtils;
import com.solsarel.aj.utils.HttpTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartActivity extends LibNewActivity {
    private CheckBox mBtnCheckAll;
    private RelativeLayout mViewLogin;
    private TextView mTvCount;
    private ProgressBar mProgressBar;
    private double price;
    private RelativeLayout layoutPayBar;
    private TextView tv_pay, btn_delete, left_text;
    private RelativeLayout btn_pay;
    private TextView mTvAddUp;
    private TextView mTvEdit;
    private Button btn_login_cart;
    /**
     * Groups from the last successful cart reply, replaced as a whole by getResult; the adapter
     * reads group names and keys from it by group index.
     */
    private List<CartList> mData = new ArrayList<>();
    /**
     * True while in edit mode, where the delete button shows and the pay text and counter are
     * hidden; getCount forces it to false when the cart is empty.
     */
    private boolean isEdit;
    private SwipeMenuListView mListView;
    private CartAdapter mAdapter;
    /**
     * Ticked items keyed by the CartItem objects in cartItem; the value is always put as true, so
     * absence means unticked and size() is the ticked count shown by notifyCheckedChanged.
     */
    private HashMap<CartItem, Boolean> inCartMap = new HashMap<>();
    /**
     * getKhdm keys of groups whose group checkbox should be drawn ticked; every value put is true.
     */
    private HashMap<String, Boolean> inJSXMap = new HashMap<>();
    /**
     * Number of delete requests sent whose success has not yet come back; changeCart reloads the
     * cart when it returns to 0.
     */
    private int deleteCount = 0;
    List<CartItem> cartItem = new ArrayList<>();
    /**
     * Flat position to group index in mData; for example, groups of 2 and 3 items give {0:0, 1:0,
     * 2:1, 3:1, 4:1}.
     */
    Map<Integer, Integer> carLitMap = new HashMap<>();

    @Override
    public int getContentViewId() {
        return R.layout.fragment_cart;
    }

    @Override
    public void callback(int funId, int errCode, Object object) {

    }

    @Override
    protected void initView() {
        initWidget();
        mViewLogin.setVisibility(View.GONE);
        // Applies the check-all box's new state to every group key and every flat item, so
        // unticking removes everything that belongs to the current lists.
        mBtnCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < mData.size(); i++) {
                    if (mBtnCheckAll.isChecked()) {
                        inJSXMap.put(mData.get(i).getKhdm(), true);
                    } else {
                        inJSXMap.remove(mData.get(i).getKhdm());
                    }
                }
                for (int i = 0; i < cartItem.size(); i++) {
                    if (mBtnCheckAll.isChecked()) {
                        inCartMap.put(cartItem.get(i), true);
                    } else {
                        inCartMap.remove(cartItem.get(i));
                    }
                }
                // Rows are redrawn so their checkboxes reread the maps, then the counter is
                // refreshed.
                mAdapter.notifyDataSetChanged();
                notifyCheckedChanged();
            }
        });
    }

    private void initWidget() {
        mViewLogin = (RelativeLayout) findViewById(R.id.layout_login_cart);

        mListView = (SwipeMenuListView) findViewById(R.id.listView_cart);

        tv_pay = (TextView) findViewById(R.id.tv_pay);

        mTvCount = (TextView) findViewById(R.id.tv_count);

        mBtnCheckAll = (CheckBox) findViewById(R.id.btn_check_all);

        mTvEdit = (TextView) findViewById(R.id.tv_edit_cart);
        mTvEdit.setOnClickListener(this);

        layoutPayBar = (RelativeLayout) findViewById(R.id.layout_pay_bar);
        layoutPayBar.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_cart);

        btn_login_cart = (Button) findViewById(R.id.btn_login_cart);
        btn_login_cart.setOnClickListener(this);

        btn_delete = (TextView) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        btn_pay = (RelativeLayout) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);

        left_text = (TextView) findViewById(R.id.left_text);
        left_text.setOnClickListener(this);
    }

    /**
     * Posts the new quantity for goodsid; position picks the CartItem whose local quantity is
     * updated on success. A qty of "0" deletes the item on the server, and the local item is then
     * left unchanged.
     */
    public void changeCart(final String qty, String goodsid, final int position) {
        final CartItem item = cartItem.get(position);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("uid", GlobalStatic.getUid(this));
        data.put("goodsId", goodsid);
        data.put("qty", qty);

        // HttpTools wraps the map with the service code and platform, and the resulting JSON
        // travels in the single body parameter named content.
        String requestData = HttpTools.getRequestJson(data, "APP00013", "Android");
        Log.i("ReqJson", requestData);
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", requestData);
        AHttp http = new AHttp();
        http.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/erp/app/api", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!StringUtils.isEmpty(responseInfo.result)) {
                    new Response<>();
                    Log.i("requstSuc,reply: ", responseInfo.result);
                    Response response = JSON.parseObject(responseInfo.result, Response.class);
                    // A succflag of 1 marks success; any other value shows the header's error
                    // message as a toast.
                    if (response.getHeader().getSuccflag() == 1) {
                        mProgressBar.setVisibility(View.GONE);
                        if (!"0".equals(qty)) // the row shows the new quantity when it is drawn again
                            item.setQty(Integer.parseInt(qty));
                        // Only a zero quantity sent while deletions are pending counts as a
                        // deletion. For example, deleting three ticked items sets deleteCount to
                        // 3, and the third successful reply brings it to 0.
                        boolean isDelete = "0".equals(qty) && deleteCount > 0;
                        if (isDelete) {
                            deleteCount--;
                        }
                        // Reloads after the last deletion succeeds, or after a quantity change
                        // when nothing is ticked; with items ticked and no deletions pending, a
                        // quantity change keeps the current list and selection.
                        if (deleteCount == 0 && (isDelete || inCartMap.size() == 0)) {
                            // Selection and the flat list are emptied first so the counter reads
                            // (0), and initData then rebuilds everything from a fresh server
                            // reply.
                            inCartMap.clear();
                            inJSXMap.clear();
                            mBtnCheckAll.setChecked(false);
                            cartItem.clear();
                            notifyCheckedChanged();
                            carLitMap.clear();
                            initData();
                            deleteCount = 0;
                        }
                    } else {
                        MyToastUtil.toastShortShow(CartActivity.this, response.getHeader().getErrorMsg());
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("requstErr,reply: ", msg);
                mProgressBar.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each return to the foreground gets a new adapter and a cleared selection before reloading.
     * isEdit is set to true so that editInCart flips it to false, which leaves the screen in pay
     * mode with matching labels and visibility.
     */
    @Override
    public void onResume() {
        mViewLogin.setVisibility(View.GONE);
        mAdapter = new CartAdapter();
        mListView.setAdapter(mAdapter);
        cartItem.clear();
        carLitMap.clear();
        inCartMap.clear();
        inJSXMap.clear();
        mTvCount.setText("(0)");
        isEdit = true;
        mBtnCheckAll.setChecked(false);
        editInCart();
        initData();
        super.onResume();
    }

    @Override
    public boolean loadScope(Bundle savedInstanceState) {
        return true;
    }

    private void initData() {
        loadCartData("http://api.shop.example/erp/app/api");
    }

    /**
     * The counter shows the number of ticked items, for example "(3)".
     */
    private void notifyCheckedChanged() {
        mTvCount.setText("(" + inCartMap.size() + ")");
    }

    /**
     * Reads the quantity currently shown on a row's button; Integer.valueOf throws
     * NumberFormatException if the trimmed text is not an integer.
     */
    private int getNum(TextView tvNum) {
        String num = tvNum.getText().toString().trim();
        return Integer.valueOf(num);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20000 is the request code gotoLogin uses; a result code of 20001 hides the login view,
        // and a return with request code 50000 reloads the cart.
        if (requestCode == 20000) {

            if (resultCode == 20001) {

                // login_type defaults to 0 when unset, which falls into the default case.
                SharedPreferences sp = getSharedPreferences("login_type", MODE_PRIVATE);
                int type = sp.getInt("login_type", 0);

                switch (type) {
                    case 1:
                        String uid = data.getStringExtra("uid");
                        break;

                    case 2:
                        String name1 = data.getStringExtra("screen_name");
                        String iconUrl1 = data.getStringExtra("profile_image_url");
                        break;

                    default:
                        break;
                }
                mViewLogin.setVisibility(View.GONE);
            }
        } else if (requestCode == 50000) {
            initData();
            notifyCheckedChanged();
        }
    }

    /**
     * Requests the whole cart for the current uid and hands the data part of a successful reply to
     * getResult; a transport failure is only logged.
     */
    public void loadCartData(String url) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("uid", GlobalStatic.getUid(this));

        String requestData = HttpTools.getRequestJson(data, "APP00012", "Android");
        Log.i("ReqJson", requestData);
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", requestData);
        AHttp http = new AHttp();
        http.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/erp/app/api", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!StringUtils.isEmpty(responseInfo.result)) {
                    new Response<>();
                    Log.i("requstSuc,reply: ", responseInfo.result);
                    Response response = JSON.parseObject(responseInfo.result, Response.class);
                    if (response.getHeader().getSuccflag() == 1) {
                        // getData() is turned back into JSON text so getResult can parse it into
                        // the typed CartResponse.
                        getResult(JSON.toJSONString(response.getData()));
                    } else {
                        MyToastUtil.toastShortShow(CartActivity.this, response.getHeader().getErrorMsg());
                        mProgressBar.setVisibility(View.GONE);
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
     * The order matters: initCartItem must rebuild cartItem and carLitMap before
     * notifyDataSetChanged, because getCount and getView read those two structures.
     */
    protected void getResult(String jsonString) {
        CartResponse cartResponse = new CartResponse();
        cartResponse = JSON.parseObject(jsonString, CartResponse.class);
        mData = cartResponse.getCartList();
        initCartItem();
        mAdapter.notifyDataSetChanged();
        mProgressBar.setVisibility(View.GONE);
    }

    // Flattens the grouped cart into cartItem and maps each flat position to its group index
    public void initCartItem() {
        cartItem.clear();
        carLitMap.clear();
        // position keeps counting across groups, so it is the index each item will have in
        // cartItem.
        int position = 0;
        for (int i = 0; i < mData.size(); i++) {
            // k counts items within the current group so the last one can be recognized, and
            // tolIntegral sums their getIntegralTotal values.
            int k = 0;
            int tolIntegral = 0;
            for (CartItem carItem : mData.get(i).getCartItem()) {
                carLitMap.put(position, i);
                position++;
                k++;
                tolIntegral += carItem.getIntegralTotal();
                // Only the last item of a group gets the end flag and the group total, which
                // getView uses to show the group's footer bar. For example, items with totals 10
                // and 25 give end=false for the first and end=true with tolIntegral=35 for the
                // second.
                if (k == mData.get(i).getCartItem().size()) {
                    carItem.setEnd(true);
                    carItem.setTolIntegral(tolIntegral);
                } else {
                    carItem.setEnd(false);
                }
                cartItem.add(carItem);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit_cart:
                editInCart();
                break;
            case R.id.btn_login_cart:
                gotoLogin();
                break;
            case R.id.btn_delete:
                deleteInCart();
                break;
            case R.id.btn_pay:
                pay();
                break;
            case R.id.left_text:
                finish();
                break;
        }
    }

    /**
     * With nothing ticked, shows a short toast. Otherwise the ticked items are copied in HashMap
     * iteration order, which need not match the list order, and passed to VerifyOrderActivity
     * under the key cartItem.
     */
    private void pay() {
        if (inCartMap.size() == 0) {
            ToastUtils.showToast(this, "您还没有选择商品哦！");
        } else {
            List<CartItem> toCartItems = new ArrayList<CartItem>();
            for (Map.Entry<CartItem, Boolean> entry : inCartMap.entrySet()) {
                toCartItems.add(entry.getKey());
            }
            Intent intent = new Intent(this, VerifyOrderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("cartItem", (Serializable) toCartItems);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Toggles between edit mode, with the delete button visible and the pay text and counter
     * hidden, and pay mode, the reverse, and sets the edit label to match.
     */
    private void editInCart() {
        isEdit = !isEdit;
        if (isEdit) {
            mTvEdit.setText("完成");
            btn_delete.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.GONE);
            mTvCount.setVisibility(View.GONE);
        } else {
            mTvEdit.setText("编辑");
            btn_delete.setVisibility(View.GONE);
            tv_pay.setVisibility(View.VISIBLE);
            mTvCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends one zero-quantity request per ticked item and counts each one in deleteCount before it
     * is sent. Position 0 is passed because changeCart only uses the local item for a non-zero
     * quantity.
     */
    private void deleteInCart() {
        if (inCartMap.size() == 0) {
            ToastUtils.showToast(this, "您还没有选择商品哦！");
        } else {
            for (Map.Entry<CartItem, Boolean> entry : inCartMap.entrySet()) {
                deleteCount++;
                changeCart("0", entry.getKey().getGoodsId(), 0);
            }
        }
    }

    /**
     * The request code 20000 is what onActivityResult matches to handle the login result.
     */
    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 20000);
    }

    /**
     * Rows are the flat cartItem list. Each row can also show its group's header (name and group
     * checkbox) and footer (total), chosen through carLitMap.
     */
    class CartAdapter extends BaseAdapter {

        List<CartList> cartList = new ArrayList<>();

        /**
         * Besides returning the row count, this sets screen visibility: an empty mData hides the
         * list, edit label and pay bar and leaves edit mode, and the pay bar is only made visible
         * outside edit mode.
         */
        @Override
        public int getCount() {
            if (mData.size() == 0) {
                mListView.setVisibility(View.GONE);
                mTvEdit.setVisibility(View.GONE);
                layoutPayBar.setVisibility(View.GONE);
                isEdit = false;
            } else {
                mListView.setVisibility(View.VISIBLE);
                mTvEdit.setVisibility(View.VISIBLE);
                if (!isEdit) {
                    layoutPayBar.setVisibility(View.VISIBLE);
                }
            }
            return cartItem.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated only when there is no view to recycle; its child views are cached
         * in a ViewHolder stored as the tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View item;
            ViewHolder holder;
            if (convertView == null) {
                item = getLayoutInflater().inflate(R.layout.item_fragment_cart_list, null);
                holder = new ViewHolder();
                holder.lineBlod = item.findViewById(R.id.lineBlod);
                holder.btnCheck = (CheckBox) item.findViewById(R.id.btn_check);
                holder.btnReduce = (Button) item.findViewById(R.id.btn_cart_reduce);
                holder.btnAdd = (Button) item.findViewById(R.id.btn_cart_add);
                holder.btnNumEdit = (Button) item.findViewById(R.id.btn_cart_num_edit);
                holder.imgGoods = (ImageView) item.findViewById(R.id.img_goods);
                holder.tvGoodsName = (TextView) item.findViewById(R.id.tv_goods_name);
                holder.tvGoodsPrice = (TextView) item.findViewById(R.id.tv_goods_price);
                holder.btnCheckLitAll = (CheckBox) item.findViewById(R.id.btn_checklit_all);
                holder.txtJxs = (TextView) item.findViewById(R.id.txt_jxs);
                holder.jxsInfo = (LinearLayout) item.findViewById(R.id.jxsInfo);
                holder.layout_bar = (RelativeLayout) item.findViewById(R.id.layout_bar);
                holder.tv_price = (TextView) item.findViewById(R.id.tv_price);
                item.setTag(holder);
            } else {
                item = convertView;
                holder = (ViewHolder) item.getTag();
            }
            // Group header and footer handling runs only for positions that carLitMap covers.
            if (position < carLitMap.size()) {
                int numTitle = carLitMap.get(position);
                // Rows whose goods id equals that of the group's first item show the group header,
                // and other rows past position 0 hide it.
                String topGoodsId = mData.get(numTitle).getCartItem().get(0).getGoodsId();
                // Copies the group's full name onto the item itself.
                cartItem.get(position).setKhmc(mData.get(numTitle).getKhmc().getFullName());
                if (cartItem.get(position).isEnd()) {
                    holder.tv_price.setText(cartItem.get(position).getTolIntegral() + "");
                    holder.layout_bar.setVisibility(View.VISIBLE);
                } else {
                    holder.layout_bar.setVisibility(View.GONE);
                }
                // Rows of the first group hide the thick separator line.
                if (numTitle == 0) {
                    holder.lineBlod.setVisibility(View.GONE);
                }
                if (position != 0) {
                    if (cartItem.get(position).getGoodsId().equals(topGoodsId)) {
                        holder.jxsInfo.setVisibility(View.VISIBLE);
                    } else {
                        holder.jxsInfo.setVisibility(View.GONE);
                        holder.lineBlod.setVisibility(View.GONE);
                    }
                }
                View jxsLay = holder.jxsInfo;
                holder.txtJxs.setText(mData.get(numTitle).getKhmc().getFullName());
                // The group checkbox's listener is given the group index numTitle as its position,
                // not the flat row index.
                holder.btnCheckLitAll.setOnClickListener(new CheckClickListener(numTitle, holder.btnCheckLitAll));
                Boolean isJSXCheck = inJSXMap.get(mData.get(numTitle).getKhdm());
                if (isJSXCheck != null && isJSXCheck) {
                    holder.btnCheckLitAll.setChecked(true);
                } else {
                    holder.btnCheckLitAll.setChecked(false);
                }
            }
            holder.tvGoodsName.setText(cartItem.get(position).getGoodsName());
            holder.tvGoodsPrice.setText("" + cartItem.get(position).getIntegral());
            holder.btnNumEdit.setText(cartItem.get(position).getQty() + "");
            UILUtils.displayImage(CartActivity.this, cartItem.get(position).getImageUrl(), holder.imgGoods);
            // Reduce is disabled at quantity 1, so the buttons cannot take a quantity below 1;
            // zero is only sent by deleteInCart.
            if (cartItem.get(position).getQty() > 1) {
                holder.btnReduce.setEnabled(true);
            } else {
                holder.btnReduce.setEnabled(false);
            }
            // Clears any checked-change listener so setting the recycled box's state below
            // triggers nothing; taps are handled by the click listener set after it.
            holder.btnCheck.setOnCheckedChangeListener(null);
            Boolean isChecked = inCartMap.get(cartItem.get(position));
            if (isChecked != null && isChecked) {
                holder.btnCheck.setChecked(true);
            } else {
                holder.btnCheck.setChecked(false);
            }
            // New listeners are built on every bind so a recycled row acts on its current
            // position.
            holder.btnReduce.setOnClickListener(new ClickLisetener(position, holder));
            holder.btnAdd.setOnClickListener(new ClickLisetener(position, holder));
            holder.btnCheck.setOnClickListener(new CheckClickListener(position, holder.btnCheck));
            return item;
        }

        /**
         * Shows the new quantity at once, shows the progress bar and sends it to the server. For
         * example, a row showing 3 displays 4 on add and sends "4"; cartItem changes only when the
         * reply succeeds.
         */
        private class ClickLisetener implements View.OnClickListener {
            int count;
            int position;
            ViewHolder holder;

            public ClickLisetener(int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_cart_reduce:
                        count = getNum(holder.btnNumEdit);
                        count--;
                        holder.btnNumEdit.setText(count + "");
                        // Reaching 1 disables reduce, matching the rule applied when rows are
                        // drawn.
                        if (count == 1) {
                            holder.btnReduce.setEnabled(false);
                        }
                        mProgressBar.setVisibility(View.VISIBLE);
                        changeCart(count + "", cartItem.get(position).getGoodsId(), position);
                        break;
                    case R.id.btn_cart_add:
                        count = getNum(holder.btnNumEdit);
                        count++;
                        holder.btnNumEdit.setText(count + "");
                        if (count > 1) {
                            holder.btnReduce.setEnabled(true);
                        }
                        mProgressBar.setVisibility(View.VISIBLE);
                        changeCart(count + "", cartItem.get(position).getGoodsId(), position);
                        break;
                }
            }
        }

        /**
         * position is a group index for the group checkbox and a flat row index for an item
         * checkbox, depending on which view was built with it.
         */
        private class CheckClickListener implements View.OnClickListener {
            int position;
            CheckBox check;

            public CheckClickListener(int position, CheckBox check) {
                this.position = position;
                this.check = check;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The group's new state is copied to every flat item whose carLitMap entry
                    // equals this group index.
                    case R.id.btn_checklit_all:
                        if (check.isChecked()) {
                            inJSXMap.put(mData.get(position).getKhdm(), true);
                        } else {
                            inJSXMap.remove(mData.get(position).getKhdm());
                        }
                        for (int i = 0; i < cartItem.size(); i++) {
                            if (carLitMap.get(i) == position) {
                                if (check.isChecked()) {
                                    inCartMap.put(cartItem.get(i), true);
                                } else {
                                    inCartMap.remove(cartItem.get(i));
                                }
                            }
                        }
                        CartAdapter.this.notifyDataSetChanged();
                        break;
                    // After an item is ticked or unticked, inJSXMap is rebuilt from scratch, and a
                    // group key is added only if every item in that group is ticked. For example,
                    // a two-item group with one item ticked is left out, and ticking the second
                    // adds it.
                    case R.id.btn_check:
                        if (check.isChecked()) {
                            inCartMap.put(cartItem.get(position), true);
                        } else {
                            inCartMap.remove(cartItem.get(position));
                        }
                        inJSXMap.clear();
                        for (int i = 0; i < mData.size(); i++) {
                            boolean check = true;
                            for (int j = 0; j < mData.get(i).getCartItem().size(); j++) {
                                Boolean ck = inCartMap.get(mData.get(i).getCartItem().get(j));
                                if (ck == null || !ck) {
                                    check = false;
                                }
                            }
                            if (check) {
                                inJSXMap.put(mData.get(i).getKhdm(), true);
                            }
                        }
                        CartAdapter.this.notifyDataSetChanged();
                        break;
                }
                // Check-all shows ticked only when the ticked count equals the number of flat
                // rows.
                if (inCartMap.size() == cartItem.size()) {
                    mBtnCheckAll.setChecked(true);
                } else {
                    mBtnCheckAll.setChecked(false);
                }
                notifyCheckedChanged();
            }
        }
    }

    /**
     * Holds one row's child views so a recycled row is rebound without calling findViewById again.
     */
    class ViewHolder {
        View lineBlod;
        CheckBox btnCheck;
        Button btnAdd;
        TextView tvGoodsName;
        TextView tvGoodsPrice;
        Button btnReduce;
        Button btnNumEdit;
        ImageView imgGoods;
        CheckBox btnCheckLitAll;
        TextView txtJxs, tv_price;
        LinearLayout jxsInfo;
        RelativeLayout layout_bar;
    }
}
