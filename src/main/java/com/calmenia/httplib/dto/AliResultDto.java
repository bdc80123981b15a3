/*
 * Groups a nested AliTradeDto with a sign string and a sign_type string. The fields are declared
 * after their accessors and keep their underscored names, and the class holds no logic.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AliResultDto extends BaseDto{
    public AliTradeDto getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public String getSign() {
        return sign;
    }

    public String getSign_type() {
        return sign_type;
    }

    public void setAlipay_trade_app_pay_response(AliTradeDto alipay_trade_app_pay_response) {
        this.alipay_trade_app_pay_response = alipay_trade_app_pay_response;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    /**
     * sign_type : RSA2
     */


    private AliTradeDto alipay_trade_app_pay_response;
    /**
     * The signature text travels as an opaque string; nothing in this class checks it against the
     * trade data.
     */
    private String sign;
    private String sign_type;
}
