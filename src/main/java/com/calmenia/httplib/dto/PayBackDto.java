/*
 * Holds three strings, orderId, ticket and host, each behind a plain getter and setter. All are
 * null until set, and nothing here checks their format or that they belong together.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PayBackDto extends BaseDto{

    private String orderId;
    private String ticket;
    private String host;

    public String getHost() {
        return host;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTicket() {
        return ticket;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
