/*
 * Carries no data; subscribers react to the type alone.
 */
package com.garrevo.app.android.yiyuangou.event;

public class AddShowEvent {

}
