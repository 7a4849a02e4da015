/*
 * Holds one IAddressService, an AddressService created for each manager, and defines no address
 * operations of its own.
 */
package com.garrevo.app.android.yiyuangou.biz;

import com.garrevo.app.android.yiyuangou.dao.IAddressService;
import com.garrevo.app.android.yiyuangou.daoImpl.AddressService;

/**
 * Address operations for the screens, over AddressService. Its callers (AddAddressActivity,
 * EditAddressActivity) only create it and send their requests themselves.
 */
public class AddressManager {
	private IAddressService addressService = new AddressService();
}
