/*
 * Holds one IUserService, a UserServices created for each manager, and defines no user operations
 * of its own.
 */
package com.garrevo.app.android.yiyuangou.biz;

import com.garrevo.app.android.yiyuangou.dao.IUserService;
import com.garrevo.app.android.yiyuangou.daoImpl.UserServices;

/**
 * User operations for the screens, over UserServices. Its one caller (UserHomeActivity) only
 * creates it and makes its requests itself.
 */
public class UserManager {
	private IUserService userService = new UserServices();
}
