// Stand-in for the text response listener of the Android networking library.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {

    void onResponse(String response);

    void onError(ANError anError);
}
