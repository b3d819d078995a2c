/*
 * Maps SDK result codes to user-facing messages. Unknown codes, including 0, give the generic
 * unknown-error text.
 */
package com.quararex.ghome.sdk.common;

/**
 * 错误码与提示信息
 */
public class Constants
{
	public static String getErrorMsg(int code)
	{
		switch (code)
		{
		// GamePlus's activation dialog also reports this code when it is closed.
		case -100:
			return "用户取消";
		case -10869601:
			return "网络请求失败，请稍后重试";
		case -10869602:
			return "服务器拒绝了请求";
		case -10869604:
			return "支付失败，订单未发货";
		case -10869607:
			return "用户未登录，请先登录";
		case -10869608:
			return "登录失败";
		case -10869609:
			return "支付未完成";
		case -10869610:
			return "初始化失败，未取得渠道配置";
		case -10869612:
			return "参数错误";
		case -10869613:
			return "不支持的扩展命令";
		case -10869614:
			return "该商品已购买，请勿重复支付";
		default:
			return "未知错误";
		}
	}
}
