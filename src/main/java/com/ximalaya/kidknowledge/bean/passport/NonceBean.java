/*
 * Response envelope that adds a single nonce string to the inherited BaseBean fields.
 */
package com.ximalaya.kidknowledge.bean.passport;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class NonceBean extends BaseBean{
    public String nonce;
}
