/*
 * Stand-in for the Baidu game SDK, which is not available here: the SDK's result listener.
 */
package com.baidu.gamesdk;

public interface IResponse<T> {
	void onResponse(int resultCode, String resultDesc, T extraData);
}
