/*
 * Declares paged goods queries, sorted by a sort type and direction and optionally filtered by
 * goods type, a paged query of buyers for one goods id and count id, and a query of draw
 * calculation records up to a stop time. The buyer query returns nothing, so its results reach
 * callers by another route.
 */
package com.garrevo.app.android.yiyuangou.dao;

import com.garrevo.app.android.yiyuangou.model.AllGoods;
import com.garrevo.app.android.yiyuangou.model.CalculateItem;

import java.util.ArrayList;
import java.util.List;

public interface IGoodsService {
	/**
	 * 功能:分页获取，排序获取商品
	 * 
	 * @param pageSize 每页大小
	 * @param pageIndex 页号
	 * @param sortType 排序类型
	 * @param sortFlag 排序方向
	 */
	public List<AllGoods> getGoodsListPageByType(int pageSize,int pageIndex,int sortType,int sortFlag);
	/**
	 * 功能:分页获取，排序获取商品，根据商品类型
	 */
	public List<AllGoods> getGoodsListPageByGoodsType(int pageSize,int pageIndex,int sortType,int sortFlag,int goodstype);
	/**
	 * 功能:获取全部参与的用户，分页获取
	 */
	public void getAllBuyUserList(int pageSize,int pageIndex,int goodsid,int countid);
	/**
	 * 功能:获取揭晓计算记录。
	 *
	 * @param stoptime 截止时间
	 */
	public ArrayList<CalculateItem> getCalculateItems(String stoptime,Long goodsprice);
}
