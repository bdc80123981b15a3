/*
 * Hosts a payment web page with a native payment flow on top of it. initWidget reads a PayDto from
 * the launching Intent, configures the WebView, and loads the PayDto link with a Referer header.
 * It then builds the link popup, remark dialog and success dialog before requesting the link list,
 * because later callbacks write into those views. Pages call back through a JavaScript bridge to
 * open the payment popup, or they navigate to custom-scheme URLs that open WeChat or Alipay mini
 * programs. A "we_chat_pay" EventBus message with status "0" starts the server calls:
 * paymentWeChat, then postPayInfo, which updates the stored user's VIP expiry and broadcasts the
 * change.
 */
package com.calmenia.biblevip.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.activity.PayWebActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.PayBackDto;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.PayLinkDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.PayBackResponse;
import com.calmenia.httplib.resp.PayLinkResponse;
import com.calmenia.httplib.resp.PayVipResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseBibleActivity {
    /**
     * Intent extra key under which launch stores the PayDto that initWidget reads back as a
     * Serializable.
     */
    public static String EXTRA_PAY = "extraPay";
    @ViewInject(R.id.pay_web)
    public WebView payWebView;
    @ViewInject(R.id.title_text)
    public TextView titleText;//标题
    /**
     * Payment configuration from the launching Intent: title, page link, app id and token, and the
     * mini program targets. Most methods read it without a null check.
     */
    public PayDto payDto;
    public Gson gson;
    /**
     * Bottom popup for entering an amount; both the JavaScript bridge and the success dialog's
     * continue button show it.
     */
    public PopupWindows payPopup;
    public com.calmenia.biblevip.view.PopupWindows linkPopup;
    public PayLinkAdapter payLinkAdapter;
    public EditText amountEdit;
    /**
     * customAmountOption's selected state gates isAmountValid. paySuccessMoney and vipTimeText
     * live inside the success dialog built by initSuccessDialog.
     */
    public TextView customAmountOption, remarkValue, remarkLabel, paySuccessMoney, vipTimeText, payButton;
    public ImageView wechatIcon, alipayIcon;
    public MoneyTextAdapter moneyAdapter;
    public IWXAPI wxApi;
    /**
     * Preset amounts in yuan. Their order must match the indices returned by parseMoneyIndex and
     * the six rows of MoneyTextAdapter.
     */
    public int[] moneyOptions = new int[]{50, 100, 200, 300, 500, 1000};
    public AlertDialog paySuccessDialog, remarkDialog;
    public EditText remarkEdit;
    /**
     * Stored user parsed in initWidget. It stays null for guests, or when the saved JSON fails to
     * parse.
     */
    public UserDto userInfo;
    /**
     * payMoneyText is shown in the success dialog, and payAmount is sent to paymentWeChat when the
     * WeChat pay event arrives.
     */
    public String payMoneyText, payAmount;
    
    /**
     * Log tag for the Log.e traces in this class.
     */
    public String tag = PayActivity.class.getSimpleName();

    /**
     * The PayDto travels as an Intent extra and is read back with getSerializableExtra, so it is
     * passed as a Serializable.
     */
    public static void launch(Context context, PayDto payDto) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(EXTRA_PAY, payDto);
        context.startActivity(intent);
    }

    /**
     * xUtils binds this handler to the back button, which closes the activity, and to the pay
     * function button, which shows the link popup at the bottom of the screen.
     */
    @Event({R.id.activity_back, R.id.pay_function})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.pay_function:
                linkPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * 跳转微信小程序
     */
    public final void launchWxMiniProgram() {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = payDto.getMiniid();
        String userId;
        // Guests have no user id, so the literal "none" fills the user slot in the path.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            userId = "none";
        } else {
            userId = PersonPre.getUserID();
        }
        // Two placeholders are replaced in order: "Aaid" becomes the fixed "wdsj_android" and
        // "AuidA" becomes the user id. For example, with user id 42, "pay?c=Aaid&u=AuidA" becomes
        // "pay?c=wdsj_android&u=42".
        req.path = payDto.getMinipath().replace("Aaid", "wdsj_android").replace("AuidA", userId);// 根据userID 替换路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        // Hands the request to the WeChat SDK through the API registered in initWidget.
        wxApi.sendReq(req);
    }

    /**
     * 跳转Alipay小程序
     */
    public final void launchAlipayMiniProgram() {
        String url = payDto.getMinizfb();
        String userId;
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            userId = "none";
        } else {
            userId = PersonPre.getUserID();
        }
        url = url.replace("Aaid", "wdsj_android").replace("AuidA", userId);// 根据userID 替换路径
        // Alipay is opened by URL rather than by an SDK request; startActivity throws
        // ActivityNotFoundException if no app handles the URL.
        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(url));
        startActivity(intent);
    }

    /**
     * 支付回调
     */
    public final void handlePayBack(PayBackDto payBackDto) {
        // Reports the completed order with the user id and token plus the order id, ticket and
        // host. The success dialog opens on every outcome, but the VIP line is shown only on
        // success.
        UserHttpHelper.getInstace(this).postPayInfo(PersonPre.getUserID(), PersonPre.getUserToken(), payBackDto.getOrderId(), payBackDto.getTicket(), payBackDto.getHost(), new BaseHttpCallBack<PayVipResponse>(PayVipResponse.class, this) {
            @Override
            public void onResultError(String errorMsg) {
                super.onResultError(errorMsg);
                vipTimeText.setVisibility(View.GONE);
                paySuccessDialog.show();
            }

            @Override
            public void onResultFail(Object o, PayVipResponse payVipResponse) {
                super.onResultFail(o, payVipResponse);
                vipTimeText.setVisibility(View.GONE);
                paySuccessDialog.show();
            }

            @Override
            public void onResultSuccess(Object rawData, PayVipResponse payVipResponse) {
                // 更新用户信息
                userInfo.setVipetime(payVipResponse.getData().getVipetime());
                vipTimeText.setVisibility(View.VISIBLE);
                vipTimeText.setText(String.format("获得小徽章(头像),有效期至%s", DateStampUtils.formatUnixTime2(payVipResponse.getData().getVipetime())));
                paySuccessDialog.show();
                // 保存用户信息
                PersonPre.saveUserInfo(gson.toJson(userInfo));
                // Other subscribers learn the new expiry through a "vip_time_change" event that
                // carries it as a string.
                EventBus.getDefault().post(new MessageEvent("vip_time_change", String.valueOf(payVipResponse.getData().getVipetime())));
            }
        });
    }

    /**
     * 调用微信支付
     *
     * @param money 支付金额
     */
    public final void payWithWeChat(String money) {
        // Requests the WeChat payment record for the given amount using the PayDto app
        // credentials. Errors and failures show the success dialog without the VIP line.
        UserHttpHelper.getInstace(this).paymentWeChat(
                payDto.getAppid(),
                payDto.getApptoken(),
                money,
                new BaseHttpCallBack<PayBackResponse>(PayBackResponse.class, this) {
                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        super.onError(throwable, b);
                        vipTimeText.setVisibility(View.GONE);
                        paySuccessDialog.show();
                    }

                    @Override
                    public void onResultFail(Object o, PayBackResponse payBackResponse) {
                        vipTimeText.setVisibility(View.GONE);
                        paySuccessDialog.show();
                    }

                    @Override
                    public void onResultSuccess(Object rawData, PayBackResponse payBackResponse) {

                        // Only logged-in users with returned order data go on to handlePayBack;
                        // guests already saw the dialog in Event.
                        if (payBackResponse.getData() != null && !TextUtils.isEmpty(PersonPre.getUserID())) {
                            handlePayBack(payBackResponse.getData());
                        }
                    }
                });
    }

    /**
     * Delivered on the main thread, so the handler can touch views directly. Registration happens
     * in initWidget and ends in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            case "we_chat_pay":
                // 微信支付成功通知
                if (event.getOther().equals("0")) {
                    paySuccessMoney.setText(payMoneyText);
                    payPopup.dismiss();
                    // Guests get the dialog at once, because payWithWeChat never reaches
                    // handlePayBack for them.
                    if (TextUtils.isEmpty(PersonPre.getUserID())) {
                        vipTimeText.setVisibility(View.GONE);
                        paySuccessDialog.show();
                    }
                    // resetPayInputs clears the edit box but not payAmount, so the amount sent
                    // next is still the one that was paid.
                    resetPayInputs();
                    payWithWeChat(payAmount);
                }
                break;
        }
    }

    /**
     * Number pad adapter. It always reports nine rows, labels them 1 to 9 from their position, and
     * ignores any list data.
     */
    public class MoneyAdapter extends BaseListAdapter<Integer> {

        public LayoutInflater inflater;

        MoneyAdapter() {
            inflater = LayoutInflater.from(PayActivity.this);
        }

        @Override
        public int getCount() {
            return 9;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so xUtils injection runs only
            // once per inflated row.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_num, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.numberText.setText(String.valueOf(position + 1));
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.num_text)
            public TextView numberText;

            public ViewHolder(View convertView) {
                x.view().inject(this, convertView);
            }
        }
    }

    /**
     * Horizontal list of extra pay links. Position 0 is the refresh entry that loadPayLinks
     * inserts as an empty PayLinkDto, so its model fields are never read.
     */
    public class PayLinkAdapter extends BGARecyclerViewAdapter<PayLinkDto> {

        public PayLinkAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_pay_links);

        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, PayLinkDto model) {
            ImageView iconImage = helper.getImageView(R.id.link_icon);
            TextView nameText = helper.getTextView(R.id.link_name);
            if (0 == position) {
                iconImage.setImageResource(R.drawable.web_refresh);
                nameText.setText(getString(R.string.refresh));
            } else {
                GlideHelper.showTalkImg(PayActivity.this, model.getIcon(), iconImage);
                nameText.setText(model.getName());
            }
            // A click on the whole item reaches the listener set in initLinkPopup, together with
            // this position.
            helper.setItemChildClickListener(R.id.item_all);
        }
    }

    /**
     * Six preset amount tiles built from moneyOptions. selectPosition highlights one tile and -1
     * highlights none; it starts at 0, so the first tile is selected until it is changed.
     */
    public class MoneyTextAdapter extends BaseListAdapter<Integer> {

        public int selectPosition;
        public LayoutInflater inflater;

        MoneyTextAdapter() {
            inflater = LayoutInflater.from(PayActivity.this);
        }

        public void setSelectPosition(int position) {
            // Skips the redraw when the selection is unchanged.
            if (selectPosition == position) return;
            selectPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_money_text, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SpannableString spannableString = new SpannableString(String.valueOf(moneyOptions[position]));
            // Only the number is sized at 20dp (the true flag means dip). The "元" appended next
            // falls outside the span and keeps the view's own text size.
            spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.textView.setText(spannableString);
            holder.textView.append("元");
            holder.textView.setSelected(position == selectPosition);
            return convertView;
        }

        public class ViewHolder {

            @ViewInject(R.id.money_text)
            public TextView textView;

            public ViewHolder(View convertView) {
                x.view().inject(this, convertView);
            }
        }
    }

    /**
     * Order matters here: payDto must be read before setupWebView and the title, and initLinkPopup
     * must create payLinkAdapter before loadPayLinks' callback fills it.
     */
    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        gson = new Gson();
        // 注册通知
        EventBus.getDefault().register(this);
        payDto = (PayDto) getIntent().getSerializableExtra(EXTRA_PAY);
        // The WeChat API is created and registered here, and launchWxMiniProgram sends through it.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            try {
                // A parse failure is only logged, and userInfo then stays null.
                userInfo = gson.fromJson(PersonPre.getUserInfo(),UserDto.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // 支付
        setupWebView();
        titleText.setText(payDto.getTitle());
        // Pages open mini programs by navigating to custom-scheme URLs. Those URLs are matched by
        // substring, case-insensitively, and are never loaded.
        payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                String lowerUrl = url.toLowerCase();
                if (lowerUrl.contains("zhuneiopenservice://openminiprogramwx")) {
                    launchWxMiniProgram();
                } else if (lowerUrl.contains("zhuneiopenservice://openminiprogramzfb")) {
                    launchAlipayMiniProgram();
                } else {
                    // Any other URL is loaded in this WebView with a Referer header equal to the
                    // URL itself. Returning true cancels the WebView's own load, so the page is
                    // not loaded twice.
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", url);
                    webView.loadUrl(url, extraHeaders);
                }
                return true;
            }
        });
        Map<String, String> extraHeaders = new HashMap<>();
        // The initial page also sends its own link as the Referer.
        extraHeaders.put("Referer", payDto.getLinks());
        payWebView.loadUrl(payDto.getLinks(), extraHeaders);
        // popup 一堆
        initLinkPopup();
        // Remark Dialog
        initRemarkDialog();
        // 支付成功 Dialog
        initSuccessDialog();
        // Called last, because its callback writes into payLinkAdapter, which initLinkPopup
        // created above.
        loadPayLinks();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and only closes the activity when no history
        // is left.
        if (payWebView.canGoBack()) payWebView.goBack();
        else super.onBackPressed();

    }

    @Override
    public void onDestroy() {
        if (payWebView != null) {
            // Child views are removed before destroy, and the field is then nulled so the guard
            // above skips a second teardown.
            payWebView.removeAllViews();
            try {
                payWebView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            payWebView = null;
        }
        //解除订阅
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 过滤非自然数或浮点数 限制浮点位数 2位 以及限制
     *
     * @param incomingString 即将插入的字符串
     */
    public final String filterInput(String incomingString) {
        String preString = amountEdit.getText().toString();
        // front and back are the text on either side of the current selection, which
        // incomingString replaces.
        String front = preString.substring(0, amountEdit.getSelectionStart());
        String back = preString.substring(amountEdit.getSelectionEnd());
        // A second decimal point is rejected by returning null.
        if ((front + back).contains(".") && incomingString.equals(".")) {
            return null;
        }
        // A leading point gets a zero in front, so "." typed into an empty box yields "0.".
        if (TextUtils.isEmpty(front) && incomingString.equals(".")) {
            front = "0";
        }
        String tempString = front + incomingString + back;
        // Double.parseDouble throws NumberFormatException if the combined text is not a number.
        double canInputNum = Double.parseDouble(tempString);
        // "0.00" is cut back to "0.0".
        if (tempString.equals("0.00")) {
            return "0.0";
        } else {
            // Values of 1,000,000 or more return null.
            if (canInputNum >= 1000000) {
                return null;
            }
            Log.e(tag, "canInput: " + tempString);
            // At most two decimals survive: "12.3" passes and "12.345" becomes "12.34". A trailing
            // point, as in "12.", is kept as typed.
            if (tempString.contains(".") && !tempString.endsWith(".")) {
                if (tempString.split("\\.")[1].length() > 1) {
                    return tempString.split("\\.")[0] + "." + tempString.split("\\.")[1].substring(0, 2);
                } else {
                    return tempString;
                }
            }
            return tempString;
        }
    }

    /**
     * Deletes the character before the cursor and returns the new text. The cursor must not be at
     * position 0, or substring throws.
     */
    public final String backspaceAmount() {
        String front = amountEdit.getText().toString().substring(0, amountEdit.getSelectionStart() - 1);
        String back = amountEdit.getText().toString().substring(amountEdit.getSelectionStart());
        String temp = front + back;
        // Without a decimal point the text is capped at six characters, so "1234567" returns
        // "123456". This check runs before the zero check.
        if (!temp.contains(".") && temp.length() > 5) {
            return temp.substring(0, 6);
        }
        // Only one leading zero is dropped: "05" gives "5" and "005" gives "05".
        if (temp.startsWith("0")) {
            return temp.substring(1);
        }
        return temp;
    }

    /**
     * Fetches the extra pay links with the PayDto app credentials; only the success result is
     * handled.
     */
    public final void loadPayLinks() {
        UserHttpHelper.getInstace(this).deLinks(payDto.getAppid(), payDto.getApptoken(), new BaseHttpCallBack<PayLinkResponse>(PayLinkResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawData, PayLinkResponse payLinkResponse) {
                // The list is sorted as a copy using PayLinkDto's natural order, and an empty
                // entry is then put at index 0 for the refresh item.
                List<PayLinkDto> payLinkDtoList = new ArrayList<>(payLinkResponse.getData());
                Collections.sort(payLinkDtoList);
                payLinkDtoList.add(0, new PayLinkDto());
                payLinkAdapter.setData(payLinkDtoList);
            }
        });
    }

    /**
     * Returns the payment form to its defaults: custom amount on, empty amount, WeChat chosen over
     * Alipay, no remark and no preset tile.
     */
    public final void resetPayInputs() {
        customAmountOption.setSelected(true);
        amountEdit.setText("");
        wechatIcon.setSelected(true);
        alipayIcon.setSelected(false);
        remarkValue.setText("");
        remarkLabel.setText(getString(R.string.add_remark));
        moneyAdapter.setSelectPosition(-1);
    }

    public final void initLinkPopup() {
        linkPopup = new com.calmenia.biblevip.view.PopupWindows(this);
        // The popup inflates pop_pay_link, and the adapter created just below is the one
        // loadPayLinks fills.
        RecyclerView linkList = linkPopup.initPopupWindow(R.layout.pop_pay_link).findViewById(R.id.link_list);
        linkList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        linkList.setAdapter(payLinkAdapter = new PayLinkAdapter(linkList));
        payLinkAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View view, int position) {
                // Position 0 reloads the current page, and any other position opens that link in
                // PayWebActivity. The popup closes in both cases.
                if (position == 0) {
                    payWebView.reload();
                } else {
                    PayWebActivity.launch(PayActivity.this, payLinkAdapter.getItem(position).getLinks());
                }
                linkPopup.dismiss();
            }
        });
    }

    /**
     * 初始化Remark Dialog
     */
    public final void initRemarkDialog() {
        remarkDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
        remarkEdit = view.findViewById(R.id.dia_edit);
        remarkEdit.setHint(getString(R.string.add_remark_warn));
        remarkDialog.setView(view);
        remarkDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm copies the edit text into the remark field and shows add_remark when it
                // is empty, or edit_word otherwise.
                remarkValue.setText(remarkEdit.getText());
                if (TextUtils.isEmpty(remarkEdit.getText())) {
                    remarkLabel.setText(getString(R.string.add_remark));
                } else {
                    remarkLabel.setText(getString(R.string.edit_word));
                }
                dialog.dismiss();
            }
        });
        remarkDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void setupWebView() {
        WebSettings settings = payWebView.getSettings();
        //设置valid JavaScript
        settings.setJavaScriptEnabled(true);
        // Lets page scripts open windows; this pairs with the multiple-window support set below.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //the pages are loaded over the network, so JavaScript gets no access to local files through file: URLs.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        //Support zoom,the default is true.
        settings.setSupportZoom(true);
        //设置storage
        settings.setDatabaseEnabled(true);
        //设置zoom image
        settings.setBuiltInZoomControls(true);
        // A wide viewport together with overview mode scales pages to the screen width.
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);

        settings.setSupportMultipleWindows(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        settings.setGeolocationEnabled(true);
        // 缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);

        // 修改ua
        String ua = settings.getUserAgentString();
        // Appended with no separator, e.g. "...calmenia.com version/123 zny.nightmode" in dark mode.
        settings.setUserAgentString(ua + "calmenia.com version/" + getPackageInfo().versionCode + (PersonPre.getDark() ? " zny.nightmode" : ""));


        payWebView.setDrawingCacheEnabled(true);
        payWebView.setScrollbarFadingEnabled(true);
        // Page scripts reach MJavascriptInterface under the name "CalmeNiaOpenService".
        payWebView.addJavascriptInterface(new MJavascriptInterface(), "CalmeNiaOpenService");
    }

    public class MJavascriptInterface {

        @JavascriptInterface
        public void openPaymentPanel() {
            // Posted to the UI thread, because showing the popup and focusing the edit box must
            // happen there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payPopup.showAtLocation(payWebView, Gravity.BOTTOM, 0, 0);
                    amountEdit.requestFocus();
                }
            });
        }

        @JavascriptInterface// 检查更新
        public void openCheckVersion() {
            // Only writes a log line.
            Log.e(tag, "openCheckVersion: 2");
        }
    }

    /**
     * 轻提示支付成功弹窗
     */
    public final void initSuccessDialog() {
        // Styled with pay_success_dialog. The views found below are written by handlePayBack,
        // payWithWeChat and Event, so this must run before any payment callback.
        paySuccessDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_success, null);
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paySuccessDialog.dismiss();
            }
        });
        view.findViewById(R.id.go_on_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue reopens the payment popup with the amount box focused, then closes this
                // dialog.
                payPopup.showAtLocation(payWebView, Gravity.BOTTOM, 0, 0);
                amountEdit.requestFocus();
                paySuccessDialog.dismiss();
            }
        });
        paySuccessMoney = view.findViewById(R.id.pay_success_money);
        vipTimeText = view.findViewById(R.id.vip_time_show);
        paySuccessDialog.setView(view);
    }

    /**
     * An amount is valid only with the custom option selected, a value of at least 1, and no
     * trailing point. For example, "0.5" and "12." fail, while "1" and "12.5" pass.
     */
    public final boolean isAmountValid(String amount) {
        if (!customAmountOption.isSelected()) return false;
        if (TextUtils.isEmpty(amount) || amount.endsWith(".")
                || amount.equals("0") || amount.equals("0.0")
                || amount.equals("0.00")) return false;
        try {
            double money = Double.parseDouble(amount);
            if (money < 1) return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Maps an amount to its index in moneyOptions, or to -1. Whole amounts match with or without
     * ".0" or ".00", so "100", "100.0" and "100.00" all give 1. "100.5", "100.", "75" and "" all
     * give -1.
     */
    public final int parseMoneyIndex(String amount) {
        int money = -1;
        if (TextUtils.isEmpty(amount) || amount.equals("0") || amount.equals("0.0")
                || amount.equals("0.00")) return -1;

        if (amount.contains(".")) {
            if (amount.split("\\.").length > 1)
                if (amount.split("\\.")[1].equals("0") || amount.split("\\.")[1].equals("00")) {
                    money = Integer.parseInt(amount.split("\\.")[0]);
                }
        } else {
            // Integer.parseInt throws NumberFormatException for text that is not a whole number.
            money = Integer.parseInt(amount);
        }

        if (money == -1) return -1;
        Log.e(tag, "judgeText: " + money);
        // The cases follow the moneyOptions order.
        switch (money) {
            case 50:
                return 0;
            case 100:
                return 1;
            case 200:
                return 2;
            case 300:
                return 3;
            case 500:
                return 4;
            case 1000:
                return 5;
            default:
                return -1;
        }
    }
}
