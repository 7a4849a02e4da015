/*
 * Carries one boolean outcome, fixed at construction and read back through getIsOk.
 */
package com.garrevo.app.android.yiyuangou;

public class AddGoodsOkEvent {
	private boolean isok;
	public boolean getIsOk(){
		return this.isok;
	}
	public AddGoodsOkEvent(boolean isok){
		this.isok = isok;
	}
}
