// Stand-in for the SQwan SDK's result listener (the SDK is not served by any registry).
package com.sqwan.msdk.api;

import android.os.Bundle;

public interface SQResultListener {
	void onSuccess(Bundle bundle);

	void onFailture(int errorCode, String errorMsg);
}
