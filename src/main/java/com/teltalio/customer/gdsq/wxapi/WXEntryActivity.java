/*
 * Reuses the inherited weixin entry activity unchanged under this package's wxapi path.
 */
package com.teltalio.customer.gdsq.wxapi;

public class WXEntryActivity extends com.teltalio.thirdplat.weixin.WXEntryActivity {
}
