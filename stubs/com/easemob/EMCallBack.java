// Stand-in for the Easemob chat SDK (not served by any registry): result callback of login and other calls.
package com.easemob;

public interface EMCallBack {
	public void onSuccess();

	public void onError(int code, String message);

	public void onProgress(int progress, String status);
}
