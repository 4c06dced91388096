// Stand-in for the Umeng social SDK (not served by any registry): the share record handed back to
// post listeners, naming the service it belongs to.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String mDescriptor;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}
}
