// Stand-in for the text response listener of the Android networking library (imported by its callers as network.StringResponseListener).
package network;

import com.androidnetworking.error.ANError;

public interface StringResponseListener {

    void onResponse(String response);

    void onError(ANError anError);
}
