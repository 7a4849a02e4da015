/*
 * Passes goods page requests through to an IGoodsService and fixes the page size at
 * Config.GOODSPAGESIZE, so screens supply only the page index and the sort.
 */
package com.garrevo.app.android.yiyuangou.biz;

import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.dao.IGoodsService;
import com.garrevo.app.android.yiyuangou.daoImpl.GoodsService;
import com.garrevo.app.android.yiyuangou.model.AllGoods;

import java.util.List;

/**
 * Goods operations for the screens, over GoodsService. Rows arrive as AddAllGoodsEvent.
 */
public class GoodsManager {
	private IGoodsService goodsService = new GoodsService();

	/**
	 * One page of Config.GOODSPAGESIZE goods in the given sort order.
	 */
	public List<AllGoods> getGoodsListPageByType(int pageIndex, int sortType, int sortFlag) {
		// The page size goes first, then pageIndex, sortType and sortFlag unchanged. With
		// GOODSPAGESIZE 10, each call asks for up to 10 goods.
		return goodsService.getGoodsListPageByType(Config.GOODSPAGESIZE, pageIndex, sortType,
				sortFlag);
	}
}
