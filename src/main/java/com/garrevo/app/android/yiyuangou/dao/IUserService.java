/*
 * Declares paged queries of a user's winning records and bought goods, the latter optionally
 * filtered by an int type, and a charge call that records an amount with a result code and text.
 */
package com.garrevo.app.android.yiyuangou.dao;

import com.garrevo.app.android.yiyuangou.model.AllGoods;

import java.util.List;

public interface IUserService {
	/**
	 * 功能:获取用户中奖信息
	 */
	public List<AllGoods> getUserWinListPageByUserid(String userid,int pageSize,int pageIndex);
	/**
	 * 功能:获取用户购买的商品
	 */
	public List<AllGoods> getUserBuyListPageByUserid(String userid,int pageSize,int pageIndex);
	/**
	 * 功能:按类型获取用户购买的商品，同上。
	 */
	public List<AllGoods> getUserBuyListPageByUserid(String userid,int pageSize,int pageIndex,int type);
	/**
	 * 功能:充值
	 */
	public  void charge(String userid,long howmany,int reuslt,String resultstring);
}
