/*
 * Carries one login outcome flag, fixed at construction and read through getIsOk().
 */
package com.garrevo.app.android.yiyuangou;

public class LoginOkEvent {
    private boolean isok;
    public LoginOkEvent(boolean isok){
    	this.isok=isok;
    }
    public boolean getIsOk(){
    	return isok;
    }
}
