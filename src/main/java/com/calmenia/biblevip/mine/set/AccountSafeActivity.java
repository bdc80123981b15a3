/*
 * Manages account security: it shows a masked phone number, lets the user bind or unbind QQ and
 * WeChat, and links to phone and password changes. On start it reads the stored user JSON from
 * PersonPre, hides the QQ and WeChat rows when their apps are missing, and asks the server for the
 * current bindings. The bind status replies fill qqId and weChatId and set the loaded flags.
 * Clicks use those fields to choose between bind and unbind. Binding runs the third-party login,
 * asks the user to confirm, then calls the server. On success each bind or unbind call updates the
 * label, the selected state, the id field and the stored user JSON together.
 */
package com.calmenia.biblevip.mine.set;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.login.ChangePassActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//账号安全
@ContentView(R.layout.activity_account_safe)
@SuppressLint("NonConstantResourceId")
public class AccountSafeActivity extends BaseBibleActivity {

    @ViewInject(R.id.phone_num)
    TextView phoneNumView;
    @ViewInject(R.id.bind_qq_statue)
    TextView bindQqStatusView;
    @ViewInject(R.id.bind_we_chat_statue)
    TextView bindWeChatStatusView;
    @ViewInject(R.id.we_chat_container)
    LinearLayout weChatContainer;
    @ViewInject(R.id.qq_container)
    LinearLayout qqContainer;
    @ViewInject(R.id.center_line)
    View centerLine;
    @ViewInject(R.id.third_all_container)
    LinearLayout thirdAllContainer;

    private String tag = toString();


    /**
     * A single handler serves every clickable view. The QQ and WeChat rows ignore clicks until
     * their bind status has loaded, so the bind-or-unbind choice never runs on an id that has not
     * been fetched.
     */
    @Event({R.id.activity_back, R.id.change_phone, R.id.bind_qq_statue, R.id.change_pass, R.id.bind_we_chat_statue})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.change_phone:
                // Request code 1005 is matched in onActivityResult, which reloads the phone number
                // when the result code is 2011.
                startActivityResult(ChangePhoneActivity.class,1005);
                break;
            case R.id.bind_qq_statue:
                //未拉取到绑定数据前不让点击
                if (!qqLoaded) {
                    return;
                }
                //用户点击之前判断手机上是否安装了该应用，如果未安装就提示用户
                JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean isInstall) {
                        if (!isInstall) {
                            showTipsText(getString(R.string.no_qq_notice));
                        } else {
                            // Bind or unbind is decided by the qq id fetched from the server;
                            // bindQq and unbindQq keep it in step.
                            if (TextUtils.isEmpty(qqId)) {
                                Platform plat = ShareSDK.getPlatform(QQ.NAME);
                                if (plat != null) {
                                    plat.removeAccount(true);
                                    plat.SSOSetting(false);//设置false表示使用SSO授权方式
                                    //开始登录
                                    plat.setPlatformActionListener(new PlatformActionListener() {
                                        @Override
                                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                            // The dialog is posted to the UI thread because this
                                            // listener is not assumed to be called on it.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The QQ user id read from the platform database
                                                    // becomes the id sent to the server in bindQq, and
                                                    // the user name only labels the dialog.
                                                    showQqBindDialog(platform.getDb().getUserName(),
                                                            platform.getDb().getUserId());
                                                }
                                            });
                                        }

                                        // Login errors and cancels change nothing; the label still
                                        // reads "bind" and the next click tries again.
                                        @Override
                                        public void onError(Platform platform, int i, Throwable throwable) {
                                        }

                                        @Override
                                        public void onCancel(Platform platform, int i) {
                                        }
                                    });
                                    // Passing null asks for the logged-in user's own profile; the
                                    // authorization it triggers ends in onComplete above.
                                    plat.showUser(null);
                                } else {
                                    showTipsText("绑定失败");
                                }
                            } else {
                                //安装-已绑定-解绑
                                DialogHelper.showEasyDialog(mContext, getString(R.string.confirm_to_unbind_qq), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        unbindQq();
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                });
                break;
            case R.id.change_pass:
                startActivityClass(ChangePassActivity.class);
                break;
            case R.id.bind_we_chat_statue:
                //未拉取到绑定数据前不让点击
                if (!weChatLoaded) {
                    return;
                }
                //当前手机未安装微信客户端
                if (!JudgeUtils.isWeixinAvilible(this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                    return;
                }
                //当前已经绑定了微信，需要解绑
                if (!TextUtils.isEmpty(weChatId)) {
                    DialogHelper.showEasyDialog(this, getString(R.string.confirm_unbind_wechat), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            unbindWeChat2();
                            dialogInterface.dismiss();
                        }
                    });
                } else {
                    // The openid from the WeChat login is the id passed to bindWeChat2 once the
                    // user confirms.
                    WeChatLoginTools.getInstance().doWeChatLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                        @Override
                        public void onBackData(WxUserDto wxUserDto) {
                            showWeChatBindDialog(wxUserDto.getNickname(), wxUserDto.getOpenid());
                        }
                    });
                }
                break;
        }
    }

    Gson gson;
    private UserDto userDto;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Gson must exist before loadUserInfo runs, because that method parses the stored JSON
        // with it.
        gson = new Gson();
        // This empty instance stays if fromJson throws or returns null; any other value replaces
        // it.
        userDto = new UserDto();
        loadUserInfo();
        //未安装QQ客户端就直接隐藏QQ显示区域
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean isInstall) {
                if (!isInstall) {
                    qqContainer.setVisibility(View.GONE);
                    centerLine.setVisibility(View.GONE);
                }
            }
        });
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean isInstall) {
                if (!isInstall) {
                    qqContainer.setVisibility(View.GONE);
                    centerLine.setVisibility(View.GONE);
                }
            }
        });
        //未安装微信
        if (!JudgeUtils.isWeixinAvilible(this)) {
            weChatContainer.setVisibility(View.GONE);
            centerLine.setVisibility(View.GONE);
        }
        // The whole third-party section is hidden only when both rows are gone. This test reads
        // the visibility each row has at this point.
        if (qqContainer.getVisibility() == View.GONE && weChatContainer.getVisibility() == View.GONE) {
            thirdAllContainer.setVisibility(View.GONE);
        }
        // Bind status is fetched last, after the rows are shown or hidden. Until each reply
        // arrives, its row ignores clicks.
        loadBindStatus();
    }

    //隐藏手机号中间部分，只保留前6位和后4位
    private String maskPhone(String phoneNum) {
        // The input "008613812345678" (15 characters) gives "008613" + "****" + "5678". A null
        // phone, or one shorter than 6 characters, throws here, and loadUserInfo catches that.
        return phoneNum.substring(0, 6) + "****" + phoneNum.substring(phoneNum.length() - 4, phoneNum.length());
    }

    /**
     * Used at start and again after a phone change. If the JSON is malformed or the phone cannot
     * be masked, the exception is printed and the phone view keeps its old text. A null parse
     * keeps the previous userDto.
     */
    private void loadUserInfo() {
        try {
            UserDto parsed = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            if (parsed != null) {
                userDto = parsed;
            }
            phoneNumView.setText(maskPhone(userDto.getPhone()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loaded flags turn true only in a successful status reply. If a request fails, its row
     * stays unclickable for the life of the screen.
     */
    private boolean weChatLoaded = false;
    private boolean qqLoaded = false;
    private String weChatId;
    private String qqId;

    //弹出框通用框
    void showWeChatBindDialog(String wName, String woid) {
        // The WeChat nickname fills the confirm message. Only a confirm click sends the bind
        // request with the openid. This method is package-visible so WeChatLoginListener can call
        // it.
        DialogHelper.showEasyDialog(this, getString(R.string.confirm_add_we_chat, wName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                bindWeChat2(woid);
            }
        });
    }

    //弹出框通用框
    private void showQqBindDialog(String qName, String qoid) {
        // The QQ name fills the confirm message. On confirm, bindQq sends the QQ user id.
        DialogHelper.showEasyDialog(this, getString(R.string.confirm_add_qq, qName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                bindQq(qoid);
            }
        });
    }

    /**
     * Sends two independent requests whose replies may arrive in either order. Empty data means
     * not bound, which shows "bind" with the view unselected. Any other data is the bound id,
     * which shows "unbind" with the view selected.
     */
    private void loadBindStatus() {
        UserHttpHelper.getInstace(this).getWechat(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
            @Override
            public void onResultSuccess(Object ext, CommonStringResponse httpResult) {
                weChatLoaded = true;
                bindWeChatStatusView.setText(TextUtils.isEmpty(httpResult.getData()) ? getString(R.string.bind) : getString(R.string.unbind));
                bindWeChatStatusView.setSelected(!TextUtils.isEmpty(httpResult.getData()));
                weChatId = httpResult.getData();
            }
        });
        UserHttpHelper.getInstace(this).getQQ(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
            @Override
            public void onResultSuccess(Object ext, CommonStringResponse httpResult) {
                qqLoaded = true;
                bindQqStatusView.setText(TextUtils.isEmpty(httpResult.getData()) ? getString(R.string.bind) : getString(R.string.unbind));
                bindQqStatusView.setSelected(!TextUtils.isEmpty(httpResult.getData()));
                qqId = httpResult.getData();
            }
        });
    }

    private void bindQq(String qqId) {
        // Only a data value of 1 counts as success; any other reply leaves the QQ state unchanged
        // and shows no message.
        UserHttpHelper.getInstace(this).bindQQ(PersonPre.getUserID(), PersonPre.getUserToken(), qqId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object ext, CommonResponse httpResult) {
                if (httpResult.getData() == 1) {
                    showTipsText(getString(R.string.qq_bind_success));
                    bindQqStatusView.setText(getString(R.string.unbind));
                    bindQqStatusView.setSelected(true);
                    userDto.setQqid(qqId);
                    // The parameter shadows the field, so the field is named through the outer
                    // instance to record the new binding.
                    AccountSafeActivity.this.qqId = qqId;
                    // The updated user is written back to PersonPre so that later reads of the
                    // stored JSON include the QQ id.
                    PersonPre.saveUserInfo(gson.toJson(userDto));
                }
            }
        });
    }

    private void bindWeChat2(String woid) {
        // On a data value of 1, the label, selection, weChatId and the stored user JSON all switch
        // to bound. Any other value shows a failure tip and leaves the state as it was.
        UserHttpHelper.getInstace(this).bindWeChat(PersonPre.getUserID(), PersonPre.getUserToken(), woid, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object ext, CommonResponse httpResult) {
                if (httpResult.getData() == 1) {
                    showTipsText(getString(R.string.we_chat_bind_success));
                    bindWeChatStatusView.setText(getString(R.string.unbind));
                    userDto.setWxid(woid);
                    weChatId = woid;
                    bindWeChatStatusView.setSelected(true);
                    PersonPre.saveUserInfo(gson.toJson(userDto));
                } else {
                    showTipsText(getString(R.string.we_chat_bind_fail));
                }
            }
        });
    }

    private void unbindWeChat2() {
        // Sends no id; the server unbinds by user id and token. On success both the stored user
        // and weChatId become "", which returns the row to its bind path.
        UserHttpHelper.getInstace(this).unbindWeChat(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object ext, CommonResponse httpResult) {
                if (httpResult.getData() == 1) {
                    showTipsText(getString(R.string.we_chat_unbind_success));
                    bindWeChatStatusView.setText(getString(R.string.bind));
                    bindWeChatStatusView.setSelected(false);
                    userDto.setWxid("");
                    weChatId = "";
                    PersonPre.saveUserInfo(gson.toJson(userDto));
                }
            }
        });
    }

    private void unbindQq() {
        // On a data value of 1, the QQ row switches to unbound: qqId becomes "" and the saved user
        // loses its QQ id, so the next click starts a new QQ login.
        UserHttpHelper.getInstace(this).unbindQQ(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object ext, CommonResponse httpResult) {
                if (httpResult.getData() == 1) {
                    showTipsText(getString(R.string.qq_unbind_success));
                    bindQqStatusView.setText(getString(R.string.bind));
                    userDto.setQqid("");
                    qqId = "";
                    bindQqStatusView.setSelected(false);
                    PersonPre.saveUserInfo(gson.toJson(userDto));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2011 means a phone change was saved to PersonPre, so reparsing the stored
        // JSON refreshes the masked number.
        if (requestCode==1005 && resultCode==2011) {
            try {
                loadUserInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
