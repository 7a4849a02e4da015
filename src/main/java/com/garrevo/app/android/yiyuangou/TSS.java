/*
 * Class with one static main method that takes no arguments and does nothing.
 */
package com.garrevo.app.android.yiyuangou;

public class TSS {
	
	  public static void main(){
	  }
}
