/*
 * Turns a Throwable, usually a Volley error, into a user-facing message and logs it first through
 * Logger.e. Most messages are string resources looked up by name through
 * GsonRequest.Builder.getResourceId. Volley server and auth failures go to getServerErrorMessage,
 * which may read the message from the response body.
 */
package app.util;

import android.content.Context;

import adresponse.ServerError;
import model.ErrorResponse;
import network.GsonRequest;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

public final class ErrorMessages {

    public static String getErrorMessage(Throwable err, Context context){
        Logger.e(err);

        // The Volley classes are checked first, and the app's own ServerError (the imported one,
        // unlike the fully qualified Volley class) is only checked in the final branch.
        if(err instanceof TimeoutError){
            return context.getResources().getString(GsonRequest.Builder.getResourceId(context, "string", "request_time_out"));
        }else if(err instanceof com.android.volley.ServerError || err instanceof com.android.volley.AuthFailureError){
            return getServerErrorMessage(err, context);
        }else if(err instanceof NetworkError || err instanceof NoConnectionError){
            return context.getResources().getString(GsonRequest.Builder.getResourceId(context, "string", "no_internet"));
        }else{
            if(err instanceof ServerError){
                ServerError cex = (ServerError)err;
                // Concatenating with "" turns a null message into the text "null" rather than
                // returning null.
                return cex.getHead().getMessage() + "";
            }else if(err instanceof ParseError){
                return context.getResources().getString(GsonRequest.Builder.getResourceId(context, "string", "json_error"));
            }

            return context.getResources().getString(GsonRequest.Builder.getResourceId(context, "string", "generic_error"));
        }
    }

    private static String getServerErrorMessage(Object err, Context context){
        // Only Volley ServerError and AuthFailureError reach here, and both are VolleyError
        // subclasses, so the cast holds.
        NetworkResponse response = ((VolleyError) err).networkResponse;
        if(response!=null){
            // Only 401, 404 and 422 try to read a message from the body; other codes, and bodies
            // that fail to parse, give generic_server_down.
            switch (response.statusCode) {
                case 401:
                case 422:
                case 404:
                    //User handle server error
                    try {
                        // Decodes the body with the charset from the response headers, then maps
                        // it with Gson. Any exception, such as a null error field, is caught and
                        // falls to the generic message.
                        String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        ErrorResponse errorMsg = new Gson().fromJson(json, ErrorResponse.class);
                        return errorMsg.getError().getMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

            return context.getResources().getString(GsonRequest.Builder.getResourceId(context, "string", "generic_server_down"));
        }else{
            // With no network response at all, for example a plain connection failure, the generic
            // error text is used.
            return context.getResources().getString(GsonRequest.Builder.getResourceId(context, "string", "generic_error"));
        }
    }
}
